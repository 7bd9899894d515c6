package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.tour.Tour;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The offline batch download as Home's BatchDownloadTask starts it for a user who accepted it:
 * BatchDownloadManager files the feeds of the configured sections and caches their images, and the
 * tour then opens without a network.
 */
public class OfflineDownloadTest extends AppTestBase {

	@Test
	public void downloadedSectionsOpenOffline() throws Exception {
		PreferenceManager prefs = acceptOfflineDownload();
		ConfigManager confMan = ConfigManager.get();

		ActivityController<TaskHost> host = Robolectric.buildActivity(TaskHost.class).setup();
		TaskHost home = host.get();
		final List<Integer> reported = new ArrayList<Integer>();
		new BatchDownloadTask(home, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reported.add(msg.what);
			}
		}).execute();
		idle();
		assertEquals(3, (int) reported.get(0));

		waitForDownload(prefs);
		assertTrue("the download did not finish", prefs.getBoolean(PreferenceManager.BATCH_DOWNLOAD_FINISHED));

		// the list feeds, the detail feeds they name and the images of both
		String tourUrl = confMan.getToursUrl("0");
		assertTrue(DataAccess.isOnDisk(tourUrl));
		assertTrue(DataAccess.isOnDisk(confMan.getToursDetailUrl("s3")));
		assertTrue(ImageAccess.exists(server.base() + "img/320x480/662244.png"));
		assertTrue(DataAccess.isOnDisk(confMan.getMusicUrl("0")));
		assertTrue(DataAccess.isOnDisk(confMan.getMusicDetailUrl("t1")));
		assertTrue(DataAccess.isOnDisk(confMan.getPhotosUrl("0")));

		// no network: the launcher still opens the tour, from the filed feed
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Tour tour = open(Tour.class, launcherIntent("TourBusViewController"));
		List<String> cities = new ArrayList<String>();
		waitFor(() -> texts(tour.getWindow().getDecorView(), cities));
		// the upcoming tab comes first
		assertEquals("Lakeside, OH", cities.get(0));
		host.pause().stop().destroy();
	}

	@Test
	public void aFeedFiledBeforeStillGetsItsDetails() throws Exception {
		PreferenceManager prefs = acceptOfflineDownload();
		ConfigManager confMan = ConfigManager.get();
		// the user opened the tour before, so its list feed is filed already
		final boolean[] filed = new boolean[1];
		DataAccess.newInstance().getFreshData(confMan.getToursUrl("0"), "Tour", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				filed[0] = true;
			}
		});
		waitFor(() -> filed[0]);

		ActivityController<TaskHost> host = Robolectric.buildActivity(TaskHost.class).setup();
		new BatchDownloadTask(host.get(), new Handler(Looper.getMainLooper())).execute();
		waitForDownload(prefs);
		// the tour's detail feeds and flyers are downloaded all the same
		assertTrue(DataAccess.isOnDisk(confMan.getToursDetailUrl("s3")));
		assertTrue(ImageAccess.exists(server.base() + "img/320x480/662244.png"));
		host.pause().stop().destroy();
	}

	/** The stub's configuration, for an app that offers its content offline, and a user who accepted it. */
	private PreferenceManager acceptOfflineDownload() {
		ConfigModel config = stubConfig();
		config.getData().get(0).updateValue(app.getString(R.string.K_OFFLINE_MODE), "full");
		saveConfig(config);
		PreferenceManager prefs = PreferenceManager.get();
		prefs.setBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD, true);
		return prefs;
	}

	/** Lets the batch download run until it reports finished, or 180 s pass. */
	private static void waitForDownload(PreferenceManager prefs) throws InterruptedException {
		for (int i = 0; i < 1800 && !prefs.getBoolean(PreferenceManager.BATCH_DOWNLOAD_FINISHED); i++) {
			Thread.sleep(100);
			idle();
		}
	}

	/** Adds the texts shown under the view that start with a city of the tour; whether there are any. */
	private static boolean texts(View view, List<String> into) {
		if (view instanceof TextView && view.isShown()) {
			String text = ((TextView) view).getText().toString();
			if (text.startsWith("Lakeside") || text.startsWith("Springfield") || text.startsWith("Riverton"))
				into.add(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		}
		return !into.isEmpty();
	}
}
