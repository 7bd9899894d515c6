/*
 * Turns a hex color string with no leading hash into an Android color int, or returns the caller's
 * default.
 */
package com.cyberen.sdk.ui.internal.util;

import android.graphics.Color;

import com.cyberen.sdk.core.internal.util.Log;

public class ColorUtil {
    private static final String TAG = "ColorUtil";
	public static int getColorFromCustomString(String color, int defaultColor) {
		int mColor = defaultColor;
        Log.d(TAG, "getColorFromCustomString = " + color);
		if( color != null) {
			try {
				// A leading # is added, so callers pass "FF0000", not "#FF0000". Unparseable text
				// is logged and leaves the default.
				mColor = Color.parseColor("#" + color);
			} catch (Exception e) {
                Log.e(TAG, "invalid bgColor or bgColor is null");	
			}		
		}
		return mColor;
	}
}
