// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player that
// initialisation hands the app, and the listener of that initialisation.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	void addFullscreenControlFlag(int controlFlag);

	/** Loads the video's thumbnail and metadata, without playing it. */
	void cueVideo(String videoId);

	void play();
}
