package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.lordarel.config.ConfigManager;
import net.lordarel.constants.Files;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.LocationHelper;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Home's background tasks, each made and run as Home runs it, on the stub server's data: the
 * location task asks for a fix, the geofencing task greets a fan inside a fence, the golden ticket
 * task shows the home feed's ticket, and the cleanup task deletes old cached files.
 */
public class HomeTasksTest extends AppTestBase {

	private TaskHost home;
	private LocationManager locations;
	/** What the ordered tasks report to Home. */
	private final List<Integer> reported = new ArrayList<Integer>();
	private final Handler reports = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			reported.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		saveStubConfig();
		home = Robolectric.buildActivity(TaskHost.class).setup().get();
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void homeAsksForAFixWhenItOpensAndWhenItComesBack() {
		UserLocationTask task = new UserLocationTask(home);
		task.execute();
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		Location fix = fix(52.52, 13.405);
		shadowOf(locations).simulateLocation(fix);
		assertEquals(fix.getTime(), LocationHelper.getRecentLocation().getTime());
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		task.resume();
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void aFanInsideAFenceGetsItsMessageOnce() throws Exception {
		// the fix the location task gets: at The Hall, a geofence of the stub server
		new UserLocationTask(home).execute();
		shadowOf(locations).simulateLocation(fix(40.7130, -74.0062));

		new GeoFencingTask(home, reports).execute();
		waitFor(() -> !reported.isEmpty());
		assertEquals(3, (int) reported.get(0));
		assertEquals("Welcome to The Hall!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		new GeoFencingTask(home, reports).execute();
		waitFor(() -> reported.size() == 2);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theHomeFeedsGoldenTicketShowsOnce() throws Exception {
		// as HomeGalleryTask keeps it from the home feed
		PreferenceManager.get().setString("golden_ticket", "gt1");
		new GoldenTicketTask(home, reports).execute();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ticket = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You won two tickets to the next show.", ((TextView) ticket.findViewById(android.R.id.message)).getText().toString());
		assertEquals(3, (int) reported.get(0));
		ticket.dismiss();

		ShadowAlertDialog.reset();
		new GoldenTicketTask(home, reports).execute();
		waitFor(() -> reported.size() == 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void oldCachedFeedsAreDeletedUnlessKeptForOffline() throws Exception {
		ConfigManager confMan = ConfigManager.get();
		String old = confMan.getToursUrl("0"), recent = confMan.getMusicUrl("0");
		fetch(old);
		fetch(recent);
		File oldFile = app.getFileStreamPath(String.valueOf(old.hashCode()));
		assertTrue(oldFile.setLastModified(System.currentTimeMillis() - CleanupTask.MAX_AGE - 60000));
		File config = app.getFileStreamPath(Files.DYNAMIC_CONFIG);
		assertTrue(config.setLastModified(oldFile.lastModified()));

		// while the fan keeps the content offline, nothing goes
		PreferenceManager.get().setBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD, true);
		new CleanupTask(home).execute();
		Thread.sleep(300);
		assertTrue(DataAccess.isOnDisk(old));

		PreferenceManager.get().setBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD, false);
		new CleanupTask(home).execute();
		waitFor(() -> !DataAccess.isOnDisk(old));
		assertTrue(DataAccess.isOnDisk(recent));
		assertTrue(config.exists());
		assertFalse(oldFile.exists());
	}

	@Test
	public void homeLeftOrClosedBeforeItsOrderedTasksStartCarriesOn() {
		// left within the 5 s wait, its state saved: the prompt waits for the fan's return
		ActivityController<Home> left = Robolectric.buildActivity(Home.class).setup();
		left.pause().stop().saveInstanceState(new Bundle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		left.start().resume();
		assertNotNull(left.get().getSupportFragmentManager().findFragmentByTag("push_prompt"));
		// turned while the prompt shows: the new Home starts its tasks afresh
		left.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNotNull(left.get().getSupportFragmentManager().findFragmentByTag("push_prompt"));

		// closed within the wait: nothing starts on the closed screen
		ActivityController<Home> closed = Robolectric.buildActivity(Home.class).setup();
		closed.get().finish();
		closed.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(closed.get().getSupportFragmentManager().findFragmentByTag("push_prompt"));
	}

	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** Files the feed as a screen's request does. */
	private static void fetch(String url) throws InterruptedException {
		DataAccess.newInstance().getData(url, "Tour", new OnDataReadyAdapter() {
		});
		waitFor(() -> DataAccess.isOnDisk(url));
	}
}
