// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the view of a
// player. initialize checks the key and that the YouTube app is installed, then hands the listener,
// on the main thread, a player that cues and plays the video id it is given. Nothing is streamed
// here: the player keeps the video and whether it plays, shows the video id and draws black.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private final TextView title;
	private final Player player = new Player();

	public YouTubePlayerView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (developerKey == null || developerKey.length() == 0) {
					listener.onInitializationFailure(YouTubePlayerView.this,
							YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
				} else if (!youTubeInstalled()) {
					listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.SERVICE_MISSING);
				} else {
					listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
				}
			}
		});
	}

	private boolean youTubeInstalled() {
		try {
			getContext().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class Player implements YouTubePlayer {

		private String videoId;
		private int controlFlags;
		private boolean playing;

		public void addFullscreenControlFlag(int controlFlag) {
			controlFlags |= controlFlag;
		}

		public void cueVideo(String videoId) {
			this.videoId = videoId;
			playing = false;
			title.setText(videoId);
		}

		public void play() {
			playing = videoId != null;
		}
	}
}
