/*
 * Shared names used by the core, so senders and receivers of the broadcasts and the preference
 * readers agree on the same strings.
 */
package com.cyberen.sdk.core.internal;

/**
 * Broadcast actions and extras the core sends to the UI, and the keys of its preferences.
 */
public interface Constants {
	/**
	 * Both broadcasts are limited to the host app's package; the heard one carries code and time
	 * index as longs, the received one the content ids as an integer list.
	 */
	public static final String ACTION_SIGNAL_HEARD = "com.cyberen.sdk.ACTION_SIGNAL_HEARD_INTENT";
	public static final String ACTION_ACTIVATIONS_RECEIVED = "com.cyberen.sdk.ACTION_ACTIVATIONS_RECEIVED";
	public static final String EXTRA_CODE = "com.cyberen.sdk.EXTRA_CODE";
	public static final String EXTRA_TIME_INTERVAL = "com.cyberen.sdk.EXTRA_TIME_INTERVAL";
	public static final String EXTRA_CONTENT_IDS = "com.cyberen.sdk.EXTRA_CONTENT_IDS";

	/**
	 * One preferences file holds the server credentials, the install id and the two configuration
	 * flags for location and background listening.
	 */
	public static final String PREFS_NAME = "sonic.prefs";
	public static final String PREF_ACCESS_KEY = "sonic.access_key";
	public static final String PREF_SECRET_KEY = "sonic.secret_key";
	public static final String PREF_DEVICE_ID = "sonic.device_id";
	public static final String PREF_USE_LOCATION = "sonic.use_location";
	public static final String PREF_USE_BACKGROUND = "sonic.use_background";
}
