// Stand-in for the Brightcove player SDK (com.brightcove.player.media): looks videos up in the
// media API with the account's read token. The API is the stub server's: the system property
// brightcove.catalog_url, by default http://localhost:8089/brightcove (the app's stub server). The
// listener is told on the main thread: the video with the fields the API answered (an "error" field
// when the API refused the token), or an error when there is no such video or no answer.
package com.brightcove.player.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import stubsupport.StubHttp;

public class Catalog {

	public static final String URL_PROPERTY = "brightcove.catalog_url";

	private final String token;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Catalog(String token) {
		this.token = token;
	}

	public void findVideoByID(final String videoId, final VideoListener listener) {
		final String url = Uri.parse(System.getProperty(URL_PROPERTY, "http://localhost:8089/brightcove")).buildUpon()
				.appendQueryParameter("command", "find_video_by_id")
				.appendQueryParameter("video_id", videoId)
				.appendQueryParameter("token", token)
				.build().toString();
		new Thread(new Runnable() {
			public void run() {
				Video video = null;
				String error;
				try {
					Object answer = new JSONTokener(StubHttp.get(url)).nextValue();
					if (answer instanceof JSONObject) {
						JSONObject json = (JSONObject) answer;
						Map<String, Object> properties = new HashMap<String, Object>();
						for (Iterator<String> keys = json.keys(); keys.hasNext();) {
							String key = keys.next();
							properties.put(key, json.get(key));
						}
						video = new Video(properties);
					}
					error = "Video not found: " + videoId;
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				}
				final Video found = video;
				final String message = error;
				handler.post(new Runnable() {
					public void run() {
						if (found != null)
							listener.onVideo(found);
						else
							listener.onError(message);
					}
				});
			}
		}, "Catalog").start();
	}
}
