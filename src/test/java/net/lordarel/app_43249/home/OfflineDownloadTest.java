package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.tour.Tour;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.PreferenceManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The offline batch download as Home's BatchDownloadTask starts it for a user who accepted it:
 * BatchDownloadManager files the feeds of the configured sections and caches their images, and the
 * tour then opens without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The preferences of this test's app, not of another test's, and not left to the next. */
	@Before
	@After
	public void freshPreferences() throws Exception {
		Field prefMan = PreferenceManager.class.getDeclaredField("prefMan");
		prefMan.setAccessible(true);
		prefMan.set(null, null);
	}

	/** A screen of the app to start the task from, as Home does. */
	public static class Host extends AbstractActivityII {
	}

	@Test
	public void downloadedSectionsOpenOffline() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		App.set(app);
		ConfigHelper.nullify();
		ConfigManager.nullify();
		// The stub's configuration, for an app that offers its content offline.
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		ConfigModel config = fetch.newInstance(server.base() + "config/43249/dev/dev");
		config.getData().get(0).updateValue(app.getString(R.string.K_OFFLINE_MODE), "full");
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, config);
		ConfigManager confMan = ConfigManager.get();
		PreferenceManager prefs = PreferenceManager.get();
		prefs.setBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD, true);

		ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
		Host home = host.get();
		final List<Integer> reported = new ArrayList<Integer>();
		new BatchDownloadTask(home, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reported.add(msg.what);
			}
		}).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, (int) reported.get(0));

		for (int i = 0; i < 1800 && !prefs.getBoolean(PreferenceManager.BATCH_DOWNLOAD_FINISHED); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the download did not finish", prefs.getBoolean(PreferenceManager.BATCH_DOWNLOAD_FINISHED));

		// the list feeds, the detail feeds they name and the images of both
		String tourUrl = confMan.getToursUrl("0");
		assertTrue(DataAccess.isOnDisk(tourUrl));
		assertTrue(DataAccess.isOnDisk(confMan.getToursDetailUrl("s3")));
		assertTrue(ImageAccess.exists(server.base() + "img/320x480/662244.png"));
		assertTrue(DataAccess.isOnDisk(confMan.getMusicUrl("0")));
		assertTrue(DataAccess.isOnDisk(confMan.getMusicDetailUrl("t1")));
		assertTrue(DataAccess.isOnDisk(confMan.getPhotosUrl("0")));

		// no network: the tour opens from the filed feed
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, Tour.class);
		intent.putExtra(IntentExtras.get("title"), "Tour");
		intent.putExtra(IntentExtras.get("categoryId"), "0");
		ActivityController<Tour> screen = Robolectric.buildActivity(Tour.class, intent).setup();
		Tour tour = screen.get();
		List<String> cities = new ArrayList<String>();
		for (int i = 0; i < 100 && cities.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			texts(tour.getWindow().getDecorView(), cities);
		}
		// the upcoming tab comes first
		assertEquals("Lakeside, OH", cities.get(0));
		screen.pause().stop().destroy();
		host.pause().stop().destroy();
	}

	/** The texts shown under the view that start with a city of the tour. */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView && view.isShown()) {
			String text = ((TextView) view).getText().toString();
			if (text.startsWith("Lakeside") || text.startsWith("Springfield") || text.startsWith("Riverton"))
				into.add(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		}
	}
}
