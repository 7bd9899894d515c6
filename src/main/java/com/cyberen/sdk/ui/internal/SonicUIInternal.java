/*
 * Acts as the UI layer's singleton and as the core Sonic client. initialize wires resources,
 * context and the app's SonicUIClient into it and starts Sonic listening, after which Sonic calls
 * back here with heard codes, activations and geofence events. Due activations are opened as
 * content screens when an activity is in the foreground, or posted as notifications otherwise;
 * future ones are handed to a background service. The content type decides which activity opens,
 * and the current activity is preferred as context over the application context saved at
 * initialize.
 */
package com.cyberen.sdk.ui.internal;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.SonicClient;
import com.cyberen.sdk.core.SonicIntent;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicActivation;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.core.objects.SonicLocation;
import com.cyberen.sdk.ui.SonicUI;
import com.cyberen.sdk.ui.SonicUIClient;
import com.cyberen.sdk.ui.SonicUIIntent;
import com.cyberen.sdk.ui.SonicUIService;
import com.cyberen.sdk.ui.activities.SonicAdActivity;
import com.cyberen.sdk.ui.activities.SonicContentNavigatorActivity;
import com.cyberen.sdk.ui.activities.SonicContentVideoPlayerActivity;
import com.cyberen.sdk.ui.activities.SonicContentWebViewActivity;
import com.cyberen.sdk.ui.internal.cache.SonicCache;

import java.util.ArrayList;
import java.util.List;

public class SonicUIInternal extends SonicUI implements SonicClient {
    private static final String TAG = "SonicUIInternal";
    private static SonicUIInternal gInstance;
    private Context mContext;
    private SonicUIClient mClient;
    private boolean mDebugGeo;
    private String mLastCodeGuid;
    private List<Long> mLastAutoEngagedIds; // List of auto-engaged content
    /**
     * Ids that already got a notification; entries are only ever added, so each content id is
     * notified at most once while this instance lives.
     */
    private List<Long> mContentNotifications = new ArrayList<Long>();
    private SonicResources mResources;
    private static final String DRAWABLE_NOTIFICATION_ICON = "sonic_notification_icon";
    /**
     * Base notification id: content notifications add the content id to it, while message
     * notifications use it alone, so each new message replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * A missing field gives defaultValue; any present text other than "true", ignoring case, gives
     * false.
     */
    private boolean getFieldValue(SonicContent content, String fieldName, boolean defaultValue) {
	boolean ret = defaultValue;
	String valStr = content.getField(fieldName);
	if (valStr != null) {
	    ret = Boolean.parseBoolean(valStr);
	}

	return ret;
    }

    /**
     * Lazily creates the single instance; the second check inside the class lock stops two threads
     * from each creating one.
     */
    public static final SonicUIInternal getInternal() {
	if (gInstance == null) {
	    synchronized (SonicUIInternal.class) {
		if (gInstance == null) {
		    gInstance = new SonicUIInternal();
		}
	    }
	}

	return gInstance;
    }

    @Override
    public void cacheOfflineContent(Sonic sonic, List<SonicContent> contents) {
	SonicCache.get().downloadMultiple(contents);
    }

    @Override
    public void cancelNotifications() {
	if (getContext() != null) {
	    // cancel any Sonic created notifications
	    NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    // cancelAll clears every notification this app has posted, not only those built here; with
	    // no context nothing is cancelled.
	    mNotificationManager.cancelAll();
	}
    }

