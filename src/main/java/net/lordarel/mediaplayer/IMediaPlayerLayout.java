/*
 * The calls a screen makes on its player bar: check and update the streamer, start and stop
 * streaming, refresh and load settings, get updates, and release it.
 */
package net.lordarel.mediaplayer;

/**
 * What a screen does with its player bar, MediaPlayerLayout or MediaPlayerLayoutPro.
 */
public interface IMediaPlayerLayout {

	public boolean updateMediaStreamer();

	public void startStreaming();

	public void stopStreaming();

	public void cleanup();

	public void updateMusicSettings();

	public void loadSettings();

	public void getUpdates();
}
