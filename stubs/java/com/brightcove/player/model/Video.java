// Stand-in for the Brightcove player SDK (com.brightcove.player.model): a video of the catalog,
// its fields by name as the media API answers them (id, name, FLVURL, ..., or error).
package com.brightcove.player.model;

import java.util.Map;

public class Video {

	/** The field that holds the URL of the video file. */
	public static final String URL = "FLVURL";

	private final Map<String, Object> properties;

	public Video(Map<String, Object> properties) {
		this.properties = properties;
	}

	/** The field as text, or null when the video has none. */
	public String getStringProperty(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}
}
