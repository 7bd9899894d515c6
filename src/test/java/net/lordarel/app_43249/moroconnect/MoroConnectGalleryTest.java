/*
 * Opens MoroConnectGallery with the login extras, waits for the stub server's two apps to load,
 * and picks the second one. It then checks that Main is restarted with that app's id and name.
 */
package net.lordarel.app_43249.moroconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.startup.Main;
import net.lordarel.constants.IntentExtras;
import net.lordarel.testing.AppTestBase;

import org.junit.Test;

/**
 * Moro Connect: the gallery started as Main's login screen starts it lists the customer apps of
 * that account on the stub server, and picking one restarts Main as that app.
 */
public class MoroConnectGalleryTest extends AppTestBase {

	@Test
	public void theAccountsAppsAreListedAndAPickRestartsMainAsIt() throws Exception {
		// what Main's login screen sends
		Intent login = new Intent(app, MoroConnectGallery.class);
		// The username and password extras are the credentials the gallery sends to the stub
		// server.
		login.putExtra(IntentExtras.get("username"), "demo@example.com");
		login.putExtra(IntentExtras.get("password"), "demo");
		MoroConnectGallery gallery = open(MoroConnectGallery.class, login);

		AdapterView<?> apps = (AdapterView<?>) gallery.findViewById(R.id.gallery);
		// The adapter is filled asynchronously, so the test waits for any row before checking the
		// count.
		waitFor(() -> apps.getAdapter().getCount() > 0);
		assertEquals(2, apps.getAdapter().getCount());

		// Position 1 picks the second app, with id 501.
		apps.performItemClick(null, 1, 1);
		Intent restart = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Main.class.getName(), restart.getComponent().getClassName());
		assertEquals("501", restart.getStringExtra(IntentExtras.get("appId")));
		assertEquals("Second Demo App", restart.getStringExtra(IntentExtras.get("name")));
	}
}
