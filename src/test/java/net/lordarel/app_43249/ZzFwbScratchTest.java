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
@Config(shadows = { ZzFwbScratchTest.FrameworkTabHost.class, ZzFwbScratchTest.FrameworkTabSpec.class })
public class ZzFwbScratchTest {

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
	public void contextMenu() throws Exception {
		Menus menus = open(Menus.class, launch("MenusViewController"));
		ListView sections = menus.getListView();
		waitFor(() -> sections.getAdapter().getCount() > 1);
		sections.performItemClick(null, 1, 1);
		MenusSection section = open(MenusSection.class, shadowOf(menus).getNextStartedActivity());
		ListView items = section.getListView();
		waitFor(() -> !items.getAdapter().isEmpty() && items.getChildCount() > 0);
		android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(section);
		android.widget.AdapterView.AdapterContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(items.getChildAt(0), 0, 0);
		section.onCreateContextMenu(menu, items, info);
		System.out.println("MENU " + menu.size() + " " + menu.getItem(0).getTitle() + "," + menu.getItem(1).getTitle() + "," + menu.getItem(2).getTitle() + "," + menu.getItem(3).getTitle());
		android.view.MenuItem fav = menu.findItem(3);
		java.lang.reflect.Field f = com.android.internal.view.menu.MenuItemImpl.class.getDeclaredField("mMenuInfo");
		f.setAccessible(true);
		f.set(fav, info);
		section.onContextItemSelected(fav);
		String key = "favortie_MenusDetailViewController_mi1";
		waitFor(() -> net.lordarel.helpers.PreferenceManager.get().getBoolean(key));
		System.out.println("FAV saved " + net.lordarel.helpers.PreferenceManager.get().getBoolean(key));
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
