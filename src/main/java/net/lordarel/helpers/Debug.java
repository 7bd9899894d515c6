/*
 * Compile-time constants the app reads to turn features on or off. Because they are static final
 * booleans, the code they guard is fixed when the app is built.
 */
package net.lordarel.helpers;

/**
 * Build-time switches.
 */
public final class Debug {

	/** The music player bar and its sections. */
	public static final boolean MUSIC_ENABLED = true;
	/** Social features: comments, likes, sharing, the gallery and info menu items. */
	public static final boolean SOCIAL_ENABLED = true;
	/** Parallax header images on detail screens. */
	public static final boolean PARALLAX_ENABLED = true;
	/** A short vibration on each launcher tap. */
	public static final boolean NAVIGATION_FEEDBACK_ENABLED = true;
	/** A new random device id on every start, for testing; the real id is used when false. */
	public static final boolean RANDOM_DEVICE_ID = false;

	private Debug() {}
}
