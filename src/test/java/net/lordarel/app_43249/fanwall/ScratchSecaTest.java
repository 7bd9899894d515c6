package net.lordarel.app_43249.fanwall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.ContentUnlock;
import net.lordarel.app_43249.R;
import net.lordarel.app_43249.badges.Badges;
import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.app_43249.qrcodes.QRLaunch;
import net.lordarel.app_43249.recentactivity.RecentActivity;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.models.DataRow;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabScreenShadows.Host.class, TabScreenShadows.Spec.class, TabScreenShadows.Tabs.class, TabScreenShadows.Group.class, TabScreenShadows.Children.class })
public class ScratchSecaTest {
	static StubServer server;
	@BeforeClass public static void s() throws Exception { for (int i = 0; server == null; i++) { try { server = StubServer.start(8089); } catch (java.net.BindException e) { Thread.sleep(250); } } }
	@AfterClass public static void t() { server.stop(); }
	@Before public void setUp() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		server.reset();
		Field prefMan = PreferenceManager.class.getDeclaredField("prefMan"); prefMan.setAccessible(true); prefMan.set(null, null);
		ConfigHelper.nullify(); ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class); fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
		DataAccess.clearCache();
	}
	static Intent launch(String controller) {
		List<DataRow> tabs = ConfigManager.get().getTabData();
		int index = 0; while (!controller.equals(tabs.get(index).getValue(R.string.K_TAB_CONTROLLER))) index++;
		Activity l = Robolectric.buildActivity(Activity.class).setup().get();
		new OnLauncherClickListener(l, index).execute();
		return shadowOf(l).getNextStartedActivity();
	}
	static void run(int ms) throws Exception { for (int i = 0; i < ms / 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); } }
	static void dump(String tag, View v, String ind) {
		if (v instanceof ListView) { ListView l = (ListView) v; System.out.println(tag + ind + "LIST count=" + (l.getAdapter() == null ? -1 : l.getAdapter().getCount()));
			if (l.getAdapter() != null) for (int i = 0; i < l.getAdapter().getCount(); i++) System.out.println(tag + ind + "  item " + l.getAdapter().getItem(i)); }
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) System.out.println(tag + ind + "TEXT " + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(tag, ((ViewGroup) v).getChildAt(i), ind + " ");
	}
	static void open(String tag, Intent intent) throws Exception {
		System.out.println(tag + " OPEN " + intent.getComponent().getClassName());
		@SuppressWarnings("unchecked") Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		run(3000);
		dump(tag, a.getWindow().getDecorView(), "");
		System.out.println(tag + " finishing=" + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast() + " next=" + shadowOf(a).getNextStartedActivity());
	}
	@Test public void all() throws Exception {
		for (String c : Arrays.asList("TopUsersViewController", "VideosViewController", "PlaylistsViewController", "MRPhotocardsViewController"))
			try { open(c, launch(c)); } catch (Throwable e) { System.out.println(c + " FAILED " + e); e.printStackTrace(System.out); }
		try { open("RA", new Intent(App.get(), RecentActivity.class)); } catch (Throwable e) { System.out.println("RA FAILED " + e); e.printStackTrace(System.out); }
		Intent i = new Intent(App.get(), Comments.class); i.putExtra(IntentExtras.get("comment_type"), "fanwall"); i.putExtra(IntentExtras.get("guid"), "43249");
		try { open("CM", i); } catch (Throwable e) { System.out.println("CM FAILED " + e); e.printStackTrace(System.out); }
		i = new Intent(App.get(), CommentsReplies.class); i.putExtra(IntentExtras.get("comment_type"), "fanwall"); i.putExtra(IntentExtras.get("itemId"), "43249"); i.putExtra(IntentExtras.get("commentId"), "1");
		try { open("CR", i); } catch (Throwable e) { System.out.println("CR FAILED " + e); e.printStackTrace(System.out); }
		PreferenceManager.get().setString("userId", "seed-ana");
		i = new Intent(App.get(), Comments.class); i.putExtra(IntentExtras.get("profileComments"), true);
		try { open("MY", i); } catch (Throwable e) { System.out.println("MY FAILED " + e); e.printStackTrace(System.out); }
		i = new Intent(App.get(), Badges.class); i.putExtra(IntentExtras.get("userId"), "seed-ana");
		try { open("BG", i); } catch (Throwable e) { System.out.println("BG FAILED " + e); e.printStackTrace(System.out); }
		DataRow row = new DataRow(Arrays.asList("guid", "hidden", "unlock_method", "title"), Arrays.asList("77", "1", "iap", "Secret"));
		i = new Intent(App.get(), ContentUnlock.class); i.putExtra(IntentExtras.get("guid"), "77"); i.putExtra(IntentExtras.get("title"), "Secret"); i.putExtra(IntentExtras.get("lockType"), "iap"); i.putExtra(IntentExtras.get("section"), "Photos"); i.putExtra(IntentExtras.get("dataRow"), row);
		try { open("CU", i); } catch (Throwable e) { System.out.println("CU FAILED " + e); e.printStackTrace(System.out); }
		try { open("QR", new Intent(App.get(), QRLaunch.class)); } catch (Throwable e) { System.out.println("QR FAILED " + e); e.printStackTrace(System.out); }
	}
}
