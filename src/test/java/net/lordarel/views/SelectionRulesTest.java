/*
 * Builds the widgets with the application context and drives them directly: a TabWidget holding
 * two TabViews and a SubTabView, whose selected state and text color must follow the current tab,
 * and a PageControl, whose dot backgrounds must show the current page's color on exactly one dot.
 */
package net.lordarel.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Which tab and which page the screens show as current: the tab indicators that the tabbed
 * screens hand to their TabHost, and the page dots of the home launcher and the app gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * On a device TabHost.setCurrentTab hands the index to its TabWidget, which marks the
	 * indicators. (Robolectric's TabHost is a stand-in that keeps no TabWidget, so the widget is
	 * driven directly here.)
	 */
	@Test
	public void onlyTheCurrentTabLooksSelected() {
		TabWidget widget = new TabWidget(context);
		TabView[] tabs = { new TabView(context), new TabView(context), new SubTabView(context) };
		String[] captions = { "Upcoming", "Past", "My Events" };
		for (int i = 0; i < tabs.length; i++) {
			// Added in this order, so the indicators take indexes 0, 1 and 2.
			tabs[i].init(captions[i]);
			widget.addView(tabs[i]);
		}
		widget.setCurrentTab(1);
		assertSelected(tabs, 1);
		widget.setCurrentTab(2);
		assertSelected(tabs, 2);
		// The SubTabView keeps the caption given to init after selection changes.
		assertEquals("My Events", tabs[2].getText().toString());
	}

	private static void assertSelected(TabView[] tabs, int current) {
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(i == current, tabs[i].isSelected());
			// Colors are compared as plain int values.
			assertEquals(i == current ? TabView.SELECTED_COLOR : TabView.UNSELECTED_COLOR, tabs[i].getCurrentTextColor());
		}
	}

	@Test
	public void onlyTheCurrentPageDotIsLit() {
		PageControl pages = new PageControl(context);
		pages.setPageCount(4);
		pages.setCurrentPage(0);
		assertLit(pages, 4, 0);
		pages.setCurrentPage(3);
		assertLit(pages, 4, 3);

		// a new count keeps the current page
		pages.setCurrentPage(1);
		// Four pages with page 1 current, cut to three: three dots remain and page 1 is still the
		// lit one.
		pages.setPageCount(3);
		assertLit(pages, 3, 1);
	}

	private static void assertLit(PageControl pages, int count, int current) {
		assertEquals(count, pages.getChildCount());
		for (int i = 0; i < count; i++) {
			// getCurrent gives the drawable showing for the dot's present state, or the drawable
			// itself if it has no states; it must be a GradientDrawable or the cast fails.
			GradientDrawable dot = (GradientDrawable) pages.getChildAt(i).getBackground().getCurrent();
			assertEquals(i == current ? PageControl.CURRENT_COLOR : PageControl.OTHER_COLOR, dot.getColor().getDefaultColor());
		}
	}
}
