package com.cyberen.sdk.ui;

import android.view.View;
import android.view.ViewGroup;

import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.activities.SonicContentNavigatorActivity;
import com.cyberen.sdk.ui.activities.SonicContentWebViewActivity;

/**
 * Callbacks from the host app that customize SDK screens, navigator rows and the notification
 * icon, and react to a heard signal. They are passed in through SonicUI.initialize.
 */
public interface SonicUIClient {

    /**
     * Callback used to make the final adjustments to a native content Activity
     *
     * @param activity Activity to work with
     */
    void decorateContentNavigatorActivity(SonicContentNavigatorActivity activity);

    /**
     * Callback used to make final layout modifications to a native content Activity
     *
     * @param activity Activity to work with
     */
    void decorateContentWebViewActivity(SonicContentWebViewActivity activity);

    /**
     *
     * @param view View to work with
     * @param parent Parent ViewGroup
     * @param content Content to work with
     * @return The row view
     */
    View getContentNavigatorRowView(View view, ViewGroup parent, SonicContent content);

    /**
     *
     * @return Icon used for notifications
     */
    int getNotificationIconResourceId();

    /**
     * Alert to a signal heard
     */
    void heardSignal();

}
