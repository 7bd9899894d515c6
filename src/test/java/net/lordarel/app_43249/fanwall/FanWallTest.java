package net.lordarel.app_43249.fanwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The fan wall as the launcher opens it: its Recent tab shows the stub server's wall, and a comment
 * posted from the action bar goes to the server and comes back in the wall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabScreenShadows.Host.class, TabScreenShadows.Spec.class, TabScreenShadows.Tabs.class, TabScreenShadows.Group.class,
		TabScreenShadows.Children.class })
public class FanWallTest {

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
		server.reset();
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
	public void theWallShowsTheServersCommentsAndAPostedOne() throws Exception {
		FanWall wall = Robolectric.buildActivity(FanWall.class, launcherIntent("FanWallViewController")).setup().get();
		// FanWall > FanWallActivity (Recent, Near me) > the Recent list
		FanWallActivity lists = (FanWallActivity) wall.getLocalActivityManager().getCurrentActivity();
		final FanWallListBubbles recent = (FanWallListBubbles) lists.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> bodies(recent).contains("Can't wait for the tour!"));
		assertTrue(bodies(recent).contains("First Light is on repeat here."));

		// a signed-in fan posts from the action bar's comment option
		PreferenceManager.get().setBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
		waitFor(() -> wall.getCommentClickListener() != null);
		wall.getCommentClickListener().execute();
		AlertDialog compose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) compose.findViewById(R.id.post_comment_text)).setText("See you in Lakeside!");
		compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> bodies(recent).contains("See you in Lakeside!"));
		assertEquals("See you in Lakeside!", bodies(recent).get(0));
		assertEquals("fanwall", server.posted("comments").get(0).get("type"));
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

	private static List<String> bodies(FanWallListBubbles list) {
		List<String> bodies = new ArrayList<String>();
		ListAdapter adapter = list.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof DataRow)
				bodies.add(((DataRow) row).getValue(R.string.K_BODY));
		}
		return bodies;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// the wall refreshes half a second after a post
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}
}
