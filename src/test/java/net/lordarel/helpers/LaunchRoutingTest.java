/*
 * Collects every class file under the compiled app package by walking the class-output directory,
 * and requires each section name of the activity table to match at most one class, found at the
 * dotted name Utils.prependSubPkgName builds. It then drives LaunchActionHelper on a bare
 * Robolectric activity and reads the intents and toasts it leaves. setUp must save the stub
 * configuration first, because the helper's routing reads it.
 */
package net.lordarel.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * How a section is found and opened: the section names of SectionHelper's tables become class
 * names through Utils.prependSubPkgName (as OnLauncherClickListener and LaunchActionHelper build
 * them), and LaunchActionHelper opens a locked moro link at the purchase list and a dead one not at
 * all, with the stub server's configuration (moro links that open: LauncherSectionsTest's search;
 * web links: its links).
 */
public class LaunchRoutingTest extends AppTestBase {

	private static final String APP_PACKAGE = "net.lordarel.app_43249";

	@Before
	public void setUp() throws Exception {
		saveStubConfig();
	}

	@Test
	public void everySectionOfTheTablesNamesItsClass() {
		// the compiled app package, where R is
		File root = new File(getClass().getClassLoader().getResource(APP_PACKAGE.replace('.', '/') + "/R.class").getPath()).getParentFile();
		int found = 0;
		for (String section : SectionHelper.buildActivityArray()) {
			List<String> classes = new ArrayList<String>();
			findClass(root, APP_PACKAGE, section, classes);
			// A section with no class anywhere under the package is skipped; one class under two
			// sub-packages gives a list of two and fails the equality.
			if (!classes.isEmpty()) {
				// For example, a FanWall.class in the fanwall folder gives the list
				// "net.lordarel.app_43249.fanwall.FanWall", which must equal APP_PACKAGE, a dot
				// and "fanwall.FanWall".
				assertEquals(section, classes, Collections.singletonList(Strings.build(APP_PACKAGE, ".", Utils.prependSubPkgName(section))));
				found++;
			}
		}
		// Without this, a scan that matched nothing would pass silently.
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
	public void lockedAndDeadLinksDoNotOpenTheirSection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// the map is sold in the app (ia_purchase_android) and nothing has been paid
		new LaunchActionHelper(activity, "moro://MRStaticMapViewController", "Features").run();
		assertEquals(APP_PACKAGE + ".InAppPurchaseList", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// a controller no table knows
		new LaunchActionHelper(activity, "moro://NoSuchViewController", "Home").run();
		// Runs what the helper posted to the main looper, so the toast exists before it is read.
		idle();
		// The intent read above was taken off the queue, so null here means the dead link started
		// nothing at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first walk that adds each directory's name to the dotted package and records every
	 * file named exactly simpleName.class, so a nested class file such as Outer$Inner.class never
	 * matches.
	 */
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
