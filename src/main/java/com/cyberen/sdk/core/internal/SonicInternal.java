/*
 * Implements the SDK as a process-wide singleton. initialize picks the server address, then
 * registers or loads the configuration. A loaded configuration reports removed content, asks the
 * client to cache content, switches the detector and location updates, and sends queued events. A
 * heard code is posted to the main thread, broadcast, logged as an event and offered to the
 * client. It is then resolved to activations by the server or, if that call fails, by matching
 * stored schedules. Events are stored first and sent one batch at a time.
 */
package com.cyberen.sdk.core.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.SonicClient;
import com.cyberen.sdk.core.internal.audio.SignalDetector;
import com.cyberen.sdk.core.internal.db.DatabaseHelper;
import com.cyberen.sdk.core.internal.tasks.GetActivationTask;
import com.cyberen.sdk.core.internal.tasks.HTTPTask;
import com.cyberen.sdk.core.internal.tasks.InitializeTask;
import com.cyberen.sdk.core.internal.tasks.RegisterTask;
import com.cyberen.sdk.core.internal.tasks.SendEventsTask;
import com.cyberen.sdk.core.internal.tasks.TaskResult;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicActivation;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.core.objects.SonicContentSchedule;
import com.cyberen.sdk.core.objects.SonicEvent;
import com.cyberen.sdk.core.objects.SonicLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The core SDK. It registers the install, keeps the configuration that InitializeTask stores,
 * turns a heard code into activations (from the server, or from the stored schedules when the
 * server cannot be reached), watches the geofences and queues the events it sends to the server.
 * Callbacks to the client run on the main thread.
 */
