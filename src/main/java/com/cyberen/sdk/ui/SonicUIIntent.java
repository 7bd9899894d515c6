/*
 * An Intent subclass whose constructors pass straight to Intent, plus the action names used by the
 * UI package.
 */
package com.cyberen.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SonicUIIntent extends Intent {

    /**
     * Fired by the alarm set in SonicUIService and checked by SonicUIBroadcastReceiver before it
     * forwards a content id.
     */
    public static final String ACTION_CONTENT_DELIVERY_BROADCAST = "com.cyberen.sdk.ACTION_CONTENT_DELIVERY_BROADCAST";
    public static final String ACTION_UPDATE_DELAYED_CONTENT = "com.cyberen.sdk.ACTION_UPDATE_DELAYED_CONTENT";

    public SonicUIIntent() {
        super();
    }

    public SonicUIIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public SonicUIIntent(Intent o) {
        super(o);
    }

    public SonicUIIntent(String action) {
        super(action);
    }

    public SonicUIIntent(String action, Uri uri) {
        super(action, uri);
    }

    public SonicUIIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
        super(action, uri, packageContext, cls);
    }
}
