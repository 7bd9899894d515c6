/*
 * Declares the callbacks the core makes to the app: content to cache or forget, heard codes the
 * client may veto, matched activations, and geofence changes.
 */
package com.cyberen.sdk.core;

import com.cyberen.sdk.core.objects.SonicActivation;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.core.objects.SonicLocation;

import java.util.List;

/**
 * Callbacks from the core to the app (the UI SDK implements it). All are called on the main
 * thread.
 */
public interface SonicClient {

	/**
	 * The configuration brought this content; the client may fetch its files for offline use.
	 */
	void cacheOfflineContent(Sonic sonic, List<SonicContent> contents);

	/**
	 * The configuration no longer lists this content, and it was removed.
	 */
	void deletedContentWithIdentifier(Integer identifier);

	/**
	 * A code was heard. Returning false stops its activations from being fetched.
	 *
	 * @param guid identifies the code and its time index
	 * @param showTime when the code was heard, in milliseconds
	 */
	boolean didHearCode(Sonic sonic, String guid, long showTime);

	/**
	 * Activations matched to a heard code, from the server or from stored schedules; never called
	 * with an empty list.
	 */
	void didReceiveActivations(Sonic sonic, List<SonicActivation> activations);

	void geoFenceEntered(SonicLocation location);

	void geoFenceExited(SonicLocation location);

	/**
	 * Receives the configuration's whole list of active geofences each time it arrives, before
	 * entry and exit are checked against it.
	 */
	void geoFencesUpdated(List<SonicLocation> locations);
}
