package com.misavo.library.network;

/**
 * Listener for the download of an ad video into the cache;
 *
 */
public interface DownloadListener2
{
	/**
	 * Notifies the video is stored and the ad is ready to be displayed;
	 * 
	 */
	public void onAdReady();

	/**
	 * Notifies the video could not be downloaded;
	 * 
	 */
	public void onAdError();
}
