/*
 * Tests cheaply whether text starts like JSON, without parsing it: "  [1" passes, "x" and null do
 * not.
 */
package com.cyberen.sdk.core.internal.helpers;

public class JSONHelper {

	/**
	 * True when the text, leading blanks aside, opens an object or an array.
	 */
	public static boolean looksLikeJSON(String text) {
		if (text == null) {
			return false;
		}
		String t = text.trim();
		return t.startsWith("{") || t.startsWith("[");
	}
}
