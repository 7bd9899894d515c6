/*
 * Singleton controller that requests a video ad, caches its media file and turns player callbacks
 * into tracking pings and AdListener notifications. init stores the context, listener and
 * settings, builds the request URL and asks NetworkClient for the ad; onAdReceived or onAdFailed
 * follows. On success it picks a media file by connection type, then either reports initComplete
 * for a file already on disk or downloads it through VideoCache, whose onAdReady/onAdError
 * callbacks come back to this object. The playback callbacks read adData, so they assume a
 * successful load has happened first.
 */
package com.misavo.library.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.misavo.library.AdListener;
import com.misavo.library.model.AdData;
import com.misavo.library.network.DownloadListener2;
import com.misavo.library.network.NetworkClient;
import com.misavo.library.network.PlaybackListener;
import com.misavo.library.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Public class that controls the model (stores data about the ad) and the
 * business logic for ad serving, handling user interaction and ad playback
 * 
 */
public final class AdManager implements AdLoadListener, PlaybackListener,
		DownloadListener2 {
	
	/**
	 * Created eagerly at class load; every caller shares this one instance and its state, and a
	 * later init call overwrites that state.
	 */
	private static AdManager instance = new AdManager();
	
	private Context context;
	
	private AdListener adListener;
	
	private AdData adData;
		
	/**
	 * Key into adData's media file map for the chosen bitrate, such as "800"; null when there is
	 * no connection or no media files, which makes onAdReceived report initError.
	 */
	private String selectedFileKey;
	
	/**
	 * String.format pattern made from the LR_LAYOUT_SKIN_MESSAGE parameter, or null when that
	 * parameter is absent or parameters is null.
	 */
	private String countdownFormat;
	
	/**
	 * Cache limit in whole megabytes, compared against VideoCache.getCacheSize; 0 means the cache
	 * is cleared before each download and after each completed video.
	 */
	private int cacheSize;
	
	private boolean debug;
	
	/**
	 * Hidden default constructor
	 */
	private AdManager() {
	}
	
	/**
	 * Returns a static instance
	 */
	public static AdManager getInstance() {
		return instance;
	}

	/**
	 * Initializes the Ad manager to be ready for playback.
	 */
	public final void init(Context context, Map parameters, AdListener adListener, int cacheSize, boolean debug) {
    	// Must be stored before any VideoCache use, because the VideoCache constructor reads this
    	// context to find its directory.
    	this.context = context;
    	this.adListener = adListener;
    	this.debug = debug;
    	
    	if (this.debug) {
        	Log.d("MisaVoSDK", "Debug logging is turned ON");
    	} else {
        	Log.d("MisaVoSDK", "Debug logging is turned OFF");
    	}
    	this.cacheSize = cacheSize;
    	
    	if (this.debug) {
        	Log.d("MisaVoSDK", "Setting the cache size to " + this.cacheSize + " MB");
    	}

    	String message = parameters != null ? (String) parameters.get("LR_LAYOUT_SKIN_MESSAGE") : null;
    	if (message != null) {
    		// Every {COUNTDOWN} placeholder becomes %d, so "Ad ends in {COUNTDOWN}s" turns into
    		// "Ad ends in %ds", ready for String.format with an integer.
    		this.countdownFormat = message.replace("{COUNTDOWN}", "%d");
    		// Removed from the caller's map before the URL is built, so the skin message is not
    		// passed to UrlBuilder as an ad request parameter.
    		parameters.remove("LR_LAYOUT_SKIN_MESSAGE");
    	} else {
    		this.countdownFormat = null;
    	}
    	
    	if (this.debug) {
        	Log.d("MisaVoSDK", "Video duration format: " + this.countdownFormat);
    	}

    	if (this.debug) {
	    	if (parameters != null) {
	        	Log.d("MisaVoSDK", "Input ad parameters: ");
		    	Iterator iterator = parameters.keySet().iterator();
		    	while (iterator.hasNext()) {
		    		 // Keys and values are cast to String, so a non-String entry throws
		    		 // ClassCastException here when debug is on.
		    		 String key = (String) iterator.next();
			    	 Log.d("MisaVoSDK", "\t" + key + " = " + (String) parameters.get(key));
		    	}
	    	} else {
	        	Log.d("MisaVoSDK", "No input ad parameters set");
	    	}
    	}
	    
    	// Build the ad request URL based on the input ad parameters.
	    String adUrl = UrlBuilder.buildUrl("http://ad4.adserver.example/", parameters);
	    
	    if (this.debug) {
	    	Log.d("MisaVoSDK", "Retrieving ad from URL: " + adUrl);
	    }
	    
	    // Attempt to retrieve the ad.
	    NetworkClient.getInstance().requestAd(adUrl, this);
	}

	/* (non-Javadoc)
	 * @see com.misavo.library.controller.AdLoadListener#onAdReceived(com.misavo.library.model.AdData)
	 */
	@Override
	public final void onAdReceived(AdData adData) {
		
		if (debug) {
			Log.d("MisaVoSDK", "Ad received successfully");
		}
		// Store the received ad data.
	    this.adData = adData;
	    
	    // Must run after adData is stored, since lowestKey and highestKey read the media files
	    // from it.
	    selectBitrate();
	    
	    if (selectedFileKey != null) {
			// Start downloading the video if it is not already cached, if it
			// is, directly notify the listener that the ad is ready to be
			// displayed.
			if (!VideoCache.getInstance()
					.isCached(adData.getAdId(), selectedFileKey)) {

				// Clear the cache if it has reached the configured size
				if (VideoCache.getInstance().getCacheSize() >= cacheSize) {
					// Size is compared in whole megabytes: with cacheSize 2, a cache of 2.9 MB
					// (reported as 2) is cleared, while 1.9 MB (reported as 1) is kept.
					VideoCache.getInstance().clear();
				}

				// Looks up the URL for the chosen bitrate; this object is passed as the listener,
				// so the download result arrives at onAdReady or onAdError.
				String url = (String) adData.getMediaFiles().get(
						selectedFileKey);
				VideoCache.getInstance().download(url, adData.getAdId(),
						selectedFileKey, this);

			} else {
				if (adListener != null) {
					// The file already exists, so no download is made and the listener is told at
					// once.
					adListener.initComplete();
				}
			}
	    		    
	    } else {
			if (adListener != null) {
				// No key was chosen, meaning no usable connection or no media files.
				adListener.initError();
			}
	    }
	   
	}
	
	/**
	 * Picks the highest bitrate on wifi and the lowest one on other connections
	 */
	private void selectBitrate() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		// Reset first so a key from an earlier ad is never reused; with no active, available and
		// connected network it stays null.
		selectedFileKey = null;
		
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
			
			// Wi-Fi takes the highest bitrate; any other connected network type takes the lowest.
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				selectedFileKey = highestKey();
			} else {
				selectedFileKey = lowestKey();
			}
		}		
		
	}
	
	/**
	 * Keys are parsed as decimal integers, so a non-numeric key throws NumberFormatException; for
	 * keys "300", "800" and "1500" the result is "300". Returns null for missing or empty media
	 * files, and on equal values the first key in the map's iteration order wins.
	 */
	private String lowestKey() {
		
		String selectedKey = null;
		
		// Select the lowest bitrate among the media files.
	    if (adData != null && adData.getMediaFiles() != null && adData.getMediaFiles().size() > 0) {

	    	Object[] keys = adData.getMediaFiles().keySet().toArray();
	    	selectedKey = (String)keys[0];
	    	int min = Integer.parseInt(selectedKey);
	    	
			for (int i = 1; i < keys.length; ++i) {
				String key = (String)keys[i];
				int bitrate = Integer.parseInt(key);
				if (bitrate < min) {
					min = bitrate;
					selectedKey = key;
				}
			}
			
	    }
	    
	    return selectedKey;
	}
	
	/**
	 * Mirror of lowestKey: for keys "300", "800" and "1500" the result is "1500", with the same
	 * integer parsing and null rules.
	 */
	private String highestKey() {
		
		String selectedKey = null;
		
		// Select the highest bitrate among the media files.
	    if (adData != null && adData.getMediaFiles() != null && adData.getMediaFiles().size() > 0) {

	    	Object[] keys = adData.getMediaFiles().keySet().toArray();
	    	selectedKey = (String)keys[0];
	    	int max = Integer.parseInt(selectedKey);
	    	
			for (int i = 1; i < keys.length; ++i) {
				String key = (String)keys[i];
				int bitrate = Integer.parseInt(key);
				if (bitrate > max) {
					max = bitrate;
					selectedKey = key;
				}
			}
			
	    }
	    
	    return selectedKey;
	}

	/* (non-Javadoc)
	 * @see com.misavo.library.controller.AdLoadListener#onAdFailed()
	 */
	@Override
	public final void onAdFailed() {
		if (debug) {
			Log.d("MisaVoSDK", "Failed to receive ad");
		}
		if (adListener != null) {
			adListener.initError();
		}
	}
	
	/**
	 * @return the application context
	 */
	public final Context getContext() {
		return context;
	}
	
	/**
	 * @return the loaded ad data
	 */
	public final AdData getAdData() {
		return adData;
	}
	
	/**
	 * @return the custom format for the video duration countdown label
	 */
	public final String getCountdownFormat() {
		return countdownFormat;
	}
	
	/**
	 * @return the path for the ad video cached on the file system
	 */
	public final String getCachedVideoPath() {
		// Uses the key chosen at the last onAdReceived and needs adData set; returns null when
		// that file is not on disk.
		return VideoCache.getInstance().getCachedPath(adData.getAdId(), selectedFileKey);
	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.DownloadListener2#onAdReady()
	 */
	@Override
	public final void onAdReady() {
		if (adListener != null) {
			adListener.initComplete();
		}
	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.DownloadListener2#onAdError()
	 */
	@Override
	public final void onAdError() {
		if (adListener != null) {
			adListener.initError();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onVideoStart()
	 */
	@Override
	public final void onVideoStart() {
		if (debug) {
			Log.d("MisaVoSDK", "Video started. Calling impressions:");
		}
		// Call all the impression tracking URLs
		ArrayList impressions = adData.getImpressions();
		// Every impression URL is pinged before the listener's adStart; elements are treated as
		// Strings, so other element types throw ClassCastException.
		for (String url : (ArrayList<String>)impressions) {
			if (debug) {
				Log.d("MisaVoSDK", "\t" + url);
			}
			NetworkClient.getInstance().ping(url);
		}
		
		if (adListener != null) {
			adListener.adStart();
		}
	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onVideoPause()
	 */
	@Override
	public final void onVideoPause() {
		
		// Tracking URLs come from the events map under the event name; if the ad has no "pause"
		// entry, null is passed to trackEvents as is.
		ArrayList events = (ArrayList)adData.getEvents().get("pause");
		if (debug) {
			Log.d("MisaVoSDK", "Video paused. Tracking events: " + events);
		}
		NetworkClient.getInstance().trackEvents(events);
	
	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onVideoResume()
	 */
	@Override
	public final void onVideoResume() {
		
		ArrayList events = (ArrayList)adData.getEvents().get("resume");
		if (debug) {
			Log.d("MisaVoSDK", "Video resumed. Tracking events: " + events);
		}
		NetworkClient.getInstance().trackEvents(events);
	
	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onVideoComplete()
	 */
	@Override
	public final void onVideoComplete() {
		
		ArrayList events = (ArrayList)adData.getEvents().get("complete");
		if (debug) {
			Log.d("MisaVoSDK", "Video complete. Tracking events: " + events);
		}
		NetworkClient.getInstance().trackEvents(events);
		
		if (adListener != null) {
			adListener.adEnd();
		}
		
		// A zero cache size means videos are not kept beyond one completed playback.
		if (cacheSize == 0) {
			VideoCache.getInstance().clear();
		}

	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onVideoClose()
	 */
	@Override
	public final void onVideoClose() {
		
		ArrayList events = (ArrayList)adData.getEvents().get("close");
		if (debug) {
			Log.d("MisaVoSDK", "Video closed. Tracking events: " + events);
		}
		NetworkClient.getInstance().trackEvents(events);

	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onFirstQuartile()
	 */
	@Override
	public final void onFirstQuartile() {
		
		// Quartile and midpoint callbacks only ping tracking URLs; the AdListener is not notified.
		ArrayList events = (ArrayList)adData.getEvents().get("firstQuartile");
		if (debug) {
			Log.d("MisaVoSDK", "Video reached first quarter. Tracking events: " + events);
		}
		NetworkClient.getInstance().trackEvents(events);

	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onMidpoint()
	 */
	@Override
	public final void onMidpoint() {
	
		ArrayList events = (ArrayList)adData.getEvents().get("midpoint");
		if (debug) {
			Log.d("MisaVoSDK", "Video reached mid point. Tracking events: " + events);
		}
		NetworkClient.getInstance().trackEvents(events);

	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onThirdQuartile()
	 */
	@Override
	public final void onThirdQuartile() {

		ArrayList events = (ArrayList)adData.getEvents().get("thirdQuartile");
		if (debug) {
			Log.d("MisaVoSDK", "Video reached third quarter. Tracking events: " + events);
		}
		NetworkClient.getInstance().trackEvents(events);

	}

	/* (non-Javadoc)
	 * @see com.misavo.library.network.PlaybackListener#onClickThrough()
	 */
	@Override
	public final void onClickThrough() {
		if (debug) {
			Log.d("MisaVoSDK", "Click through opened");
		}
		if (adListener != null) {
			adListener.clickThroughOpen();
		}
	}
}
