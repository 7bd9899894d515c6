/*
 * Routes messages to android.util.Log under a global priority threshold and a common tag prefix.
 * Each method forwards only when LEVEL is at or below that method's Android priority constant, and
 * every tag passes through prefixTag first. Both fields are public and static, so one assignment
 * changes filtering and tagging for all callers.
 */
package com.cyberen.sdk.core.internal.util;

public class Log {
	
	/**
	 * Compared with android.util.Log priority constants; 5 equals WARN, so by default only the w
	 * and e methods write, while v, d and i return without logging.
	 */
	public static int LEVEL = 5;
	public static String PREFIX = "";
	
	public static void d(String tag, String message) {
		if (LEVEL <= android.util.Log.DEBUG) {
			android.util.Log.d(prefixTag(tag), message);
		}
	}

	public static void d(String tag, String message, Throwable throwable) {
		if (LEVEL <= android.util.Log.DEBUG) {
			android.util.Log.d(prefixTag(tag), message, throwable);
		}
	}
	
	public static void i(String tag, String message) {
		if (LEVEL <= android.util.Log.INFO) {
			android.util.Log.i(prefixTag(tag), message);
		}
	}

	public static void i(String tag, String message, Throwable throwable) {
		if (LEVEL <= android.util.Log.INFO) {
			android.util.Log.i(prefixTag(tag), message, throwable);
		}
	}
	
	public static void e(String tag, String message) {
		if (LEVEL <= android.util.Log.ERROR) {
			android.util.Log.e(prefixTag(tag), message);
		}
	}

	public static void e(String tag, String message, Throwable throwable) {
		if (LEVEL <= android.util.Log.ERROR) {
			android.util.Log.e(prefixTag(tag), message, throwable);
		}
	}
	
	/**
	 * For PREFIX "APP" and tag "Net" the result is "SONIC-APP-Net".
	 */
	private static final String prefixTag(String tag) {
		return "SONIC-" + PREFIX + "-" + tag;
	}
	
	public static void v(String tag, String message) {
		if (LEVEL <= android.util.Log.VERBOSE) {
			android.util.Log.v(prefixTag(tag), message);
		}
	}

	public static void v(String tag, String message, Throwable throwable) {
		if (LEVEL <= android.util.Log.VERBOSE) {
			android.util.Log.v(prefixTag(tag), message, throwable);
		}
	}

	public static void w(String tag, String message) {
		if (LEVEL <= android.util.Log.WARN) {
			android.util.Log.e(prefixTag(tag), message);
		}
	}

	public static void w(String tag, String message, Throwable throwable) {
		if (LEVEL <= android.util.Log.WARN) {
			android.util.Log.e(prefixTag(tag), message, throwable);
		}
	}
	
}
