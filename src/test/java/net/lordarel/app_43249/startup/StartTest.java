package net.lordarel.app_43249.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.Store;
import net.lordarel.app_43249.home.Home;
import net.lordarel.app_43249.home.LauncherButton;
import net.lordarel.app_43249.onboarding.OnBoarding;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.testing.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start: with the stub server on the app's port, Main is created as Android creates the launcher
 * activity, and the startup runs (splash, configuration, startup tasks) until Home is open. Each
 * activity started is printed and created in turn, and each screen is written as a PNG to
 * target/screens/ (the build directory's screens/ with -DbuildDir). Also the start through
 * onboarding, and the offline start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

	private static final long STARTUP_MILLIS = 60000;

	private static int screenCount;

	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> controller : running) {
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		}
	}

	@Test
	public void mainReachesHomeWhoseButtonsOpenTheirSections() throws Exception {
		Home home = start(launch(Main.class, null));

		List<String> tiles = new ArrayList<String>();
		for (LauncherButton tile : tilesOf(home))
			tiles.add(((TextView) tile.findViewById(R.id.text)).getText().toString());
		// the tabs of the stub's configuration, in order
		List<String> tabs = new ArrayList<String>();
		Matcher tab = Pattern.compile("<key>icon_text</key>\\s*<string>([^<]*)</string>")
				.matcher(new String(java.nio.file.Files.readAllBytes(Paths.get("stubs/server/data/config.plist")), StandardCharsets.UTF_8));
		while (tab.find())
			tabs.add(tab.group(1));
		assertEquals(tabs, tiles);
		// the configuration was fetched for this app, and the start recorded
		assertEquals("43249", server.posted("devices").get(0).get("app_id"));
		assertEquals(1, server.posted("logins").size());

		// a tap on a button opens its section
		tilesOf(home).get(tiles.indexOf("Store")).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Store.class.getName(), opened.getComponent().getClassName());
		assertEquals("Store", opened.getStringExtra(IntentExtras.get("title")));
	}

	@Test
	public void onboardingComesBetweenMainAndHomeWhenTheConfigurationAsksForIt() throws Exception {
		serveConfig("onboarding", "1");
		OnBoarding onboarding = runUntil(launch(Main.class, null), OnBoarding.class);
		// the fan skips connecting a service
		onboarding.findViewById(R.id.continue_button).performClick();
		assertTrue(onboarding.isFinishing());
		assertTrue(PreferenceManager.get().getBoolean("onboardingComplete"));
		start(onboarding);
	}

	@Test
	public void offlineMainShowsItCannotConnectAndATapRetries() throws Exception {
		app.deleteFile(Files.DYNAMIC_CONFIG);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		Main main = launch(Main.class, null);
		idle();
		TextView title = (TextView) main.findViewById(R.id.no_init_title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(main.getString(R.string.unable_connect), title.getText().toString());
		screenshot(main);

		// a tap while still offline: the spinner shows, and goes after the retry finds no network
		View splash = main.findViewById(R.id.splash_image);
		View progress = main.findViewById(R.id.progress_bar);
		splash.performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(server.posted("devices").isEmpty());

		// back online, a tap starts the app
		shadowOf(connectivity).setActiveNetworkInfo(network != null ? network
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		splash.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(View.GONE, title.getVisibility());
		Home home = start(main);
		assertTrue(tilesOf(home).size() > 0);
	}

	@Test
	public void anUpdateOfferedWhenMainIsRebuiltIsOfferedAgain() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		running.add(main);
		waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("app_update") != null);
		main.recreate();
		waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("app_update") != null);
	}

	/**
	 * Runs the startup from the given activity as Android would: the main looper runs what is due,
	 * background threads (the configuration and version fetches) get time, and each activity
	 * started is created, resumed and shown, the one before it stopped (and destroyed once it has
	 * finished). Returns Home once it is open and its launcher built.
	 */
	private Home start(Activity first) throws Exception {
		Home home = runUntil(first, Home.class);
		// Home builds its screen in a task it posts; its images come from the stub server.
		long deadline = System.currentTimeMillis() + STARTUP_MILLIS;
		while (tilesOf(home).isEmpty() || !imagesShown(home)) {
			assertTrue("Home's launcher and images did not come", System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(20);
		}
		screenshot(home);
		return home;
	}

	/** Runs the startup, as start does, until the screen is open. */
	private <T extends Activity> T runUntil(Activity first, Class<T> screen) throws Exception {
		Activity current = first;
		long deadline = System.currentTimeMillis() + STARTUP_MILLIS;
		while (!screen.isInstance(current)) {
			assertTrue("startup did not reach " + screen.getSimpleName() + "; stuck at " + current.getClass().getName(),
					System.currentTimeMillis() < deadline);
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(20);
				continue;
			}
			screenshot(current);
			for (ActivityController<? extends Activity> controller : running) {
				if (controller.get().isFinishing() && !controller.get().isDestroyed())
					controller.pause().stop().destroy();
				else if (!controller.get().isDestroyed())
					controller.pause().stop();
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			current = launch(started, next);
		}
		return screen.cast(current);
	}

	private <T extends Activity> T launch(Class<T> activity, Intent intent) {
		System.out.println("Started: " + activity.getName());
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		running.add(controller);
		return controller.get();
	}

	private static List<LauncherButton> tilesOf(Activity home) {
		List<LauncherButton> tiles = new ArrayList<LauncherButton>();
		View launcher = home.findViewById(R.id.launcher);
		if (launcher != null)
			collect(launcher, tiles);
		return tiles;
	}

	private static void collect(View view, List<LauncherButton> tiles) {
		if (view instanceof LauncherButton) {
			tiles.add((LauncherButton) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), tiles);
		}
	}

	/** Every tile's icon, which shows once its image has loaded. */
	private static boolean imagesShown(Activity home) {
		for (LauncherButton tile : tilesOf(home)) {
			if (tile.findViewById(R.id.icon).getVisibility() != View.VISIBLE)
				return false;
		}
		return true;
	}

	/** Draws the activity's window into a PNG under the build directory's screens/. */
	private static void screenshot(Activity activity) throws Exception {
		File dir = new File(System.getProperty("buildDir", "target"), "screens");
		dir.mkdirs();
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(dir, String.format("%02d-%s.png", ++screenCount, activity.getClass().getSimpleName()));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getPath());
	}
}
