package net.lordarel.mediaplayer;

/**
 * What a screen does with its player bar, MediaPlayerLayout or MediaPlayerLayoutPro.
 */
public interface IMediaPlayerLayout {

	public boolean updateMediaStreamer();

	public void startStreaming();

	public void stopStreaming();

	public void attach();

	public void cleanup();

	public void setLayoutVisibility(int visibility);

	public void setWasPlaying(boolean wasPlaying);

	public boolean wasPlaying();

	public void updateMusicSettings();

	public void loadSettings();

	public void getUpdates();
}
