/*
 * Compares the running API level with fixed release codes, and compares two dotted version strings
 * numerically, part by part.
 */
package net.lordarel.helpers;

import android.os.Build;

public final class Versions {

	private Versions() {}

	public static boolean minFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean minHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean preHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean preICS() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * True when latest is a higher version than current, comparing the dot-separated numbers one
	 * by one ("2.10" is higher than "2.9"; a missing or non-numeric part counts as 0).
	 */
	public static boolean compareVersion(String current, String latest) {
		String[] a = current == null ? new String[0] : current.trim().split("\\.");
		String[] b = latest == null ? new String[0] : latest.trim().split("\\.");
		// Walks the longer list and pads the shorter one with zeros, so "2.1" against "2.1.0" is
		// equal and gives false, while "2.1" against "2.1.1" gives true.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y)
				return y > x;
		}
		return false;
	}

	private static int number(String part) {
		try {
			// Spaces around a part are ignored, and a part like "3b" becomes 0.
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