public class SonicInternal extends Sonic implements Constants, SDKConfig, SignalDetector.Listener,
		LocationListener {

	private static final String TAG = "SonicInternal";

	/**
	 * Location updates asked for while the configuration uses location.
	 */
	private static final long LOCATION_MIN_TIME = 5 * 60 * 1000L;
	/**
	 * With LOCATION_MIN_TIME, asks the network provider for fixes no more often than every five
	 * minutes or 500 meters.
	 */
	private static final float LOCATION_MIN_DISTANCE = 500f;

	/**
	 * Set once by getInternal and never cleared, not even by shutdown.
	 */
	private static SonicInternal gInstance;

	/**
	 * Runs work on the main thread, where client callbacks, geofence checks and re-registration
	 * happen.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The detector calls back into onSignal; it is only started and stopped through
	 * updateDetector.
	 */
	private final SignalDetector mDetector = new SignalDetector(this);

	private Context mContext;
	private SonicClient mClient;
	private String mAppGuid;
	private SharedPreferences mPrefs;
	private Activity mActivity;

	private boolean mListening;
	private volatile boolean mDisabled;

	private RegisterTask mRegisterTask;
	private SendEventsTask mSendEventsTask;
	private Set<Long> mContentIdsBeforeConfig;

	private volatile Location mLocation;
	private boolean mLocationUpdates;
	/**
	 * Where the last configuration was loaded and how far the device may move from it before
	 * onLocationChanged loads it again.
	 */
	private Location mConfigLocation;
	private float mConfigDistance;
	/**
	 * Replaced whole by geoFencesUpdated on the main thread.
	 */
	private List<SonicLocation> mGeoFences = new ArrayList<SonicLocation>();
	/**
	 * Ids of fences the device was inside at the last check; an id is added or removed exactly
	 * when an enter or exit event is queued.
	 */
	private final Set<Long> mInsideGeoFences = new HashSet<Long>();

	/**
	 * Creation is checked again inside the class lock, so two threads racing on first use build
	 * one instance.
	 */
	public static SonicInternal getInternal() {
		if (gInstance == null) {
			synchronized (SonicInternal.class) {
				if (gInstance == null) {
					gInstance = new SonicInternal();
				}
			}
		}
		return gInstance;
	}

	/// LIFE CYCLE

	@Override
	public void initialize(Context context, SonicClient client, String appGuid) {
		// Keeping the application context means the singleton never holds an activity.
		mContext = context.getApplicationContext();
		mClient = client;
		mAppGuid = appGuid;
		// Must be set before isRegistered and updateDetector, which read it.
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// The server: the system property when set, else the host app's string resource.
		String url = System.getProperty(SERVER_URL_PROPERTY);
		// getIdentifier gives 0 when the app has no such string, leaving the property or nothing.
		int urlId = mContext.getResources().getIdentifier(SERVER_URL_RESOURCE, "string",
				mContext.getPackageName());
		if (url == null && urlId != 0) {
			url = mContext.getString(urlId);
		}
		if (url != null) {
			// One trailing slash is cut, so a value like "x/" becomes "x"; with no value from
			// either source URL_SERVER keeps what it already holds.
			HTTPTask.URL_SERVER = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		}

		// Stored keys mean registration already happened; otherwise registration runs first and
		// loads the configuration when it succeeds.
		if (isRegistered()) {
			loadConfig();
		} else {
			register();
		}
	}

	@Override
	public void setClient(SonicClient client) {
		mClient = client;
	}

	@Override
	public void shutdown() {
		// Clearing the flag first makes updateDetector stop the detector whatever the foreground
		// state.
		mListening = false;
		updateDetector();
		stopLocationUpdates();
		// Dropped last; results that arrive later see null and skip the client.
		mClient = null;
	}

	@Override
	public void startListening() {
		mListening = true;
		updateDetector();
	}

	@Override
	public void stopListening() {
		mListening = false;
		updateDetector();
	}

	@Override
	public void onActivityResume(Activity activity) {
		// Resuming also retries sending stored events left from earlier failed sends.
		mActivity = activity;
		updateDetector();
		flushEvents();
	}

	@Override
	public void onActivityPause(Activity activity) {
		// A late pause from an old activity, after a new one resumed, leaves the app in the
		// foreground.
		if (mActivity == activity) {
			mActivity = null;
		}
		updateDetector();
	}

	/**
	 * Listens while wanted and not disabled by the configuration: in the foreground always, in
	 * the background only when the configuration allows it.
	 */
	private void updateDetector() {
		// mContext is null until initialize, when mPrefs is also unset, so that check must come
		// first.
		boolean on = mContext != null && mListening && !mDisabled
				&& (mActivity != null || mPrefs.getBoolean(PREF_USE_BACKGROUND, false));
		if (on) {
			mDetector.start();
		} else {
			mDetector.stop();
		}
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	public SharedPreferences getPreferences() {
		return mPrefs;
	}

	public String getApplicationGuid() {
		return mAppGuid;
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}

	@Override
	public String getDeviceId(Context context) {
		// Uses the given context's preferences rather than mPrefs, so it works before initialize.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_DEVICE_ID, null);
		if (id == null) {
			// Written with commit, so it is on disk before it is returned; every later call reads
			// this same id.
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_DEVICE_ID, id).commit();
		}
		return id;
	}

	/// REGISTRATION AND CONFIGURATION

	public boolean isRegistered() {
		// mPrefs is null before initialize, which counts as not registered.
		return mPrefs != null && getAccessKey() != null && getSecretKey() != null;
	}

	public String getAccessKey() {
		return mPrefs.getString(PREF_ACCESS_KEY, null);
	}

	public String getSecretKey() {
		return mPrefs.getString(PREF_SECRET_KEY, null);
	}

	public void setCredentials(String accessKey, String secretKey) {
		mPrefs.edit().putString(PREF_ACCESS_KEY, accessKey)
				.putString(PREF_SECRET_KEY, secretKey).commit();
	}

	/**
	 * The server rejected the credentials: they are dropped and the install registers again.
	 */
	public void reRegister() {
		// Keys go at once; posting keeps register and its mRegisterTask check on the main thread
		// whichever thread calls this.
		mPrefs.edit().remove(PREF_ACCESS_KEY).remove(PREF_SECRET_KEY).commit();
		mHandler.post(new Runnable() {
			public void run() {
				register();
			}
		});
	}

	private void register() {
		// Only one registration at a time; the completion callback clears the field.
		if (mRegisterTask != null) {
			return;
		}
		mRegisterTask = new RegisterTask(mContext, new HTTPTask.HTTPTaskListener() {
			public void onTaskComplete(TaskResult result) {
				// Cleared first so a later call can register again after a failure.
				mRegisterTask = null;
				if (result != null && result.isSuccess()) {
					loadConfig();
				} else {
					Log.e(TAG, "Registration failed: " + (result == null ? "" : result.getMessage()));
				}
			}
		});
	}

	private void loadConfig() {
		// The snapshot is taken before the request, because the stored content changes once
		// InitializeTask saves its result.
		mContentIdsBeforeConfig = contentIds();
		new InitializeTask(mContext, new HTTPTask.HTTPTaskListener() {
			public void onTaskComplete(TaskResult result) {
				// On failure nothing changes: detector, location updates and events keep their
				// previous state.
				if (result == null || !result.isSuccess()) {
					Log.e(TAG, "Configuration failed: " + (result == null ? "" : result.getMessage()));
					return;
				}
				configLoaded();
			}
		});
	}

	private void configLoaded() {
		// Example: ids {1,2,3} before and {2,3,4} after report 1 as deleted; 4 only appears in the
		// list passed to cacheOfflineContent.
		Set<Long> now = contentIds();
		if (mClient != null) {
			for (Long id : mContentIdsBeforeConfig) {
				if (!now.contains(id)) {
					mClient.deletedContentWithIdentifier(id.intValue());
				}
			}
			mClient.cacheOfflineContent(this, getAllContent());
		}
		// The configuration may have changed the disabled and background flags, so the detector is
		// re-evaluated.
		updateDetector();
		if (mPrefs.getBoolean(PREF_USE_LOCATION, false)) {
			startLocationUpdates();
		} else {
			stopLocationUpdates();
		}
		// Sends events that were queued before registration completed.
		flushEvents();
	}

	private Set<Long> contentIds() {
		Set<Long> ids = new HashSet<Long>();
		// getAllContent gives an empty list when the read fails, so a read error looks like no
		// content.
		for (SonicContent content : getAllContent()) {
			ids.add(content.getId());
		}
		return ids;
	}

	/**
	 * The configuration flags; InitializeTask sets them from its worker thread.
	 */
	public void setDisabled(boolean disabled) {
		mDisabled = disabled;
	}

	public void setUseLocation(boolean useLocation) {
		mPrefs.edit().putBoolean(PREF_USE_LOCATION, useLocation).commit();
	}

	public void setUseBackground(boolean useBackground) {
		mPrefs.edit().putBoolean(PREF_USE_BACKGROUND, useBackground).commit();
	}

	/**
	 * Developer mode makes the SDK log everything.
	 */
	public void setDeveloperMode(boolean developerMode) {
		// Only raises the level; false leaves it as it was.
		if (developerMode) {
			Log.LEVEL = android.util.Log.VERBOSE;
		}
	}

	public void setSecondBand(boolean secondBand) {
		mDetector.setSecondBand(secondBand);
	}

	/// CONTENT

	@Override
	public SonicContent getContent(long contentId) {
		try {
			// Returns null both when no row has this id and when the read fails.
			return DatabaseHelper.get().getContentDao().queryForId((int) contentId);
		} catch (Exception e) {
			Log.e(TAG, "Failed to read content " + contentId, e);
			return null;
		}
	}

	@Override
	public List<SonicContent> getAllContent() {
		try {
			return DatabaseHelper.get().getContentDao().queryForAll();
		} catch (Exception e) {
			Log.e(TAG, "Failed to read content", e);
			return new ArrayList<SonicContent>();
		}
	}

	@Override
	public List<SonicContent> getAllActiveContent() {
		List<SonicContent> result = new ArrayList<SonicContent>();
		long now = System.currentTimeMillis();
		try {
			// Delivered means having an activation uuid; only content whose show time is not in
			// the future is read, newest show time first.
			List<SonicContent> delivered = DatabaseHelper.get().getContentDao().queryBuilder()
					.orderBy("showTime", false).where().isNotNull("activationUuid")
					.and().le("showTime", now).query();
			for (SonicContent content : delivered) {
				// An expiry of 0 or less means none; with now = 1000, expiresOn 0 or 1500 is kept
				// and 1000 is dropped.
				if (content.getExpiresOn() <= 0 || content.getExpiresOn() > now) {
					result.add(content);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to read active content", e);
		}
		// A read error returns an empty list.
		return result;
	}

	@Override
	public void engagedContent(SonicContent content) {
		content.activate();
		SonicActivation activation = content.getActivation();
		if (activation != null) {
			// The engagement time is saved on the activation row; content with no activation still
			// sends the event, with code and time index 0.
			activation.setEngagedAt(new Date());
			try {
				DatabaseHelper.get().getActivationDao().update(activation);
			} catch (Exception e) {
				Log.e(TAG, "Failed to save activation", e);
			}
		}
		Location location = getCurrentLocation();
		pushEvent(SonicEvent.createActivationEngaged(mAppGuid, getDeviceId(mContext),
				activation == null ? 0 : activation.getBeaconCode(),
				activation == null ? 0 : activation.getTimeIndex(), content.getProgramId(),
				content.getId(), latitude(location), longitude(location)));
	}

	/// SIGNALS AND ACTIVATIONS

	/**
	 * From the detector, on whatever thread it hears on.
	 */
	@Override
	public void onSignal(final long beaconCode, final long timeIndex) {
		// Posting moves the work to the main thread, where the client and broadcasts are used.
		mHandler.post(new Runnable() {
			public void run() {
				heard(beaconCode, timeIndex);
			}
		});
	}

	private void heard(final long beaconCode, final long timeIndex) {
		// Codes are dropped before initialize and while the configuration disables the SDK, even
		// if the detector still runs.
		if (mDisabled || mContext == null) {
			return;
		}
		Log.v(TAG, "Heard " + beaconCode + " at " + timeIndex);

		Intent heard = new Intent(ACTION_SIGNAL_HEARD);
		// Limited to this app's package so only its own receivers get it.
		heard.setPackage(mContext.getPackageName());
		heard.putExtra(EXTRA_CODE, beaconCode);
		heard.putExtra(EXTRA_TIME_INTERVAL, timeIndex);
		mContext.sendBroadcast(heard);

		Location location = getCurrentLocation();
		// The heard event is stored whether or not the client then wants activations.
		pushEvent(SonicEvent.createSignalHeard(beaconCode, timeIndex, latitude(location),
				longitude(location)));

		// The client sees "beaconCode:timeIndex", so code 42 at index 7 gives "42:7"; with no
		// client the activations are always fetched.
		if (mClient != null && !mClient.didHearCode(this, beaconCode + ":" + timeIndex,
				System.currentTimeMillis())) {
			return;
		}

		new GetActivationTask(mContext, beaconCode, timeIndex, new HTTPTask.HTTPTaskListener() {
			@SuppressWarnings("unchecked")
			public void onTaskComplete(TaskResult result) {
				if (result != null && result.isSuccess()) {
					deliver((List<SonicActivation>) result.getData());
				} else {
					Log.w(TAG, "No activations from the server, using the stored schedules");
					// Any failure, a network error included, falls back to the schedules stored
					// with the configuration.
					deliver(offlineActivations(beaconCode, timeIndex));
				}
			}
		});
	}

	/**
	 * The stored schedules of this code whose offsets on the programme's timeline hold the time
	 * index (an end offset below 1 is open); each gives an activation of its content.
	 */
	private List<SonicActivation> offlineActivations(long beaconCode, long timeIndex) {
		List<SonicActivation> result = new ArrayList<SonicActivation>();
		Location location = getCurrentLocation();
		try {
			List<SonicContentSchedule> schedules = DatabaseHelper.get().getContentScheduleDao()
					.queryForEq("beaconCode", beaconCode);
			for (SonicContentSchedule schedule : schedules) {
				// Example: start 10 and end 0 skips index 5 and matches 50; start 10 and end 20
				// matches 10 to 20 inclusive.
				if (timeIndex < schedule.getStartOffset()
						|| (schedule.getEndOffset() > 0 && timeIndex > schedule.getEndOffset())) {
					continue;
				}
				// A schedule whose content is gone gives nothing.
				SonicContent content = schedule.getContent();
				if (content == null) {
					continue;
				}
				SonicActivation activation = new SonicActivation();
				activation.setUuid(UUID.randomUUID().toString());
				activation.setBeaconCode(beaconCode);
				activation.setTimeIndex(timeIndex);
				activation.setContentId(content.getId());

				// The content points at the new activation, so getAllActiveContent counts it as
				// delivered from now on.
				content.setActivationUuid(activation.getUuid());
				content.setShowTime(System.currentTimeMillis());
				DatabaseHelper.get().getContentDao().update(content);
				// Created here because deliver later updates this same row with its delivery time.
				DatabaseHelper.get().getActivationDao().create(activation);
				result.add(activation);

				pushEvent(SonicEvent.createOfflineActivation(mAppGuid, getDeviceId(mContext),
						beaconCode, timeIndex, schedule.getProgramId(), content.getId(),
						latitude(location), longitude(location)));
			}
		} catch (Exception e) {
			// One failure stops the matching; activations already made are still returned.
			Log.e(TAG, "Failed to match schedules", e);
		}
		return result;
	}

	/**
	 * Marks the activations delivered, tells the UI receivers which contents came and hands
	 * them to the client.
	 */
	private void deliver(List<SonicActivation> activations) {
		// Nothing is broadcast or passed to the client for an empty list.
		if (activations.isEmpty()) {
			return;
		}
		ArrayList<Integer> contentIds = new ArrayList<Integer>();
		// One timestamp for the whole batch.
		Date now = new Date();
		for (SonicActivation activation : activations) {
			activation.setDeliveredAt(now);
			try {
				DatabaseHelper.get().getActivationDao().update(activation);
			} catch (Exception e) {
				Log.e(TAG, "Failed to save activation", e);
			}
			contentIds.add((int) activation.getContentId());
		}

		Intent received = new Intent(ACTION_ACTIVATIONS_RECEIVED);
		received.setPackage(mContext.getPackageName());
		received.putIntegerArrayListExtra(EXTRA_CONTENT_IDS, contentIds);
		mContext.sendBroadcast(received);

		if (mClient != null) {
			mClient.didReceiveActivations(this, activations);
		}
	}

	/// EVENTS

	/**
	 * Stores the event and sends what is stored. Events stay stored until the server has
	 * taken them.
	 */
	public void pushEvent(SonicEvent event) {
		try {
			// A failed store still triggers a send of what is already stored.
			DatabaseHelper.get().getEventDao().create(event);
		} catch (Exception e) {
			Log.e(TAG, "Failed to store event", e);
		}
		flushEvents();
	}

	private void flushEvents() {
		// One batch at a time, and only with credentials; anything skipped now goes with a later
		// flush.
		if (mSendEventsTask != null || !isRegistered()) {
			return;
		}
		final List<SonicEvent> events;
		try {
			// The batch is every stored event, including those queued while a previous send ran.
			events = DatabaseHelper.get().getEventDao().queryForAll();
		} catch (Exception e) {
			Log.e(TAG, "Failed to read events", e);
			return;
		}
		if (events.isEmpty()) {
			return;
		}
		mSendEventsTask = new SendEventsTask(mContext, new HTTPTask.HTTPTaskListener() {
			public void onTaskComplete(TaskResult result) {
				// Cleared first so the follow-up flush, or one after a failure, can start.
				mSendEventsTask = null;
				if (result == null || !result.isSuccess()) {
					Log.e(TAG, "Events not sent: " + (result == null ? "" : result.getMessage()));
					return;
				}
				try {
					// Only the sent events are deleted; events added meanwhile stay, and the
					// repeated flush takes them until none remain.
					DatabaseHelper.get().getEventDao().delete(events);
				} catch (Exception e) {
					Log.e(TAG, "Failed to remove sent events", e);
					return;
				}
				flushEvents();
			}
		}, events);
	}

	/// LOCATION AND GEOFENCES

	public Location getCurrentLocation() {
		// The providers are asked only while nothing is known; the newest fix among enabled
		// providers wins, and location updates keep it current after that.
		if (mLocation == null && mContext != null && mPrefs.getBoolean(PREF_USE_LOCATION, false)) {
			try {
				LocationManager manager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				for (String provider : manager.getProviders(true)) {
					Location known = manager.getLastKnownLocation(provider);
					if (known != null && (mLocation == null || known.getTime() > mLocation.getTime())) {
						mLocation = known;
					}
				}
			} catch (SecurityException e) {
				Log.w(TAG, "No permission to read the location");
			}
		}
		return mLocation;
	}

	/**
	 * The configuration covers locations up to maxDistance meters from where it was loaded;
	 * moving farther loads it again.
	 */
	public void updateConfigLocation(Float maxDistance) {
		mConfigLocation = getCurrentLocation();
		// A null distance becomes 0, so any move reloads the configuration.
		mConfigDistance = maxDistance == null ? 0 : maxDistance;
	}

	/**
	 * The configuration's active geofences (InitializeTask calls this from its worker thread).
	 */
	public void geoFencesUpdated(final List<SonicLocation> locations) {
		mHandler.post(new Runnable() {
			public void run() {
				// Replaced on the main thread, where checkGeoFences reads it.
				mGeoFences = locations;
				if (mClient != null) {
					mClient.geoFencesUpdated(locations);
				}
				Location location = getCurrentLocation();
				// Without a known position the fences wait for the next location update.
				if (location != null) {
					checkGeoFences(location);
				}
			}
		});
	}

	private void checkGeoFences(Location location) {
		for (SonicLocation fence : mGeoFences) {
			// A fence outside its active time counts as not inside, so a check after its window
			// closes reports an exit.
			boolean inside = fence.isActiveNow() && fence.containsLocation(location);
			boolean wasInside = mInsideGeoFences.contains(fence.getId());
			// State changes only on a transition, so repeated checks inside one fence send
			// nothing.
			if (inside && !wasInside) {
				mInsideGeoFences.add(fence.getId());
				pushEvent(SonicEvent.createGeoEnter(mAppGuid, getDeviceId(mContext), fence.getId(),
						fence.getProgramId(), location.getLatitude(), location.getLongitude()));
				if (mClient != null) {
					mClient.geoFenceEntered(fence);
				}
			} else if (!inside && wasInside) {
				mInsideGeoFences.remove(fence.getId());
				pushEvent(SonicEvent.createGeoExit(mAppGuid, getDeviceId(mContext), fence.getId(),
						fence.getProgramId(), location.getLatitude(), location.getLongitude()));
				if (mClient != null) {
					mClient.geoFenceExited(fence);
				}
			}
		}
	}

	private void startLocationUpdates() {
		if (mLocationUpdates) {
			return;
		}
		try {
			LocationManager manager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider is asked, on the main looper, so onLocationChanged runs on
			// the main thread.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_MIN_TIME,
					LOCATION_MIN_DISTANCE, this, Looper.getMainLooper());
			// Set only when the request succeeds, so a failure such as a missing permission is
			// tried again by the next configuration.
			mLocationUpdates = true;
		} catch (Exception e) {
			Log.w(TAG, "Location updates not available: " + e.getMessage());
		}
	}

	private void stopLocationUpdates() {
		if (!mLocationUpdates) {
			return;
		}
		((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		mLocationUpdates = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		checkGeoFences(location);
		// With no configuration location every update reloads; with 1000 meters, a fix 1200 meters
		// away reloads and one at 800 does not.
		if (mConfigLocation == null || location.distanceTo(mConfigLocation) > mConfigDistance) {
			loadConfig();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * A null location gives null coordinates, which the event factories receive as they are.
	 */
	private static Double latitude(Location location) {
		return location == null ? null : Double.valueOf(location.getLatitude());
	}

	private static Double longitude(Location location) {
		return location == null ? null : Double.valueOf(location.getLongitude());
	}
}
