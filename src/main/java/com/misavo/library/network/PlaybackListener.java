/*
 * Callbacks for an ad video's playback, one method per tracked event: start, pause, resume,
 * completion or early close, the three quartile marks, and a click-through.
 */
package com.misavo.library.network;

/**
 * Listener for the playback of an ad video, one call for each tracked event;
 *
 */
public interface PlaybackListener
{
	public void onVideoStart();

	public void onVideoPause();

	public void onVideoResume();

	public void onVideoComplete();

	/**
	 * Notifies the ad was closed before it completed;
	 * 
	 */
	public void onVideoClose();

	public void onFirstQuartile();

	public void onMidpoint();

	public void onThirdQuartile();

	public void onClickThrough();
}
