// Stand-in for the Livestream SDK (com.livestream): asks the channel API for a channel's
// information. The API is the stub server's: the system property livestream.api_url, by default
// http://localhost:8089/channels (the app's stub server), answers channels/NAME with the channel's
// fields as JSON (channel, title, stream). The delegate is told on the main thread, with the fields
// as a Serializable map.
package com.livestream;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ChannelLauncher {

	public static final String URL_PROPERTY = "livestream.api_url";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ChannelLauncherDelegate delegate;

	public ChannelLauncher(Context context) {
	}

	public void setDelegate(ChannelLauncherDelegate delegate) {
		this.delegate = delegate;
	}

	public void channelInfoRequest(final String channelName) {
		final String url = Uri.parse(System.getProperty(URL_PROPERTY, "http://localhost:8089/channels")).buildUpon()
				.appendPath(channelName).build().toString();
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> info = null;
				Exception error = null;
				try {
					JSONObject json = new JSONObject(get(url));
					info = new HashMap<String, String>();
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						info.put(key, json.getString(key));
					}
				} catch (Exception e) {
					error = e;
				}
				final HashMap<String, String> channel = info;
				final Exception failure = error;
				handler.post(new Runnable() {
					public void run() {
						if (delegate == null)
							return;
						if (channel != null)
							delegate.channelInformationReceived(channel);
						else
							delegate.channelInformationOnError(failure);
					}
				});
			}
		}, "ChannelLauncher").start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("No channel at " + url + " (HTTP " + connection.getResponseCode() + ")");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
