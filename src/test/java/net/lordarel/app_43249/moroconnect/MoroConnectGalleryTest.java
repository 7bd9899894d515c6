package net.lordarel.app_43249.moroconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import java.net.BindException;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.startup.Main;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Moro Connect: the gallery started as Main's login screen starts it lists the customer apps of
 * that account on the stub server, and picking one restarts Main as that app.
 */
@RunWith(RobolectricTestRunner.class)
public class MoroConnectGalleryTest {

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

	@Test
	public void theAccountsAppsAreListedAndAPickRestartsMainAsIt() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		// what Main's login screen sends
		Intent login = new Intent(RuntimeEnvironment.getApplication(), MoroConnectGallery.class);
		login.putExtra(IntentExtras.get("username"), "demo@example.com");
		login.putExtra(IntentExtras.get("password"), "demo");
		MoroConnectGallery gallery = Robolectric.buildActivity(MoroConnectGallery.class, login).setup().get();

		AdapterView<?> apps = (AdapterView<?>) gallery.findViewById(R.id.gallery);
		long deadline = System.currentTimeMillis() + 15000;
		while (apps.getAdapter().getCount() == 0) {
			assertTrue("no apps listed", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, apps.getAdapter().getCount());

		apps.performItemClick(null, 1, 1);
		Intent restart = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		assertEquals("501", restart.getStringExtra(IntentExtras.get("appId")));
		assertEquals("Second Demo App", restart.getStringExtra(IntentExtras.get("name")));
	}
}
