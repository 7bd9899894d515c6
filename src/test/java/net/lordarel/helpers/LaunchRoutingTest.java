package net.lordarel.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * How a section is found and opened: the section names of SectionHelper's tables become class
 * names through Utils.prependSubPkgName (as OnLauncherClickListener and LaunchActionHelper build
 * them), and LaunchActionHelper opens moro links (a locked one at the purchase list), web links and
 * dead links, with the stub server's configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

	private static final String APP_PACKAGE = "net.lordarel.app_43249";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		server = StubServer.start(0);
		// The configuration as ConfigHelper saves it, fetched from this test's server.
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
		ConfigManager.nullify();
	}

	@After
	public void tearDown() {
		server.stop();
		ConfigManager.nullify();
	}

	@Test
	public void everySectionOfTheTablesNamesItsClass() {
		// the compiled app package, where R is
		File root = new File(getClass().getClassLoader().getResource(APP_PACKAGE.replace('.', '/') + "/R.class").getPath()).getParentFile();
		int found = 0;
		for (String section : SectionHelper.buildActivityArray()) {
			List<String> classes = new ArrayList<String>();
			findClass(root, APP_PACKAGE, section, classes);
			if (!classes.isEmpty()) {
				assertEquals(section, classes, Collections.singletonList(Strings.build(APP_PACKAGE, ".", Utils.prependSubPkgName(section))));
				found++;
			}
		}
		assertTrue(found > 0);
		// sections of the tables whose screens other issues bring into the build
		assertEquals("fanwall.FanWall", Utils.prependSubPkgName("FanWall"));
		assertEquals("fanwall.CommentsReplies", Utils.prependSubPkgName("CommentsReplies"));
		assertEquals("photos.PhotosGallery", Utils.prependSubPkgName("PhotosGallery"));
		assertEquals("tour.TourDetail", Utils.prependSubPkgName("TourDetail"));
		assertEquals("user.UserAccount", Utils.prependSubPkgName("UserAccount"));
		assertEquals("Links", Utils.prependSubPkgName("Links"));
	}

	@Test
	public void linksOpenTheirScreens() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// a moro link, as search results build them and features give them
		new LaunchActionHelper(activity, UrlUtils.buildMoroUrl("StoreViewController", "3", "s1", null), "Features", "Store").run();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(APP_PACKAGE + ".Store", intent.getComponent().getClassName());
		assertEquals("s1", intent.getStringExtra(IntentExtras.get("guid")));
		assertEquals("3", intent.getStringExtra(IntentExtras.get("categoryId")));
		assertEquals("Store", intent.getStringExtra(IntentExtras.get("title")));
		assertEquals("Features", intent.getStringExtra(IntentExtras.get("initiator")));

		// the map is sold in the app (ia_purchase_android) and nothing has been paid
		new LaunchActionHelper(activity, "moro://MRStaticMapViewController", "Features").run();
		assertEquals(APP_PACKAGE + ".InAppPurchaseList", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a web link, as Links gives it
		String page = server.base() + "web/app.html";
		new LaunchActionHelper(activity, page, "Links", "Official site").run();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(APP_PACKAGE + ".WebActivity", intent.getComponent().getClassName());
		assertEquals(page, intent.getStringExtra(IntentExtras.get("url")));
		assertEquals("Official site", intent.getStringExtra(IntentExtras.get("title")));

		// a controller no table knows
		new LaunchActionHelper(activity, "moro://NoSuchViewController", "Home").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
	}

	private static void findClass(File dir, String pkg, String simpleName, List<String> into) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				findClass(f, pkg + "." + f.getName(), simpleName, into);
			else if (f.getName().equals(simpleName + ".class"))
				into.add(pkg + "." + simpleName);
		}
	}
}
