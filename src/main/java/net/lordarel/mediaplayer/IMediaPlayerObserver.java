/*
 * Observer callbacks from MediaPlayerService, with overloads that carry less or more detail. A
 * state change comes with or without the new state, and progress comes with nothing, a percentage,
 * or a percentage with the elapsed time.
 */
package net.lordarel.mediaplayer;

import net.lordarel.constants.MediaPlayerStates;

/**
 * Told by MediaPlayerService about the player: its state, its progress while playing and airplane
 * mode changes. Register with MediaPlayerService.registerObserver.
 */
public interface IMediaPlayerObserver {

	public void handleStateChanged();

	public void handleStateChanged(MediaPlayerStates state);

	public void handleProgressChanged();

	/**
	 * @param progress the position in percent of the track
	 */
	public void handleProgressChanged(int progress);

	/**
	 * @param progress the position in percent of the track
	 * @param time the elapsed time, e.g. "1:05"
	 */
	public void handleProgressChanged(int progress, String time);

	public void handleAirplaneModeChanged(boolean isAirplaneMode);
}
