/*
 * Singleton that stores ad videos as private files in the app's files directory and answers
 * whether a given ad and bitrate are already stored. Each file name is built from the ad id and
 * media file key; fileFor rejects names containing a path separator, and every public method
 * handles that null. Downloads are handed to NetworkClient with an open output stream, while size
 * and clearing touch only files carrying the misavo_video prefix. The instance is built at class
 * load from AdManager's context, so it must first be used after AdManager.init.
 */
package com.misavo.library.controller;

import android.content.Context;

import com.misavo.library.network.DownloadListener2;
import com.misavo.library.network.NetworkClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * This class interacts with the file system and provides methods for caching
 * ad video files
 * 
 */
public final class VideoCache {
	
	private static VideoCache instance = new VideoCache();

	private File directory;
	
	
	private static final String filePrefix = "misavo_video";
	
	/**
	 * Example: ad id "A1" and key "800" give "misavo_video_A1_800.mp4".
	 */
	private static final String fileFormat = filePrefix + "_%1$s_%2$s.mp4";
	
	/**
	 * Hidden default constructor
	 */
	private VideoCache() {
		// Same directory that Context.openFileOutput writes into, so files created by download are
		// the ones fileFor, getCacheSize and clear see.
		directory = AdManager.getInstance().getContext().getFilesDir();
	}

	/**
	 * Returns a static instance
	 */
	public static VideoCache getInstance() {
		return instance;
	}
	
	/**
	 * Builds the file name for storing an ad video based on the ad id and the
	 * file quality
	 * 
	 * @param adId
	 *            the ad id
	 * @param fileKey
	 *            the video quality
	 */
	private static String buildFileName(String adId, String fileKey) {
		return String.format(fileFormat, adId, fileKey);
	}
	
	/**
	 * Returns the file for storing an ad video based on the ad id and the
	 * file quality
	 * 
	 * @param adId
	 *            the ad id
	 * @param fileKey
	 *            the video quality
	 */
	private File fileFor(String adId, String fileKey) {
		String fileName = buildFileName(adId, fileKey);
		// A separator in the ad id or key would point outside the flat files directory, and
		// openFileOutput does not accept such names; ad id "a/b" therefore yields null.
		if (fileName.indexOf(File.separatorChar) >= 0) {
			return null;
		}
		return new File(directory, fileName);
	}
	
	/**
	 * @param adId
	 *            the ad id
	 * @param fileKey
	 *            the video quality
	 * @return the path to the cached video as per the parameters or null
	 *         if there isn't a cached video for the parameters
	 */
	public final String getCachedPath(String adId, String fileKey) {

		File file = fileFor(adId, fileKey);
		if (file != null && file.exists()) {
			return file.getPath();
		} else {
			return null;
		}
	}
	
	/**
	 * Downloads the video at the input URL into the cache
	 * 
	 * @param url
	 *            the video URL
	 * @param adId
	 *            the ad id
	 * @param fileKey
	 *            the video quality
	 * @param listener
	 *            the listener for the download result
	 */
	public final void download(String url, String adId, String fileKey, DownloadListener2 listener) {
		Context context = AdManager.getInstance().getContext();
		File file = fileFor(adId, fileKey);
		if (file == null) {
			if (listener != null) {
				listener.onAdError();
			}
			return;
		}
		String fileName = file.getName();

		try {
			file.getParentFile().mkdirs();
			FileOutputStream fileOutputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			// The open stream is handed on and NetworkClient reports the result through listener;
			// only a failure to open the file is reported here.
			NetworkClient.getInstance().download(url, fileOutputStream, listener);

		} catch (FileNotFoundException e) {
			if (listener != null) {
				listener.onAdError();
			}
		}
	}
	
	
	/**
	 * Returns the total size of the cached videos in MB
	 */
	public final long getCacheSize() {
		File[] files = directory.listFiles();
		long size = 0;
		for (File f : files) {
			if (f.isFile() && f.getName().startsWith(filePrefix)) {
				size += f.length(); 
			}
		}
		// Integer division drops the remainder: 3,500,000 bytes is 3.34 MB and reports as 3.
		return size / (1024 * 1024);
	}

	/**
	 * @param adId
	 *            the ad id
	 * @param fileKey
	 *            the video quality
	 * @return true if the input video exists on the file system, false otherwise
	 */
	public final boolean isCached(String adId, String fileKey) {

		File file = fileFor(adId, fileKey);
		if (file != null && file.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Clears the local video cache
	 */
	public final void clear() {
		File[] files = directory.listFiles();
		for (File f : files) {
			// Only files with the prefix are deleted, so other files in the app's files directory
			// survive.
			if (f.isFile() && f.getName().startsWith(filePrefix)) {
				f.delete();
			}
		}
	}
}
