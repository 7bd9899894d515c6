/*
 * Wraps android.util.Base64 for the SDK: unwrapped encoding of bytes, URL-safe encoding of UTF-8
 * text, and decoding.
 */
package com.cyberen.sdk.core.internal.helpers;

import java.nio.charset.Charset;

/**
 * Base64 through android.util.Base64.
 */
public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encodeBytes(byte[] source) {
		// NO_WRAP keeps the whole output on one line.
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * The cache names its files with this, so the URL-safe alphabet is used: the text never
	 * holds a '/'.
	 */
	public static String encodeString(String source) {
		return android.util.Base64.encodeToString(source.getBytes(UTF8),
				android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
	}

	/**
	 * Line breaks in the text are skipped.
	 */
	public static byte[] decode(String source) {
		return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
	}
}
