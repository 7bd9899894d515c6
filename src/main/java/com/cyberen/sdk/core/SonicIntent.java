/*
 * An Intent aimed at a given activity class, adding nothing beyond Intent itself.
 */
package com.cyberen.sdk.core;

import android.content.Context;
import android.content.Intent;

/**
 * An Intent that opens one of the SDK's screens.
 */
public class SonicIntent extends Intent {

	public SonicIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}
}
