/*
 * String tags for content kinds; SonicAdView matches MRAID_CONTENT against a content's type alias,
 * ignoring case.
 */
package com.cyberen.sdk.ui.internal.constants;

public interface ContentTypes {
	static final String MRAID_CONTENT = "MRAID";
	static final String URL_CONTENT = "URL_CONTENT";
	static final String VIDEO_CONTENT = "VIDEO_CONTENT";
}
