package net.lordarel.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * The music player as the player bars drive it: bound like MediaPlayerTask binds it, it loads the
 * music feed, plays, reports its progress, pauses, resumes and skips, telling its observers.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		ConfigHelper.nullify();
		ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
		// every track of the feed lasts a minute (the shadow player plays no audio)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void tracksPlayPauseAndSkip() throws Exception {
		MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) Robolectric
				.buildService(MediaPlayerService.class).create().get().onBind(new Intent());
		MediaPlayerService player = binder.getService();
		final List<MediaPlayerStates> states = new ArrayList<MediaPlayerStates>();
		final List<String> times = new ArrayList<String>();
		IMediaPlayerObserver observer = new MediaPlayerObserverAdapter() {
			@Override
			public void handleStateChanged(MediaPlayerStates state) {
				states.add(state);
			}

			@Override
			public void handleProgressChanged(int progress, String time) {
				times.add(progress + " " + time);
			}
		};
		MediaPlayerService.registerObserver(observer);
		assertEquals(MediaPlayerStates.IDLE, player.getPlayerState());

		// the play button with nothing played yet: the music feed becomes the playlist
		player.startStreaming();
		waitFor(() -> player.isPlaying());
		assertEquals(MediaPlayerStates.LOADING, states.get(0));
		assertEquals(MediaPlayerStates.PLAYING, states.get(states.size() - 1));
		assertTrue(player.getCurrentPlaylist().size() >= 2);
		assertEquals("t1", player.getCurrentPlayingItem().getValue(R.string.K_GUID));
		assertEquals("First Light", player.getCurrentPlayingItem().getValue(R.string.K_TITLE));

		// six seconds of a minute: 10 %
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("10 0:06", times.get(times.size() - 1));

		player.pause();
		assertFalse(player.isPlaying());
		assertEquals(MediaPlayerStates.PAUSED, states.get(states.size() - 1));
		int ticks = times.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("no progress while paused", ticks, times.size());
		assertEquals("0:06", player.getElapsedTime());

		player.resume();
		assertTrue(player.isPlaying());
		assertEquals(MediaPlayerStates.PLAYING, states.get(states.size() - 1));

		// the next button; then a track picked in the list (MusicDetail, MusicListAdapter)
		player.playNextItem();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		assertEquals("t2", player.getCurrentPlayingItem().getValue(R.string.K_GUID));
		player.startStreaming(player.getCurrentPlaylist().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("t1", player.getCurrentPlayingItem().getValue(R.string.K_GUID));
		assertEquals("0:00", player.getElapsedTime());

		// gone observers are not told
		MediaPlayerService.unRegisterObserver(observer);
		int told = states.size();
		player.pause();
		assertEquals(told, states.size());
		player.destroy(true);
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
