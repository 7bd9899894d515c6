package net.lordarel.app_43249.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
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
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServer;

/**
 * The videos section as Home's launcher opens it, with its content from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VideosTest.FrameworkTabHost.class, VideosTest.FrameworkTabSpec.class })
public class VideosTest {

	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		for (int i = 0; server == null; i++) {
			try {
				server = StubServer.start(StubServer.DEFAULT_PORT);
			} catch (BindException e) {
				if (i == 240)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		server.reset();
		ConfigHelper.nullify();
		ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
	}

	@Test
	public void explore() throws Exception {
		Videos videos = open(Videos.class, launch("VideosViewController"));
		waitFor(() -> tab(videos, 0) instanceof VideosList && ((VideosList) tab(videos, 0)).getListView() != null
				&& !((VideosList) tab(videos, 0)).getListView().getAdapter().isEmpty());
		System.out.println("TABS " + tabs(videos));
		ListView list = ((VideosList) tab(videos, 0)).getListView();
		System.out.println("COUNT " + list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent opened = shadowOf(videos).getNextStartedActivity();
		System.out.println("OPENED " + opened + " " + opened.getExtras());

		Playlist playlist = open(Playlist.class, launch("PlaylistsViewController"));
		ListView pl = playlist.getListView();
		waitFor(() -> !pl.getAdapter().isEmpty());
		System.out.println("PL COUNT " + pl.getAdapter().getCount());
		pl.performItemClick(pl.getAdapter().getView(0, null, pl), 0, 0);
		Intent group = shadowOf(playlist).getNextStartedActivity();
		System.out.println("GROUP " + group + " " + group.getExtras());
		Videos grouped = open(Videos.class, group);
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("GROUPED " + tab(grouped, 0));
	}

	private static Intent launch(String controller) {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		List<DataRow> tabs = ConfigManager.get().getTabData();
		for (int i = 0; i < tabs.size(); i++) {
			if (controller.equals(tabs.get(i).getValue(R.string.K_TAB_CONTROLLER))) {
				new OnLauncherClickListener(home, i).execute();
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no tab " + controller);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	private static Fragment tab(FragmentActivity screen, int position) {
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static List<String> tabs(Activity screen) {
		TabWidget widget = (TabWidget) screen.findViewById(android.R.id.tabs);
		List<String> captions = new ArrayList<String>();
		for (int i = 0; i < widget.getTabCount(); i++)
			captions.add(((TextView) widget.getChildTabViewAt(i)).getText().toString());
		return captions;
	}
}
