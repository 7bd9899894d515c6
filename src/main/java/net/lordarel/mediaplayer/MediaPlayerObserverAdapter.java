/*
 * Supplies empty bodies for the IMediaPlayerObserver callbacks, so a subclass overrides only the
 * events it needs and silently ignores the rest.
 */
package net.lordarel.mediaplayer;

import net.lordarel.constants.MediaPlayerStates;

public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {

	public void handleStateChanged() {

	}

	public void handleProgressChanged() {

	}

	public void handleAirplaneModeChanged(boolean isAirplaneMode) {

	}

	public void handleProgressChanged(int progressState, String time) {

	}

	public void handleProgressChanged(int progress) {

	}

	public void handleStateChanged(MediaPlayerStates state) {

	}

}
