package net.lordarel.app_43249.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.models.DataRow;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Photos as the launcher opens it shows the stub server's photos; a tap on one opens the gallery
 * at that photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosGalleryTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// other test classes may still hold the app's port for a moment
		for (int i = 0; server == null; i++) {
			try {
				server = StubServer.start(StubServer.DEFAULT_PORT);
			} catch (BindException e) {
				if (i == 240)
					throw e;
				Thread.sleep(250);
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
		Field prefMan = PreferenceManager.class.getDeclaredField("prefMan");
		prefMan.setAccessible(true);
		prefMan.set(null, null);
		ConfigHelper.nullify();
		ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
		DataAccess.clearCache();
	}

	@Test
	public void aTappedPhotoOpensInTheGallery() throws Exception {
		Photos photos = Robolectric.buildActivity(Photos.class, launcherIntent("PhotosViewController")).setup().get();
		final GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent opened = shadowOf(photos).getNextStartedActivity();
		assertEquals(PhotosGallery.class.getName(), opened.getComponent().getClassName());

		PhotosGallery gallery = Robolectric.buildActivity(PhotosGallery.class, opened).setup().get();
		final Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		waitFor(() -> pages.getAdapter().getCount() == 4);
		assertEquals(1, pages.getSelectedItemPosition());
		assertEquals("p2", ((DataRow) pages.getSelectedItem()).getValue(R.string.K_GUID));
		assertEquals("Backstage", ((TextView) gallery.findViewById(R.id.caption)).getText().toString());
	}

	/** The section's intent as a tap on its launcher button sends it. */
	private static Intent launcherIntent(String controller) {
		List<DataRow> tabs = ConfigManager.get().getTabData();
		int index = 0;
		while (!controller.equals(tabs.get(index).getValue(R.string.K_TAB_CONTROLLER)))
			index++;
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		new OnLauncherClickListener(launcher, index).execute();
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