    /**
     * Create notification for content
     * @param content
     */
    public void createNotification(SonicContent content) {
	// Content whose show time is still in the future gets no notification here;
	// didReceiveActivations sends such content to updateDelayedContent instead.
	if (content.getShowTime() <= System.currentTimeMillis()) {
	    Log.v(TAG, "Delivering to background");
	    int icon = 0;
	    if (SonicUI.get().getClient() != null) {
		icon = SonicUI.get().getClient().getNotificationIconResourceId();
	    }
	    // Icon order: the client's icon id first, then the bundled drawable
	    // sonic_notification_icon; if both give 0 the notification is built with icon 0.
	    if (icon == 0) {
		int resId = getInternal().getResources().getResourceDrawable(DRAWABLE_NOTIFICATION_ICON);
		if (resId > 0) {
		    icon = resId;
		}
	    }

	    if (!mContentNotifications.contains(content.getId())) {
		mContentNotifications.add(content.getId());

		// Example: content id 5 gives 12345683; the long sum is narrowed to int, and the same
		// value is the PendingIntent request code, so each content keeps its own pending intent.
		int notificationId = (int) (NOTIFICATION_ID + content.getId());
		SonicIntent notificationIntent = getInternal().getContentIntent(content);
		// Content types without a dedicated activity open the content navigator instead.
		if (notificationIntent == null) {
		    notificationIntent = getContentNavigatorIntent();
		}
		PendingIntent intent = PendingIntent.getActivity(getContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// NOTIFICATION_TEXT, when present, is used as both ticker/title and body; otherwise TITLE
		// and SUBTITLE fill those slots.
		String tickerText = content.getField("NOTIFICATION_TEXT");
		if (tickerText == null) {
		    tickerText = content.getField("TITLE");
		}
		String subText = content.getField("NOTIFICATION_TEXT");
		if (subText == null) {
		    subText = content.getField("SUBTITLE");
		}
		Notification notification = new Notification(icon, tickerText, 0);
		notification.setLatestEventInfo(getContext(), tickerText, subText, intent);
		// Each content gets its own notification id; cancel and create again
		mNotificationManager.cancel(notificationId);
		mNotificationManager.notify(notificationId, notification);
	    }
	    else {
		Log.v(TAG, "Already showed notification for: " + content.getId());
	    }
	}
	else {
	    Log.v(TAG, "Content " + content.getId() + " is not visible yet, no notification created");
	}
    }

    /**
     * Posts a plain text notification under the fixed NOTIFICATION_ID with the message as ticker,
     * title and body, opening the content navigator; each call replaces the previous one.
     */
    public void createNotification(String message) {
	int icon = 0;
	if (SonicUI.get().getClient() != null) {
	    icon = SonicUI.get().getClient().getNotificationIconResourceId();
	}
	if (icon == 0) {
	    int resId = getInternal().getResources().getResourceDrawable(DRAWABLE_NOTIFICATION_ICON);
	    if (resId > 0) {
		icon = resId;
	    }
	}

	SonicIntent notificationIntent = getContentNavigatorIntent();
	PendingIntent intent = PendingIntent.getActivity(getContext(), NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

	Notification notification = new Notification(icon, message, 0);
	notification.setLatestEventInfo(getContext(), message, message, intent);
	mNotificationManager.cancel(NOTIFICATION_ID);
	mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void deletedContentWithIdentifier(Integer identifier) {
    }

    @Override
    public boolean didHearCode(Sonic sonic, String guid, long showTime) {
	// The client is told about every heard code; the result is true unless guid equals the last
	// recorded guid, and with none recorded every code gives true.
	Log.v(TAG, "didHearCode: " + guid + " / " + showTime);

	if (mClient != null) {
	    mClient.heardSignal();
	}

	// Check if it's the same code
	boolean result = (mLastCodeGuid == null || !mLastCodeGuid.equals(guid));

	return result;
    }

    @Override
    public void didReceiveActivations(Sonic sonic, List<SonicActivation> activations) {
	boolean hasDelayedContent = false;
	boolean shownAutoEngage = false;
	// In the foreground only auto-engage content is opened, at most one per call and never twice
	// for the same id; other due content is skipped. In the background every due activation gets a
	// notification.
	for (SonicActivation activation : activations) {
	    SonicContent content = activation.getContent();

	    // Check to see if content is supposed to be shown now
	    if (content.getShowTime() > System.currentTimeMillis()) {
		hasDelayedContent = true;
		continue;
	    }

	    // Show notification for content
	    // If in the foreground, check if it's a 'auto-engage' content
	    if (Sonic.get().getActivity() != null) {
		boolean autoEngage = getFieldValue(content, "AUTO_ENGAGE", false);
		if (autoEngage) {
		    // Check to see if the content is not part of our auto-engage list
		    if (!shownAutoEngage && !mLastAutoEngagedIds.contains(content.getId())) {
			Log.v(TAG, "Showing auto engage content: " + content.getId());
			// The id is recorded even when showContent opens nothing, such as for a type with no
			// viewer, so it is not auto-engaged again.
			showContent(content.getId());
			mLastAutoEngagedIds.add(content.getId());

			// Only show 1 auto engage per receive callback
			shownAutoEngage = true;
		    }
		}
	    }
	    else {
		createNotification(content);
	    }
	}

	// If we have delayed content, schedule the update
	if (hasDelayedContent) {
	    updateDelayedContent();
	}
    }

    @Override
    public void geoFenceEntered(SonicLocation location) {
	// Geofence callbacks post notifications only after setDebugGeoFences(true); otherwise they do
	// nothing.
	if (mDebugGeo) {
	    String message = "Geo-Entered (Latitude/Longitude): "
		    + location.getLatitude() + "/"
		    + location.getLongitude();

	    createNotification(message);
	}
    }

    @Override
    public void geoFenceExited(SonicLocation location) {
	if (mDebugGeo) {
	    String message = null;
	    // A null location is accepted here and gives a message without coordinates.
	    if (location != null) {
		message = "Geo-Exited(Latitude/Longitude): "
			+ location.getLatitude() + "/"
			+ location.getLongitude();
	    }
	    else {
		message = "Geo-Exited";
	    }

	    createNotification(message);
	}
    }

    @Override
    public void geoFencesUpdated(List<SonicLocation> locations) {
	if (mDebugGeo) {
	    String message = "Geo-Updates: " + locations.size();

	    createNotification(message);
	}
    }

    /**
     * Returns null when no activity is in the foreground, which other methods here use as the
     * background test.
     */
    public Activity getActivity() {
	return Sonic.get().getActivity();
    }

    @Override
    public SonicUIClient getClient() {
	return mClient;
    }

    /**
     * Retrieves content appropriate activity based on content type
     * @param content
     * @return
     */
    public SonicIntent getContentIntent(SonicContent content) {
	SonicIntent intent = null;
	String typeAlias = content.getTypeAlias();
	// typeAlias is compared exactly; any other value yields a null intent, which showContent skips
	// and createNotification replaces with the navigator.
	if (typeAlias.equals("URL_CONTENT")) {
	    intent = new SonicIntent(getContext(), SonicContentWebViewActivity.class);
	}
	else if (typeAlias.equals("VIDEO_CONTENT")) {
	    intent = new SonicIntent(getContext(), SonicContentVideoPlayerActivity.class);
	} else if (typeAlias.equals("MRAID")) {
		intent = new SonicIntent(getContext(), SonicAdActivity.class);
	}

	if (intent != null) {
	    // pass content id as extra
	    intent.putExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", content.getId());
	}

	Log.d(TAG, "Created intent for content viewing: " + intent);
	return intent;
    }

    /**
     * Built on Sonic's context rather than getContext().
     */
    public SonicIntent getContentNavigatorIntent() {
	return new SonicIntent(Sonic.get().getContext(), SonicContentNavigatorActivity.class);
    }

    public Context getContext() {
	// Prefers the live foreground activity, falling back to the application context saved by
	// initialize, which is null before initialize runs.
	return (Sonic.get().getActivity() != null) ? Sonic.get().getActivity() : mContext;
    }

    public SonicResources getResources() {
	return mResources;
    }

    @Override
    public boolean inForeground() {
	return (Sonic.get().getActivity() != null) ? true : false;
    }

    @Override
    public void initialize(Activity activity, SonicUIClient client, String apiKey, Class<?> rClazz) {
	// All fields are set before Sonic is initialized with this object as its client, so callbacks
	// that read them find them ready.
	mResources = new SonicResources(rClazz);

	mContext = activity.getApplicationContext();
	mClient = client;
	// Created only here, so didReceiveActivations needs initialize to have run before any
	// foreground auto-engage content arrives.
	mLastAutoEngagedIds = new ArrayList<Long>();

	// clear notifications
	NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	mNotificationManager.cancelAll();

	Sonic.get().initialize(mContext, this, apiKey);
	Sonic.get().startListening();
    }

    /**
     * Activity Operations
     */
    @Override
    public void onActivityPause(Activity activity) {
	// Lifecycle calls are passed unchanged to the core Sonic instance.
	Sonic.get().onActivityPause(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
	Sonic.get().onActivityResume(activity);
    }

    @Override
    public void setDebugGeoFences(boolean debugGeoFences) {
	mDebugGeo = debugGeoFences;
    }

    @Override
    public void showContent(long contentId) {
	// A foreground activity is needed to launch from; without one the call only logs.
	if (Sonic.get().getActivity() == null) {
	    Log.i(TAG, "Activity is not set, can not launch navigator - showContent");
	    return;
	}

	SonicContent content = Sonic.get().getContent(contentId);
	if (content == null) {
	    // An unknown id shows a toast in the current activity instead of opening anything.
	    Toast.makeText(Sonic.get().getActivity(), "No content for activation", Toast.LENGTH_LONG).show();
	    return;
	}

	// Engagement is reported before launching, even when the content type has no viewer and
	// nothing opens.
	Sonic.get().engagedContent(content);
	SonicIntent contentIntent = getContentIntent(content);
	if (contentIntent != null) {
	    Sonic.get().getActivity().startActivity(contentIntent);
	}
    }

    @Override
    public void showContentNavigator() {
	showContentNavigator(null);
    }

    /**
     * Opens the navigator from the current activity, preselecting content by id when one is given.
     */
    public void showContentNavigator(SonicContent content) {
	if (Sonic.get().getActivity() == null) {
	    Log.i(TAG, "Activity is not set, can not launch navigator - showContentNavigator");
	    return;
	}

	Intent intent = new Intent(Sonic.get().getActivity(), SonicContentNavigatorActivity.class);
	if (content != null) {
	    intent.putExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", content.getId());
	}
	Sonic.get().getActivity().startActivity(intent);
    }

    @Override
    public void shutdown() {
	Sonic.get().shutdown();

	// Register this instance as the client again after shutdown
	Sonic.get().setClient(this);
    }

    public void updateDelayedContent() {
	// Setup the background service and start it
	SonicUIIntent serviceIntent = new SonicUIIntent("com.cyberen.sdk.ACTION_UPDATE_DELAYED_CONTENT", null, getContext(), SonicUIService.class);
	getContext().startService(serviceIntent);
    }
}
