/*
 * Each test begins in freshApp, which points at the shared stub server, clears what earlier tests
 * posted, and resets the app's static singletons and cache. Configuration goes through the start's
 * path: saveStubConfig fetches and files it, stubConfig reads that file back, and saveConfig
 * writes a changed copy; each ends by dropping ConfigManager so its next get() rereads the file.
 * serveConfig instead edits the server's own data and restarts the server on it, and the next
 * test's freshApp switches back to the default data. The screen helpers follow the intents the app
 * starts, and idle and waitFor move the main looper along while background work runs.
 */
package net.lordarel.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.models.DataRow;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the stub server: each test starts as a fresh install
 * (no preferences, no configuration loaded, no filed feeds) with the server on the app's port
 * having forgotten what earlier tests posted; tab screens show their tabs (TabScreenShadows). The
 * helpers start screens the way the app does and run the main looper while the app works.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = { TabScreenShadows.Host.class, TabScreenShadows.Spec.class, TabScreenShadows.Tabs.class, TabScreenShadows.Group.class,
		TabScreenShadows.Children.class })
public abstract class AppTestBase {

	/** Stands for Home in the tests of Home's tasks: a screen of the app that runs no task itself. */
	public static class TaskHost extends AbstractActivityII {
	}

	/** The stub server on the port of the app's base_url. */
	protected static StubServer server;

	// Set anew in freshApp for every test.
	protected Application app;

	@Before
	public void freshApp() throws Exception {
		// get() serves the default data, so a server that serveConfig switched in an earlier test
		// is restarted on that data here.
		server = SharedStubServer.get();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		App.set(app);
		// Clears PreferenceManager's static instance by reflection so its next get() builds a
		// fresh one; if the field is renamed, every test fails here with NoSuchFieldException.
		Field prefMan = PreferenceManager.class.getDeclaredField("prefMan");
		prefMan.setAccessible(true);
		prefMan.set(null, null);
		// Drops the config singletons and the data cache so nothing loaded by an earlier test
		// leaks into this one.
		ConfigHelper.nullify();
		ConfigManager.nullify();
		DataAccess.clearCache();
	}

	// ------------------------------------------------------------------ configuration

	/** The start's work before a section opens: ConfigHelper fetches the configuration and saves it. */
	protected static void saveStubConfig() {
		ConfigHelper.get().initConfigModel();
		// Without this, a ConfigManager made during the fetch would keep serving what it had built
		// before the save.
		ConfigManager.nullify();
	}

	/** The configuration as the start saves it, to change and save again. */
	protected static ConfigModel stubConfig() {
		saveStubConfig();
		// Reads back exactly what was filed, so a test can change it and pass it to saveConfig.
		return (ConfigModel) FileSystemAccessor.get().getReadFileToObject(net.lordarel.constants.Files.DYNAMIC_CONFIG);
	}

	/** Saves the configuration as the start saves it; ConfigManager reads it next. */
	protected static void saveConfig(ConfigModel config) {
		FileSystemAccessor.get().putObjectToFile(net.lordarel.constants.Files.DYNAMIC_CONFIG, config);
		ConfigManager.nullify();
	}

	/**
	 * For this test the server serves stubs/server/data with the string value of the
	 * configuration's key changed, as the app maker's backend would once the app's owner changed it.
	 */
	protected static void serveConfig(String key, String value) throws Exception {
		// the build directory's stubdata/: links to the data's files, and the changed config.plist
		Path data = Paths.get("stubs/server/data").toAbsolutePath();
		// Built under the buildDir property, "target" when it is unset.
		Path served = Paths.get(System.getProperty("buildDir", "target"), "stubdata").toAbsolutePath();
		Files.createDirectories(served);
		// Emptied first: a link left by an earlier call would make createSymbolicLink throw
		// FileAlreadyExistsException.
		try (Stream<Path> old = Files.list(served)) {
			for (Path file : (Iterable<Path>) old::iterator)
				Files.delete(file);
		}
		// Every data file except config.plist is linked rather than copied, which needs a file
		// system that allows symbolic links.
		try (Stream<Path> files = Files.list(data)) {
			for (Path file : (Iterable<Path>) files::iterator)
				if (!file.getFileName().toString().equals("config.plist"))
					Files.createSymbolicLink(served.resolve(file.getFileName()), file);
		}
		// Group 1 keeps the key element and the opening string tag, group 2 the closing tag; the
		// value between may hold no '<', and Pattern.quote keeps the key's characters literal.
		Matcher entry = Pattern.compile("(<key>" + Pattern.quote(key) + "</key>\\s*<string>)[^<]*(</string>)")
				.matcher(new String(Files.readAllBytes(data.resolve("config.plist")), StandardCharsets.UTF_8));
		// Fails when the key is absent or not directly followed by a string value.
		assertTrue("no " + key + " in config.plist", entry.find());
		Files.write(served.resolve("config.plist"),
				entry.replaceFirst("$1" + Matcher.quoteReplacement(value) + "$2").getBytes(StandardCharsets.UTF_8));
		// The directory differs from the one served, so the shared server restarts on it.
		server = SharedStubServer.serving(served);
	}

	// ------------------------------------------------------------------ screens

	/** The intent that Home's launcher button for the tab of the controller sends. */
	protected static Intent launcherIntent(String controller) {
		// The first tab whose controller matches wins; its index is what the click listener is
		// built with, on a throwaway activity.
		List<DataRow> tabs = ConfigManager.get().getTabData();
		for (int i = 0; i < tabs.size(); i++) {
			if (controller.equals(tabs.get(i).getValue(R.string.K_TAB_CONTROLLER))) {
				Activity home = Robolectric.buildActivity(Activity.class).setup().get();
				new OnLauncherClickListener(home, i).execute();
				// The intent the listener started, taken off that activity's queue.
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no tab " + controller);
	}

	/** Starts the screen that the intent names, which must be this one, as Android starts it. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A wrongly routed intent fails here with both class names rather than later in a cast.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the activity started last. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> screen) {
		// Takes the next started intent off the queue; if none was started, the null intent fails
		// in open with a NullPointerException.
		return open(screen, shadowOf(from).getNextStartedActivity());
	}

	/** The fragment of a pager tab (AbstractFragmentTabPagerActivity), null until it is made. */
	protected static Fragment tab(FragmentActivity screen, int position) {
		// Fragment pager adapters tag their fragments "android:switcher:" with the pager's view id
		// and position, so this finds only fragments of a pager whose id is R.id.pager.
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** The captions of the screen's tabs. */
	protected static List<String> tabs(Activity screen) {
		TabWidget widget = (TabWidget) screen.findViewById(android.R.id.tabs);
		List<String> captions = new ArrayList<String>();
		for (int i = 0; i < widget.getTabCount(); i++)
			captions.add(((TextView) widget.getChildTabViewAt(i)).getText().toString());
		return captions;
	}

	/** The first view of the type under root, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		// Pre-order search: the root first, then each child's subtree in child order.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	// ------------------------------------------------------------------ time

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the app work until the condition holds: background threads get time, and the main
	 * looper's clock moves on with it, running what falls due.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Twenty seconds of real time.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first lets a condition already met by due work return without sleeping.
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// The real sleep gives background threads time, and idleFor moves the looper's clock
			// by the same 20 ms so delayed messages fall due as they would on a device.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
