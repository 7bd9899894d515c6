/*
 * Runs one MediaPlayer at a time over a list of DataRow tracks, keeping an index into that list
 * and a state that every change reports to a static, process-wide observer list. play() is the one
 * place that swaps players: it releases the old one, builds a new one, prepares it asynchronously
 * and, for an MPEG stream, starts a background title reader tied to that player. The prepared,
 * completion and error callbacks act only while their player is still the current one, so
 * callbacks from replaced players are ignored. Feed loads and the title reader hand their results
 * back through a main-looper handler, which also runs the one-second progress ticks while playing.
 */
package net.lordarel.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.music.MusicModel;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Plays the music tracks with Android's MediaPlayer, one playlist at a time, and tells the
 * registered observers its state and progress. Bound through {@link LocalBinder}.
 * Without a playlist, startStreaming() loads the music feed and plays its startup tracks (all of
 * them when none is marked autoplay). A track of an MPEG stream (a live ShoutCast station) has no
 * length; its current title is read from the stream's metadata.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String TAG = MediaPlayerService.class.getName();

	public static final int PROGRESS_INTERVAL = 1000;

	/**
	 * Static, so it is shared by every instance of the service and observers can register before
	 * any instance exists; all access is guarded by the list's own monitor.
	 */
	private static final List<IMediaPlayerObserver> observers = new ArrayList<IMediaPlayerObserver>();

	/**
	 * The lazy group stops at the first "';" so the title ends there; StreamTitle='A -
	 * B';StreamUrl=''; gives A - B.
	 */
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private final IBinder binder = new LocalBinder();
	/**
	 * Bound to the main looper, so every posted runnable, including progress ticks and the results
	 * of background work, runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MediaPlayer player;
	/**
	 * Not always what observers last heard: destroy() sets IDLE while it reports DESTROYED.
	 */
	private MediaPlayerStates state = MediaPlayerStates.IDLE;
	private List<DataRow> playlist = new ArrayList<DataRow>();
	/**
	 * Position of the current track in playlist; reset to 0 after the last track completes.
	 */
	private int index;
	/**
	 * Set while a feed fetch is in flight, so repeated startStreaming() calls do not start a
	 * second fetch.
	 */
	private boolean loadingPlaylist;
	private boolean airplaneMode;
	private boolean mpegStream;
	/**
	 * Cleared on every play(), so a previous station's title never shows for a new track.
	 */
	private String shoutCastSongTitle = "";

	public class LocalBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		App.set(getApplicationContext());
		// A non-zero setting means airplane mode is on; read only here, and afterwards kept
		// current only through broadcastAirplaneModeChanged.
		airplaneMode = Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		destroy(true);
		super.onDestroy();
	}

	/* observers */

	public static void registerObserver(IMediaPlayerObserver observer) {
		synchronized (observers) {
			// Registering the same observer twice keeps one entry, so it is told once per event.
			if (!observers.contains(observer))
				observers.add(observer);
		}
	}

	public static void unRegisterObserver(IMediaPlayerObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	/** A copy, so an observer may unregister while it is told. */
	private static List<IMediaPlayerObserver> observers() {
		synchronized (observers) {
			return new ArrayList<IMediaPlayerObserver>(observers);
		}
	}

	/**
	 * Every state change goes through here, so the field and the broadcast never drift apart.
	 */
	private void setState(MediaPlayerStates newState) {
		state = newState;
		broadcastState(newState);
	}

	private void broadcastState(MediaPlayerStates reported) {
		for (IMediaPlayerObserver observer : observers())
			observer.handleStateChanged(reported);
	}

	public void broadcastAirplaneModeChanged(boolean isAirplaneMode) {
		airplaneMode = isAirplaneMode;
		for (IMediaPlayerObserver observer : observers())
			observer.handleAirplaneModeChanged(isAirplaneMode);
	}

	private Runnable progressUpdater = new Runnable() {
		public void run() {
			// Reschedules itself only while PLAYING; pause() and releasePlayer() also remove any
			// pending tick.
			if (state == MediaPlayerStates.PLAYING) {
				int progress = getProgress();
				String elapsed = getElapsedTime();
				for (IMediaPlayerObserver observer : observers())
					observer.handleProgressChanged(progress, elapsed);
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/* playing */

	/**
	 * Plays the current track of the playlist; loads the startup playlist first when there is none.
	 */
	public void startStreaming() {
		if (playlist.isEmpty())
			loadPlaylist();
		else
			play(index);
	}

	/**
	 * Plays the item, found in the playlist by its guid; an item not in it plays at once and the
	 * tracks of its album become the playlist around it.
	 */
	public void startStreaming(DataRow item) {
		// Matching is by guid, not identity, so a fresh copy of a listed track still finds its
		// place.
		int position = indexOf(playlist, item);
		if (position == -1) {
			// The item plays alone until loadAlbum's result, if it still applies, replaces this
			// one-item list.
			playlist = new ArrayList<DataRow>();
			playlist.add(item);
			position = 0;
			loadAlbum(item);
		}
		play(position);
	}

	private static int indexOf(List<DataRow> tracks, DataRow item) {
		String guid = item.getValue(R.string.K_GUID);
		for (int i = 0; i < tracks.size(); i++) {
			// The first match wins when guids repeat.
			if (Utils.isEqual(tracks.get(i).getValue(R.string.K_GUID), guid))
				return i;
		}
		return -1;
	}

	public void playNextItem() {
		if (playlist.isEmpty())
			startStreaming();
		else
			play((index + 1) % playlist.size());
	}

	public void playPrevItem() {
		if (playlist.isEmpty())
			startStreaming();
		else
			play((index - 1 + playlist.size()) % playlist.size());
	}

	public void pause() {
		if (state == MediaPlayerStates.PLAYING) {
			player.pause();
			handler.removeCallbacks(progressUpdater);
			setState(MediaPlayerStates.PAUSED);
		}
	}

	public void resume() {
		if (state == MediaPlayerStates.PAUSED) {
			player.start();
			setState(MediaPlayerStates.PLAYING);
			handler.post(progressUpdater);
		}
	}

	/**
	 * @param progress the position to go to, in percent of the track
	 */
	public void seekTo(int progress) {
		if (!mpegStream && (state == MediaPlayerStates.PLAYING || state == MediaPlayerStates.PAUSED)) {
			// The percentage becomes milliseconds: 50 of a 200000 ms track gives 100000. The long
			// cast keeps duration times progress from overflowing int on very long tracks.
			player.seekTo((int) ((long) player.getDuration() * progress / 100));
		}
	}

	/**
	 * Stops and releases the player; the playlist stays, and startStreaming() plays it again.
	 * 
	 * @param notify whether the observers are told (DESTROYED)
	 */
	public void destroy(boolean notify) {
		releasePlayer();
		// State is set without a broadcast, so once observers hear DESTROYED (when notify is true)
		// the service reports IDLE from then on.
		state = MediaPlayerStates.IDLE;
		if (notify)
			broadcastState(MediaPlayerStates.DESTROYED);
	}

	private void play(int position) {
		// Index is set before anything can fail, so a failing track still counts as current and
		// next or previous move on from it.
		index = position;
		DataRow item = playlist.get(position);
		// Releasing first makes mp == player false for the old player's late callbacks and ends
		// its title reader's loop.
		releasePlayer();
		shoutCastSongTitle = "";
		String format = item.getValue(R.string.K_STRAMFORMAT);
		// For example "audio/mpeg" gives true; a missing format gives false.
		mpegStream = format != null && format.toLowerCase().contains("mpeg");
		// a track saved on the device plays from there
		String source = item.getValue(R.string.K_SAVE_LOCATION);
		if (Utils.isEmpty(source))
			source = item.getValue(R.string.K_URL);
		setState(MediaPlayerStates.LOADING);
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setDataSource(source);
			// Returns at once; onPrepared starts playback later, so the state stays LOADING until
			// then.
			player.prepareAsync();
			// The reader gets this player so it stops once another play() or a release replaces
			// it.
			if (mpegStream)
				ThreadFactory.newLowPriorityThread(new ShoutCastTitleReader(player, source),
						Strings.build(TAG, "->ShoutCastTitleReader")).start();
		} catch (Exception e) {
			Log.e(TAG, Strings.build("Cannot play ", source), e);
			// A failure in setDataSource or prepareAsync drops the half-built player and reports
			// IDLE; the playlist and index stay.
			releasePlayer();
			setState(MediaPlayerStates.IDLE);
		}
	}

	private void releasePlayer() {
		handler.removeCallbacks(progressUpdater);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void onPrepared(MediaPlayer mp) {
		if (mp == player) {
			mp.start();
			setState(MediaPlayerStates.PLAYING);
			handler.post(progressUpdater);
		}
	}

	/**
	 * Goes on with the next track; after the last one the playlist stops at its start.
	 */
	public void onCompletion(MediaPlayer mp) {
		if (mp == player) {
			// COMPLETED is reported before the next track's LOADING, so observers see both.
			setState(MediaPlayerStates.COMPLETED);
			if (index + 1 < playlist.size()) {
				play(index + 1);
			} else {
				releasePlayer();
				// After the last track the index returns to the first and the playlist stays, so
				// startStreaming() begins it again.
				index = 0;
				setState(MediaPlayerStates.IDLE);
			}
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, Strings.build("MediaPlayer error ", String.valueOf(what), "/", String.valueOf(extra)));
		if (mp == player) {
			releasePlayer();
			setState(MediaPlayerStates.IDLE);
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	/**
	 * Fetches the music feed; its startup tracks, or all tracks, become the playlist.
	 */
	private void loadPlaylist() {
		if (loadingPlaylist)
			return;
		loadingPlaylist = true;
		setState(MediaPlayerStates.LOADING);
		String url = ConfigManager.get().getMusicUrl(null);
		DataAccess.newInstance().getFreshData(url, "Music", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				MusicModel model = (MusicModel) data;
				final List<DataRow> tracks = new ArrayList<DataRow>(model.getStartUpMusic());
				// No startup tracks means the whole feed is played.
				if (tracks.isEmpty())
					tracks.addAll(model.getData());
				// Applying the result through the handler keeps playlist changes on the main
				// thread.
				handler.post(new Runnable() {
					public void run() {
						loadingPlaylist = false;
						// If a track was picked while the feed loaded, its playlist wins and the
						// fetched tracks are dropped.
						if (!playlist.isEmpty())
							return;
						playlist.addAll(tracks);
						// An empty feed ends in IDLE rather than calling play(0) on an empty list.
						if (playlist.isEmpty())
							setState(MediaPlayerStates.IDLE);
						else
							play(0);
					}
				});
			}

			@Override
			public void onDataError(Exception e) {
				Log.e(TAG, "", e);
				handler.post(new Runnable() {
					public void run() {
						loadingPlaylist = false;
						setState(MediaPlayerStates.IDLE);
					}
				});
			}
		});
	}

	/**
	 * Fetches the music feed of the item's category; the tracks of its album that may be played (a
	 * hidden track only once unlocked) become the playlist, while the item still plays alone.
	 */
	private void loadAlbum(final DataRow item) {
		String url = ConfigManager.get().getMusicUrl(item.getValue(R.string.K_CATEGORY_ID));
		DataAccess.newInstance().getData(url, "Music", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				final List<DataRow> tracks = new ArrayList<DataRow>();
				List<DataRow> album = ((MusicModel) data).buildGroupedData(R.string.K_ALBUM).get(item.getValue(R.string.K_ALBUM));
				ContentManager contentManager = ContentManager.newInstance();
				// A null album iterates the still-empty tracks list, so the result is empty and
				// nothing is swapped below.
				for (DataRow track : album == null ? tracks : album) {
					String hidden = track.getValue(R.string.K_HIDDEN);
					// Tracks whose hidden value is empty or "0" are always kept; any other is kept
					// unless getItemState returns 1.
					if (Utils.isEmpty(hidden) || "0".equals(hidden) || contentManager.getItemState(track.getValue(R.string.K_GUID),
							track.getValue(R.string.K_UNLOCK_GROUP_ID), "Music", hidden) != 1)
						tracks.add(track);
				}
				handler.post(new Runnable() {
					public void run() {
						int position = indexOf(tracks, item);
						// The swap happens only if the playlist is still exactly this one item and
						// the album contains it; if another track has been started since, that
						// playlist is left alone.
						if (position != -1 && playlist.size() == 1 && playlist.get(0) == item) {
							playlist = tracks;
							// Index moves to the item's place in the album so next and previous
							// step through the album from it; the running player is untouched.
							index = position;
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the titles that a ShoutCast stream sends every icy-metaint bytes, as long as its
	 * player is the current one.
	 */
	private class ShoutCastTitleReader implements Runnable {
		private final MediaPlayer owner;
		private final String url;

		ShoutCastTitleReader(MediaPlayer owner, String url) {
			this.owner = owner;
			this.url = url;
		}

		public void run() {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				// Asks the server to interleave metadata blocks with the audio.
				connection.setRequestProperty("Icy-MetaData", "1");
				// Reading a header opens the connection; without icy-metaint (default 0) there are
				// no blocks to find, so the reader quits.
				int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
				if (metaInt <= 0)
					return;
				InputStream in = new BufferedInputStream(connection.getInputStream());
				// Runs until play() or releasePlayer() replaces or clears the player it was
				// started for.
				while (owner == player) {
					skipFully(in, metaInt);
					// The length byte counts 16-byte units, so 2 means 32 bytes. At end of stream
					// read() gives -1, the length becomes -16 and the loop ends.
					int length = in.read() * 16;
					if (length < 0)
						break;
					// A length of 0 gives an empty block that matches nothing, and the loop goes
					// on to the next interval.
					byte[] meta = new byte[length];
					int read = 0;
					while (read < length) {
						int n = in.read(meta, read, length - read);
						// End of stream inside a block ends the reader.
						if (n < 0)
							return;
						read += n;
					}
					Matcher m = STREAM_TITLE.matcher(new String(meta, "UTF-8"));
					// Only a title that differs from the shown one is posted, so a repeated title
					// causes no REFRESH_TITLE.
					if (m.find() && !m.group(1).equals(shoutCastSongTitle)) {
						final String title = m.group(1);
						handler.post(new Runnable() {
							public void run() {
								// Checked again on the main thread, because the player may have
								// changed between posting and running.
								if (owner == player) {
									shoutCastSongTitle = title;
									broadcastState(MediaPlayerStates.REFRESH_TITLE);
								}
							}
						});
					}
				}
			} catch (Exception e) {
				// Network errors and the EOFException from skipFully end only the reader; playback
				// goes on.
				Log.w(TAG, "", e);
			} finally {
				if (connection != null)
					connection.disconnect();
			}
		}

		private void skipFully(InputStream in, long count) throws java.io.IOException {
			while (count > 0) {
				// skip may return 0 without being at the end, so one byte is read to make progress
				// or to detect the end.
				long skipped = in.skip(count);
				if (skipped <= 0) {
					if (in.read() < 0)
						throw new java.io.EOFException();
					skipped = 1;
				}
				count -= skipped;
			}
		}
	}

	/* state */

	public boolean isPlaying() {
		return state == MediaPlayerStates.PLAYING;
	}

	public MediaPlayerStates getPlayerState() {
		return state;
	}

	/**
	 * @return the position in percent of the track; 0 while nothing is prepared or for a stream
	 */
	public int getProgress() {
		if (player == null || mpegStream
				|| (state != MediaPlayerStates.PLAYING && state != MediaPlayerStates.PAUSED))
			return 0;
		int duration = player.getDuration();
		// Position 30000 ms of a 120000 ms track gives 25; the long cast keeps position times 100
		// from overflowing.
		return duration > 0 ? (int) ((long) player.getCurrentPosition() * 100 / duration) : 0;
	}

	/**
	 * @return the time played, e.g. "1:05"
	 */
	public String getElapsedTime() {
		int seconds = 0;
		if (player != null && (state == MediaPlayerStates.PLAYING || state == MediaPlayerStates.PAUSED))
			seconds = player.getCurrentPosition() / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * @return the current track, or null while the playlist is empty
	 */
	public DataRow getCurrentPlayingItem() {
		return playlist.isEmpty() ? null : playlist.get(index);
	}

	public List<DataRow> getCurrentPlaylist() {
		// Returns the live list, not a copy; startStreaming(item) and loadAlbum replace it with
		// new lists, and loadPlaylist adds to it.
		return playlist;
	}

	public boolean getMpegStream() {
		return mpegStream;
	}

	public String getShoutCastSongTitle() {
		return shoutCastSongTitle;
	}

	public boolean getAirplaneMode() {
		return airplaneMode;
	}
}
