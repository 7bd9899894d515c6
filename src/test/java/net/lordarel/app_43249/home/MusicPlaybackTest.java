package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.music.MusicDetail;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.mediaplayer.MediaPlayerService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

/**
 * Music: Home's MediaPlayerTask binds the player; a track's screen plays it, and the player bar
 * of that screen pauses and resumes it, as airplane mode pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {

	/** Stands for Home, which runs the task. */
	public static class HostActivity extends AbstractActivityII {
	}

	private static StubServer server;
	private Application app;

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
		app = RuntimeEnvironment.getApplication();
		App.set(app);
		server.reset();
		ConfigHelper.nullify();
		ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
		// every track lasts a minute (the shadow player plays no audio)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void aTrackPlaysAndPausesFromItsScreen() throws Exception {
		// the service that the system would bind
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				service.onBind(new Intent()));
		MediaPlayerTask task = new MediaPlayerTask(Robolectric.buildActivity(HostActivity.class).setup().get());
		task.execute();
		waitFor(() -> MediaPlayerTask.isMediaStreamerBound());
		assertEquals(service, MediaPlayerTask.getMediaStreamer());

		Intent open = new Intent(app, MusicDetail.class);
		open.putExtra(IntentExtras.get("guid"), "t2");
		open.putExtra(IntentExtras.get("categoryId"), "1");
		ActivityController<MusicDetail> screen = Robolectric.buildActivity(MusicDetail.class, open).setup();
		waitFor(() -> service.isPlaying());
		assertEquals("t2", service.getCurrentPlayingItem().getValue(R.string.K_GUID));
		MediaPlayerLayout bar = (MediaPlayerLayout) screen.get().findViewById(R.id.media_player);
		assertEquals("Northern Road", ((TextView) bar.findViewById(R.id.song_title)).getText().toString());

		// six seconds of the minute: the bar's time and progress follow
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("0:06", ((TextView) bar.findViewById(R.id.elapsed_time)).getText().toString());
		assertEquals(10, ((SeekBar) bar.findViewById(R.id.seek_bar)).getProgress());

		// the bar's play button pauses (the time stands) and resumes
		bar.findViewById(R.id.button_play).performClick();
		assertEquals(MediaPlayerStates.PAUSED, service.getPlayerState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("0:06", service.getElapsedTime());
		bar.findViewById(R.id.button_play).performClick();
		assertEquals(MediaPlayerStates.PLAYING, service.getPlayerState());

		// airplane mode: the system's broadcast pauses the music and hides the bar
		ShadowSettings.setAirplaneMode(true);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MediaPlayerStates.PAUSED, service.getPlayerState());
		assertEquals(View.GONE, bar.getVisibility());
		ShadowSettings.setAirplaneMode(false);

		screen.pause().stop().destroy();
		task.destroy();
		assertFalse(MediaPlayerTask.isMediaStreamerBound());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
