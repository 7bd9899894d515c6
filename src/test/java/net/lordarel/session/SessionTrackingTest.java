/*
 * Opens the store screen through the intent its launcher button sends, then pauses and resumes it
 * once per session. After one visit more than the configured maximum, the test waits for the
 * upload and checks its app id, the log's length and the first record's fields.
 */
package net.lordarel.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.Store;
import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.testing.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Session tracking of screen visits as the configuration turns it on (session_log_flag, at most
 * session_log_max_records queued): once the queue holds more than that, the sessions reach the
 * stub server as one gzipped JSON upload.
 */
public class SessionTrackingTest extends AppTestBase {

	@Test
	public void sessionsReachTheServer() throws Exception {
		saveStubConfig();
		ConfigManager confMan = ConfigManager.get();
		int max = confMan.getInt(R.string.K_SESSION_LOG_MAX_RECORDS);
		// The store url is the key the session is logged under.
		String key = confMan.getStoreUrl();
		// each visit to the store screen, as its launcher button opens it, is one session
		ActivityController<Store> store = Robolectric.buildActivity(Store.class, launcherIntent("StoreViewController")).setup();
		assertTrue(PreferenceManager.get().getBoolean("sessionTrackingEnabled"));
		// i runs from 0 to max inclusive, so max 10 gives 11 pause-resume cycles, one more than
		// the queue holds, which is what sends the upload.
		for (int i = 0; i <= max; i++)
			store.pause().resume();
		waitFor(() -> !server.posted("sessions").isEmpty());
		// Exactly one post: the queue went out as a single upload, at least by the time this is
		// read.
		assertEquals(1, server.posted("sessions").size());
		assertEquals("43249", server.posted("sessions").get(0).get("app_id"));
		JSONArray log = new JSONArray((String) server.posted("sessions").get(0).get("log"));
		assertEquals(max + 1, log.length());
		JSONObject first = log.getJSONObject(0);
		// the key without the server's base url
		assertEquals(key.substring(server.base().length()), first.getString("SessionURL"));
		assertTrue(first.getString("SessionStart").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// String comparison orders these times correctly because every field has a fixed,
		// zero-padded width.
		assertTrue(first.getString("SessionStop").compareTo(first.getString("SessionStart")) >= 0);
	}
}
