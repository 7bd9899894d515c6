package com.cyberen.sdk.ui;

import android.app.Activity;

import com.cyberen.sdk.ui.internal.SonicUIInternal;

/**
 * Public facade for the UI SDK. Callers obtain it through get() and ask it whether to show content
 * directly or post a notification instead.
 */
public abstract class SonicUI {

    /**
     * Get the single Sonic UI object.
     *
     * @return Sonic UI object
     */
    public static final SonicUI get() {
        // Returns the instance held by SonicUIInternal, so every caller shares one object and its
        // foreground state.
        return SonicUIInternal.getInternal();
    }

    /**
     * Clear any listed notifications shown to the user.
     */
    public abstract void cancelNotifications();

    /**
     * Get the custom UI client being utilized by the UI
     *
     * @return Client
     */
    public abstract SonicUIClient getClient();

    /**
     * If the activity is in the foreground, then the message can be presented directly. Otherwise,
     * present a Notification instead.
     *
     * @return True if the activity has the foreground.
     */
    public abstract boolean inForeground();

    /**
     * The recommended method for displaying UI should be from an activity so that the UI
     * can be properly presented to the user. The application context is valid, but the UI
     * may be difficult to show if the activity is in the background. Displaying content
     * using a background context might result in the user not being able to click the
     * content (a blank screen)
     *
     * Any display of Sonic UI requires an activity first be registered with the SDK.
     *
     * @param activity The foreground activity, if there is one
     * @param sonicUIClient Custom UI callbacks
     * @param appGuid The application GUID
     * @param notificationTarget The activity class to open when notifications are clicked.
     */
    public abstract void initialize(Activity activity, SonicUIClient sonicUIClient, String appGuid, Class<?> notificationTarget);

    /**
     * Method used to determine if the activity is in the foreground.
     *
     * @param activity Activity to update
     */
    public abstract void onActivityPause(Activity activity);

    /**
     * Method used to determine if the activity is in the foreground.
     *
     * @param activity Activity to update
     */
    public abstract void onActivityResume(Activity activity);

    /**
     * Enable or disable geo fence debugging
     */
    public abstract void setDebugGeoFences(boolean debug);

    /**
     * If the activity is in the foreground, then the message can be presented directly. Otherwise,
     * present a Notification instead.
     *
     * @param contentId The content ID of the desired content to show.
     */
    public abstract void showContent(long contentId);

    /**
     * If the activity is in the foreground, display the content navigator
     */
    public abstract void showContentNavigator();

    /**
     * Stop all UI operations and clean up resources.
     */
    public abstract void shutdown();

}
