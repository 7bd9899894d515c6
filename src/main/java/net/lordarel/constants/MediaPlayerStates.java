package net.lordarel.constants;

/**
 * States of the media player.
 * 
 */
public enum MediaPlayerStates {
	
	/**
	 * ordinal() follows declaration order, so reordering changes the ordinals.
	 */
	PLAYING,
	PAUSED,
	COMPLETED,
	REFRESH_TITLE,
	LOADING,
	IDLE,
	DESTROYED

}
