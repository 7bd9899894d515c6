package net.lordarel.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Constructor;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.Store;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Session tracking of screen visits as the configuration turns it on (session_log_flag, at most
 * session_log_max_records queued): once the queue holds more than that, the sessions reach the
 * stub server as one gzipped JSON upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackingTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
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
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
	}

	@Test
	public void sessionsReachTheServer() throws Exception {
		ConfigManager confMan = ConfigManager.get();
		int max = confMan.getInt(R.string.K_SESSION_LOG_MAX_RECORDS);
		String key = confMan.getStoreUrl();
		// each visit to the store screen is one session
		ActivityController<Store> store = Robolectric.buildActivity(Store.class).setup();
		assertTrue(PreferenceManager.get().getBoolean("sessionTrackingEnabled"));
		for (int i = 0; i <= max; i++)
			store.pause().resume();
		for (int i = 0; i < 200 && server.posted("sessions").isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, server.posted("sessions").size());
		assertEquals("43249", server.posted("sessions").get(0).get("app_id"));
		JSONArray log = new JSONArray((String) server.posted("sessions").get(0).get("log"));
		assertEquals(max + 1, log.length());
		JSONObject first = log.getJSONObject(0);
		// the key without the server's base url
		assertEquals(key.substring(server.base().length()), first.getString("SessionURL"));
		assertTrue(first.getString("SessionStart").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(first.getString("SessionStop").compareTo(first.getString("SessionStart")) >= 0);
	}
}
