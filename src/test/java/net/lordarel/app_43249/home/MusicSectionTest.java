package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.lang.reflect.Constructor;
import java.net.BindException;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.music.Music;
import net.lordarel.app_43249.music.MusicList;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.mediaplayer.MediaPlayerService;
import net.lordarel.models.DataRow;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServer;

/**
 * The music section as the launcher opens it: a tab an album of the stub server's music, and a
 * track's play button in the list plays it in the player that Home's MediaPlayerTask binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MusicSectionTest.FrameworkTabHost.class, MusicSectionTest.FrameworkTabSpec.class })
public class MusicSectionTest {

	/** Robolectric's own TabHost keeps the tabs off the TabWidget; the framework's runs instead. */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	/** Stands for Home, which runs the task. */
	public static class HostActivity extends AbstractActivityII {
	}

	private static StubServer server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// other test classes may still hold the app's port for a moment
		for (int i = 0; server == null; i++) {
			try {
				server = StubServer.start(StubServer.DEFAULT_PORT);
			} catch (BindException e) {
				if (i == 240)
					throw e;
				Thread.sleep(250);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		App.set(app);
		ConfigHelper.nullify();
		ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
		DataAccess.clearCache();
		// the shadow player plays no audio; every track lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void aTrackOfTheListPlays() throws Exception {
		// Home binds the player as the system would
		MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), player.onBind(new Intent()));
		MediaPlayerTask task = new MediaPlayerTask(Robolectric.buildActivity(HostActivity.class).setup().get());
		task.execute();
		waitFor(() -> MediaPlayerTask.isMediaStreamerBound());

		Music music = Robolectric.buildActivity(Music.class, launcherIntent("MusicViewController")).setup().get();
		final TabHost tabs = (TabHost) music.findViewById(android.R.id.tabhost);
		waitFor(() -> tabs.getTabWidget().getTabCount() == 2 && list(music) != null && list(music).getAdapter().getCount() == 2);
		// the stub's albums in feed order, Northbound's tracks in the first tab
		assertEquals("Northbound", tabs.getCurrentTabTag());
		ListView tracks = list(music);
		assertEquals("First Light", ((DataRow) tracks.getAdapter().getItem(0)).getValue(R.string.K_TITLE));

		tap(tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.play_icon));
		waitFor(() -> player.isPlaying());
		assertEquals("t1", player.getCurrentPlayingItem().getValue(R.string.K_GUID));
		task.destroy();
	}

	private static ListView list(Music music) {
		MusicList tab = (MusicList) music.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + music.findViewById(R.id.pager).getId() + ":0");
		return tab == null || tab.getView() == null ? null : tab.getListView();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The section's intent as a tap on its launcher button sends it. */
	private static Intent launcherIntent(String controller) {
		List<DataRow> tabs = ConfigManager.get().getTabData();
		int index = 0;
		while (!controller.equals(tabs.get(index).getValue(R.string.K_TAB_CONTROLLER)))
			index++;
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		new OnLauncherClickListener(launcher, index).execute();
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
