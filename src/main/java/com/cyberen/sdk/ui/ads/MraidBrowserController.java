/*
 * Hands a link from the ad to whatever app handles ACTION_VIEW for it, using the owning view's
 * context; a null link is ignored.
 */
package com.cyberen.sdk.ui.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.cyberen.sdk.core.internal.util.Log;

/**
 * Opens the links of an ad outside it.
 */
class MraidBrowserController extends MraidAbstractController {

    private static final String TAG = "MraidBrowserController";

    MraidBrowserController(MraidView view) {
        super(view);
    }

    void open(String url) {
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the view's context need not be an Activity, and starting an activity from
        // another context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getView().getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Nothing can open " + url);
        }
    }
}
