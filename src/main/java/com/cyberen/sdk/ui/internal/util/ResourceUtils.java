/*
 * Static helpers that read drawables and strings from the context's resources, either by numeric
 * id or by resource name.
 */
package com.cyberen.sdk.ui.internal.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.cyberen.sdk.core.internal.util.Log;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";
	public static Drawable getDrawableForResID(int resourceId, Context context) {
		Resources resources = context.getResources();
		return resources.getDrawable(resourceId);
	}
	
	public static String getString(int resourceId, Context context) {
		Resources resources = context.getResources();
		return resources.getString(resourceId);
	}
	
	public static String getStringByName(String aString, Context context) {
		Resources resources = context.getResources();
		// The lookup searches string resources in the app's own package. An unknown name yields id
		// 0, and getString(0) then throws Resources.NotFoundException.
		int resId = resources.getIdentifier(aString,
				"string", context.getPackageName().toString());
		String returnString = resources.getString(resId);
        Log.i(TAG, "getStringByName  name=" + aString);
        Log.i(TAG, "getStringByName  returnString=" + returnString);
		return returnString;
	}
    
}
