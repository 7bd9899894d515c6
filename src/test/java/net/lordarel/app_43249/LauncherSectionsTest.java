package net.lordarel.app_43249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.app_43249.menus.Menus;
import net.lordarel.app_43249.menus.MenusItemDetail;
import net.lordarel.app_43249.menus.MenusSection;
import net.lordarel.app_43249.tour.Tour;
import net.lordarel.app_43249.tour.TourDetail;
import net.lordarel.app_43249.tour.TourInfo;
import net.lordarel.app_43249.tour.TourList;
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
 * Sections opened as Home's launcher opens them (the intent OnLauncherClickListener sends for the
 * tab of the stub's configuration), with their content from the stub server: the tour opens a
 * show's detail, the menus an item, the links a web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LauncherSectionsTest.FrameworkTabHost.class, LauncherSectionsTest.FrameworkTabSpec.class })
public class LauncherSectionsTest {

	/**
	 * Robolectric's own TabHost keeps the tabs' indicators off the TabWidget; these let the
	 * framework's TabHost run, as on a device.
	 */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The app's base_url names this port; another test run may hold it for a while.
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
		// the configuration as the start saves it
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
	}

	@Test
	public void theTourOpensAShowsDetail() throws Exception {
		Tour tour = open(Tour.class, launch("TourBusViewController"));
		// the stub's shows: one to come (the first tab), two past; and the user's own
		waitFor(() -> tab(tour, 0) instanceof TourList && !((TourList) tab(tour, 0)).getListView().getAdapter().isEmpty());
		ListView shows = ((TourList) tab(tour, 0)).getListView();
		assertEquals(1, shows.getAdapter().getCount());
		assertEquals(Arrays.asList(tour.getString(R.string.upcoming_shows), tour.getString(R.string.past_shows), tour.getString(R.string.my_events)),
				tabs(tour));
		shows.performItemClick(shows.getAdapter().getView(0, null, shows), 0, 0);

		Intent opened = shadowOf(tour).getNextStartedActivity();
		assertEquals("s3", opened.getStringExtra(IntentExtras.get("guid")));
		TourDetail detail = open(TourDetail.class, opened);
		waitFor(() -> tabs(detail).size() == 4 && tab(detail, 0) != null);
		assertEquals("[Info, Going, Photos, Comments]", tabs(detail).toString());
		assertEquals("Lakeside", detail.getSupportActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.header_image).getVisibility());
		// the info tab: date, tickets, map, check-in; the tickets open the show's ticket page
		ListView info = ((TourInfo) tab(detail, 0)).getListView();
		assertEquals(4, info.getAdapter().getCount() - info.getFooterViewsCount());
		info.performItemClick(null, 1, 1);
		Intent tickets = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), tickets.getComponent().getClassName());
		assertEquals(server.base() + "web/app.html?tickets", tickets.getStringExtra(IntentExtras.get("url")));
	}

	@Test
	public void theMenusOpenAnItem() throws Exception {
		Menus menus = open(Menus.class, launch("MenusViewController"));
		ListView sections = menus.getListView();
		// the header is row 0
		waitFor(() -> sections.getAdapter().getCount() > 1);
		sections.performItemClick(null, 1, 1);

		MenusSection section = open(MenusSection.class, shadowOf(menus).getNextStartedActivity());
		assertEquals("Food", section.getSupportActionBar().getTitle().toString());
		ListView items = section.getListView();
		waitFor(() -> !items.getAdapter().isEmpty());
		items.performItemClick(null, 0, 0);

		Intent opened = shadowOf(section).getNextStartedActivity();
		assertEquals("mi1", opened.getStringExtra(IntentExtras.get("guid")));
		MenusItemDetail detail = open(MenusItemDetail.class, opened);
		waitFor(() -> tab(detail, 0) != null && tab(detail, 0).getView() != null);
		ListView info = (ListView) tab(detail, 0).getView().findViewById(android.R.id.list);
		// the item's name heads its info
		assertEquals("Burger", ((TextView) info.getChildAt(0)).getText().toString());
	}

	@Test
	public void theLinksOpenALink() throws Exception {
		Links links = open(Links.class, launch("ProfileViewController"));
		ListView list = links.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);

		Intent opened = shadowOf(links).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Fan club", opened.getStringExtra(IntentExtras.get("title")));
		WebActivity page = open(WebActivity.class, opened);
		assertEquals(server.base() + "web/app.html?club", shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());
		assertEquals("Fan club", page.getSupportActionBar().getTitle().toString());
	}

	/**
	 * The intent Home's launcher button for the tab of the controller sends.
	 */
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

	/**
	 * Runs the main looper, and gives the feeds' threads time, until the condition holds.
	 */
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

	private static WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
