/*
 * Static fields hold the binding, so one service connection and its player are shared by every
 * instance and read elsewhere through getMediaStreamer. execute writes the section flags, binds
 * once through the application context, and loads the music feed. The feed's result is applied on
 * the handler: it either starts the player or sets playWhenBound so the connection callback starts
 * it later. destroy unbinds and resets all the shared state.
 */
package net.lordarel.app_43249.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import net.lordarel.app_43249.music.MusicModel;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Debug;
import net.lordarel.mediaplayer.MediaPlayerService;

/**
 * Binds the media player service for the app while Home lives, when the configuration has the
 * music section, and records for the player views whether there is music ("has_music_section",
 * "is_player_include") and whether it starts with the app ("is_music_at_startup": the music feed
 * marks tracks autoplay). Those tracks then start playing as soon as the service is bound.
 */
public class MediaPlayerTask extends HomeTaskAbstract {

	public static final String TAG = MediaPlayerTask.class.getName();

	/**
	 * Set only by onServiceConnected and cleared on disconnect or destroy. Null means no player is
	 * usable yet.
	 */
	private static MediaPlayerService mediaStreamer;
	/**
	 * True once bindService has been accepted, so a second execute does not bind again and destroy
	 * knows it has something to unbind.
	 */
	private static boolean bound;
	/**
	 * Handoff between the feed callback and the connection. It is set when autoplay is wanted
	 * before the service is bound, and consumed once on connection.
	 */
	private static boolean playWhenBound;

	/**
	 * Per instance, unlike the binding state, so each task starts the music at most once.
	 */
	private boolean musicStarted;

	private static final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Any other binder type is ignored, and mediaStreamer stays null.
			if (service instanceof MediaPlayerService.LocalBinder) {
				mediaStreamer = ((MediaPlayerService.LocalBinder) service).getService();
				if (playWhenBound) {
					playWhenBound = false;
					startMusic();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mediaStreamer = null;
		}
	};

	MediaPlayerTask(AbstractActivityII activity) {
		super(activity);
	}

	/**
	 * @return the bound media player, or null while there is none
	 */
	public static MediaPlayerService getMediaStreamer() {
		return mediaStreamer;
	}

	public static boolean isMediaStreamerBound() {
		return mediaStreamer != null;
	}

	@Override
	public void execute() {
		boolean hasMusic = confMan.hasSection("MusicViewController");
		prefMan.setBoolean("has_music_section", hasMusic);
		// The player is included only when the music section exists and Debug.MUSIC_ENABLED is
		// set.
		prefMan.setBoolean("is_player_include", hasMusic && Debug.MUSIC_ENABLED);
		if (!hasMusic) {
			prefMan.setBoolean("is_music_at_startup", false);
			return;
		}

		// The application context holds the binding, so it outlives a screen's context.
		Context app = App.get();
		if (!bound)
			bound = app.bindService(new Intent(app, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);

		DataAccess.newInstance().getData(confMan.getMusicUrl(null), "Music", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				// Autoplay is decided by the feed having any startup tracks, so an empty list
				// means false.
				final boolean atStartup = !((MusicModel) data).getStartUpMusic().isEmpty();
				// Posted to handler, so the preference write and the start decision run on the
				// handler's thread rather than the data callback's.
				handler.post(new Runnable() {
					@Override
					public void run() {
						prefMan.setBoolean("is_music_at_startup", atStartup);
						// The feed may come twice (from disk, then fresh); the music starts once.
						if (atStartup && !musicStarted) {
							musicStarted = true;
							if (mediaStreamer != null)
								startMusic();
							else
								playWhenBound = true;
						}
					}
				});
			}

			@Override
			public void onDataError(Exception e) {
				Log.e(TAG, "Music feed not available", e);
			}
		});
	}

	private static void startMusic() {
		// startStreaming is skipped while already playing, so a second trigger does not restart
		// the stream.
		if (!mediaStreamer.isPlaying())
			mediaStreamer.startStreaming();
	}

	/**
	 * Home is the app's root screen: when it goes, the player is let go and stops.
	 */
	@Override
	public void destroy() {
		if (bound) {
			App.get().unbindService(connection);
			bound = false;
			// Cleared here because unbindService does not call onServiceDisconnected.
			mediaStreamer = null;
			playWhenBound = false;
		}
	}
}
