/*
 * Serves a bundled plist from a local HTTP server, saves a ConfigModel built from it, and checks
 * what ConfigManager and ThemeManager then report. setUp clears ConfigManager's cached instance
 * and starts the server on a free port. tearDown stops the server and clears the instance again,
 * so neither test sees a manager left by the other. The handler returns the resource unchanged,
 * except for paths ending in "changed", which get a copy with one string value swapped. That gives
 * the second test two served configurations that differ in exactly one place.
 */
package net.lordarel.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.constants.Files;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The configuration as the start builds it: ConfigModel parses the served plist, ConfigHelper's
 * way of saving it makes ConfigManager's tabs, sections and values, and a changed plist is told
 * from the saved one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	/**
	 * One server per test, created in setUp and stopped in tearDown.
	 */
	private HttpServer server;
	/**
	 * URL prefix ending in "/config/", so appending "43249" or "changed" picks which body the
	 * handler returns.
	 */
	private String base;
	/**
	 * Raw bytes of the bundled plist, read once per setUp and served as they are for every path
	 * not ending in "changed".
	 */
	private byte[] config;

	@Before
	public void setUp() throws Exception {
		// Gives the code under test the Robolectric application before anything reads resources or
		// files.
		App.set(RuntimeEnvironment.getApplication());
		// Drops any cached manager so the test's first assertNull depends only on what is saved,
		// not on an earlier test.
		ConfigManager.nullify();
		InputStream in = getClass().getResourceAsStream("dynamic_config.plist");
		config = in.readAllBytes();
		in.close();
		// Port 0 lets the system pick a free port; the real one is read back after start to build
		// base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Every "<string>pro<" becomes "<string>core<". The inequality check in the second
				// test relies on the resource containing that text, since otherwise both bodies
				// would be identical.
				byte[] body = exchange.getRequestURI().getPath().endsWith("changed")
						? new String(config, "UTF-8").replace("<string>pro<", "<string>core<").getBytes("UTF-8") : config;
				// The exact byte count is sent as the content length, and closing the body stream
				// ends the exchange.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/config/";
	}

	@After
	public void tearDown() {
		server.stop(0);
		ConfigManager.nullify();
	}

	@Test
	public void savedConfigurationGivesTabsSectionsAndValues() throws Exception {
		// Nothing saved yet: Main shows the unable-to-connect screen instead of starting.
		assertNull(ConfigManager.get());

		// Building the ConfigModel fetches base + "43249" from the local server, and saving it
		// under Files.DYNAMIC_CONFIG is what lets ConfigManager.get return a manager on the next
		// line.
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, new ConfigModel(base + "43249"));
		ConfigManager confMan = ConfigManager.get();

		List<DataRow> tabs = confMan.getTabData();
		assertEquals(3, tabs.size());
		assertEquals("PhotosViewController", tabs.get(0).getValue(R.string.K_TAB_CONTROLLER));
		assertEquals("12", tabs.get(0).getValue(R.string.CATEGORY_ID));
		assertEquals("Songs", tabs.get(1).getValue(R.string.K_TAB_DISPLAY_NAME));
		assertTrue(confMan.hasSection("MusicViewController"));
		assertFalse(confMan.hasSection("StoreViewController"));

		// Each tab's controller names the section class that a launcher tap opens.
		Hashtable<String, String> sections = confMan.getControllerToSectionMap();
		// Tab 0's controller, PhotosViewController, maps to the section "Photos".
		assertEquals("Photos", sections.get(tabs.get(0).getValue(R.string.K_TAB_CONTROLLER)));
		assertEquals("Music", sections.get(tabs.get(1).getValue(R.string.K_TAB_CONTROLLER)));
		assertEquals("Categories", sections.get(tabs.get(2).getValue(R.string.K_TAB_CONTROLLER)));
		assertEquals("SportsSchedule", sections.get("MRSGameScheduleViewController"));
		assertEquals("InAppPurchaseList", sections.get("MRPayWallListViewController"));
		assertEquals("Photos", ConfigManager.getSectionForCategory("PhotosCategoriesViewController"));

		// "Photos" is a default title, shown in the app's language; "Songs" is the app's own.
		assertEquals(R.string.photos, confMan.getDefaultSectionTitleResId(tabs.get(0).getValue(R.string.K_TAB_DISPLAY_NAME)));
		// -1 means no default title resource exists, so the configured name is shown as it stands.
		assertEquals(-1, confMan.getDefaultSectionTitleResId("Songs"));

		assertFalse(confMan.isCore());
		assertEquals("list", confMan.getValue(R.string.K_ITEM_VIEW_DEFAULT));
		assertEquals("default", confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default"));
		assertEquals(57, confMan.getData(R.string.K_LAUNCHER_DATA).getInt(R.string.ICON_WIDTH));
		// ARGB value with full alpha; ThemeManager reads the same saved configuration as
		// ConfigManager.
		assertEquals(0xff203040, ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));

		// Only foursquare is listed, so ConfigModel adds twitter and facebook.
		assertEquals(Arrays.asList("Twitter", "Facebook"), confMan.getShareServices());
		// The check-in list keeps its own order: Foursquare first, then Facebook.
		assertEquals(Arrays.asList("Foursquare", "Facebook"), confMan.getCheckinServices());
	}

	@Test
	public void changedConfigurationIsToldFromTheSavedOne() throws Exception {
		// ConfigHelper rewrites the saved configuration and asks for a reload only on a change.
		assertEquals(new ConfigModel(base + "43249"), new ConfigModel(base + "43249"));
		// Both URLs are fetched from the same server, and the bodies differ only by the swapped
		// value, so ConfigModel's equality sees that one difference.
		assertNotEquals(new ConfigModel(base + "43249"), new ConfigModel(base + "changed"));
	}
}
