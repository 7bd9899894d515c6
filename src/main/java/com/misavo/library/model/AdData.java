/*
 * Holds one parsed ad as plain fields with getters and setters and no checks. AdManager reads
 * mediaFiles as a map from bitrate strings such as "800" to video URLs, events as a map from event
 * names such as "pause" or "midpoint" to lists of tracking URLs, and impressions as a list of URL
 * strings; the raw collection types leave those element types unchecked. The ad id also forms part
 * of the cached video file name.
 */
package com.misavo.library.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * The ad model class that stores data about the ad
 * 
 */
public final class AdData 
{
	private String adId;
	
	private String adSystem;
	
	private String clickThroughUrl;
	
	private ArrayList impressions;
	
	private Map mediaFiles;
	
	private Map events;
	
	public final String getAdId() {
		return adId;
	}

	public final void setAdId(String adId) {
		this.adId = adId;
	}

	private String getAdSystem() {
		return adSystem;
	}

	public final void setAdSystem(String adSystem) {
		this.adSystem = adSystem;
	}

	public final String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public final void setClickThroughUrl(String clickThroughUrl) {
		this.clickThroughUrl = clickThroughUrl;
	}

	public final ArrayList getImpressions() {
		return impressions;
	}

	public final void setImpressions(ArrayList impressions) {
		this.impressions = impressions;
	}

	public final Map getMediaFiles() {
		return mediaFiles;
	}

	public final void setMediaFiles(Map mediaFiles) {
		this.mediaFiles = mediaFiles;
	}

	public final Map getEvents() {
		return events;
	}

	public final void setEvents(Map events) {
		this.events = events;
	}
	

}
