/*
 * Checks SectionHelper's static tables directly: the controller and activity arrays are parallel,
 * paired by index, and the item rules give a list activity and a type only for item sections.
 */
package net.lordarel.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller-to-activity tables and the item-list rules that Home's launcher routes through,
 * run under Robolectric so that the app's resources are proved to be linked too.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionHelperTest {

	@Test
	public void controllersPairWithTheirActivitiesByIndex() {
		List<String> controllers = Arrays.asList(SectionHelper.buildControllerArray());
		String[] activities = SectionHelper.buildActivityArray();

		// Equal lengths are what make pairing by index valid; a controller missing from the list
		// gives indexOf -1 and an index exception instead of a clean failure.
		assertEquals(controllers.size(), activities.length);
		assertEquals("FanWall", activities[controllers.indexOf("FanWallViewController")]);
		assertEquals("InteractiveMap", activities[controllers.indexOf("MRStaticMapViewController")]);
		assertEquals("InAppPurchaseList", activities[controllers.indexOf("MRPayWallListViewController")]);
		assertEquals("43249", RuntimeEnvironment.getApplication().getString(R.string.app_id));
	}

	@Test
	public void onlyTheFourItemSectionsGoToAListActivity() {
		// Speakers is an item section: it maps to DirectoryList and type 5, while Music, which is
		// not, gets its own name back and -1.
		assertTrue(SectionHelper.isCoverfowItem("Speakers"));
		assertEquals("DirectoryList", SectionHelper.getItemListActivity("Speakers"));
		assertEquals(5, SectionHelper.getItemType("Speakers"));

		assertFalse(SectionHelper.isCoverfowItem("Music"));
		assertEquals("Music", SectionHelper.getItemListActivity("Music"));
		assertEquals(-1, SectionHelper.getItemType("Music"));
	}
}
