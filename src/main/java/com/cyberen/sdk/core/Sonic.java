/*
 * Defines the app-facing contract of the core SDK as an abstract class whose single instance comes
 * from the internal implementation. Callers initialize it once with a client and an app GUID. They
 * then drive listening and the activity life cycle through it, read stored content and report
 * engagement.
 */
package com.cyberen.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.cyberen.sdk.core.internal.SonicInternal;
import com.cyberen.sdk.core.objects.SonicContent;

import java.util.List;

/**
 * Public facade of the core SDK: it registers the app install with the Sonic server, keeps the
 * configured content, listens for codes and reports what the user does with the content.
 */
public abstract class Sonic {

	/**
	 * The single Sonic object, created on first use.
	 */
	public static final Sonic get() {
		// Always returns the internal singleton, so callers reach the full implementation through
		// this abstract type.
		return SonicInternal.getInternal();
	}

	/**
	 * Registers (first time) and loads the configuration.
	 *
	 * @param context any context; its application context is kept
	 * @param client receives the SDK's callbacks
	 * @param appGuid the application GUID given by the Sonic server
	 */
	public abstract void initialize(Context context, SonicClient client, String appGuid);

	public abstract void setClient(SonicClient client);

	public abstract void startListening();

	public abstract void stopListening();

	/**
	 * Called from each activity's life cycle so the SDK knows whether the app is in the
	 * foreground; a pause clears that only for the activity that resumed last.
	 */
	public abstract void onActivityPause(Activity activity);

	public abstract void onActivityResume(Activity activity);

	/**
	 * The activity in the foreground, or null when the app is in the background.
	 */
	public abstract Activity getActivity();

	public abstract Context getContext();

	/**
	 * Identifies this install; made once and kept.
	 */
	public abstract String getDeviceId(Context context);

	/**
	 * The stored content with this id, or null.
	 */
	public abstract SonicContent getContent(long contentId);

	/**
	 * Every stored content, whether delivered or not.
	 */
	public abstract List<SonicContent> getAllContent();

	/**
	 * The content delivered to this device that is due and not expired, newest first.
	 */
	public abstract List<SonicContent> getAllActiveContent();

	/**
	 * The user opened this content.
	 */
	public abstract void engagedContent(SonicContent content);

	/**
	 * Stops listening and location updates and drops the client; stored credentials, content and
	 * queued events stay.
	 */
	public abstract void shutdown();
}
