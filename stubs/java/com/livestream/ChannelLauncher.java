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

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import stubsupport.StubHttp;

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
					JSONObject json = new JSONObject(StubHttp.get(url));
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
}
