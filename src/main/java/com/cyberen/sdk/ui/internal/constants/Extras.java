/*
 * Key strings for Intent extras that carry a content URL, a content type and an activation UUID.
 */
package com.cyberen.sdk.ui.internal.constants;

public class Extras {
	public static final String CONTENT_URL = "com.cyberen.intent.extras.CONTENT_URL";
	public static final String CONTENT_TYPE = "com.cyberen.intent.extras.CONTENT_TYPE";
	public static final String ACTIVATION_UUID = "com.cyberen.intent.extras.ACTIVATION_UUID";
}
