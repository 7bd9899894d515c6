/*
 * Handles broadcasts from the core. When activations arrive while the UI is in the background, it
 * posts a notification for each content that is not yet activated and then marks it activated, so
 * each one notifies once. In the foreground it returns without doing any further work. Every other
 * path hands off to SonicUIService under a wake lock, and attaches a content id only for a content
 * delivery broadcast with a positive id.
 */
package com.cyberen.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.internal.SonicUIInternal;

import java.util.List;

/**
 * Receive events from the core that may trigger a notification
 * for the UI SDK.
 */
public class SonicUIBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "SonicUIBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "Delayed content receiver triggered");

        String action = intent.getAction();

        if ("com.cyberen.sdk.ACTION_ACTIVATIONS_RECEIVED".equals(action)) {
            if (SonicUI.get().inForeground()) {
                Log.v(TAG, "SonicUI is in foreground, don't need to do anything");
                return;
            }

            List<Integer> ids = intent.getIntegerArrayListExtra("com.cyberen.sdk.EXTRA_CONTENT_IDS");

            if (ids != null) {
                for (Integer id : ids) {
                    if (id == null) {
                        continue;
                    }
                    SonicContent content = Sonic.get().getContent(id);

                    if (content != null && !content.isActivated()) {
                        SonicUIInternal.getInternal().createNotification(content);
                        content.activate();
                    } else {
                        Log.d(TAG, "Content with id " + id + " probably meant for another sonic app");
                    }
                }
            }
        }

        // A missing extra reads as 0, so the forward carries no id and the service only
        // reschedules delayed content.
        long contentId = intent.getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0);
        Intent forward = new SonicUIIntent(context, SonicUIService.class);
        if (SonicUIIntent.ACTION_CONTENT_DELIVERY_BROADCAST.equals(action) && contentId > 0) {
            Log.v(TAG, "Delivering: " + contentId);
            forward.putExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", contentId);
        }

        SonicUIService.sendWakefulWork(context, forward);
    }
}
