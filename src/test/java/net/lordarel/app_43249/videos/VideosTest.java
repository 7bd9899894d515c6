package net.lordarel.app_43249.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.VideoView;

import com.admarvel.android.ads.AdMarvelView;
import com.livenation.mobile.android.library.checkout.Checkout;

import java.lang.reflect.Constructor;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.WebActivity;
import net.lordarel.app_43249.home.OnLauncherClickListener;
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
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowViewGroup;

import stubserver.StubServer;

/**
 * The videos section, live streams and the tour's checkout as Home's launcher opens them (the
 * intent OnLauncherClickListener sends for the tab of the stub's configuration), with their content
 * from the stub server; and the videos' players as VideosDetail starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { VideosTest.FrameworkTabHost.class, VideosTest.FrameworkTabSpec.class })
public class VideosTest {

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
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
	}

	@Test
	public void theVideosOpenADetailAndThePlaylistsTheirVideos() throws Exception {
		// a banner network named by the configuration, shown on the section's screen
		ConfigModel config = (ConfigModel) FileSystemAccessor.get().getReadFileToObject(Files.DYNAMIC_CONFIG);
		DataRow adData = config.getData().get(0).getChild(R.string.K_AD_DATA);
		adData.updateValue(R.string.K_PROVIDER, "AdMarvel");
		adData.addChild("parameters", new DataRow(Arrays.asList("siteID", "partnerID"), Arrays.asList("stub-site", "stub-partner")));
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, config);
		ConfigManager.nullify();

		Videos videos = open(Videos.class, launch("VideosViewController"));
		waitFor(() -> tab(videos, 0) instanceof VideosList && shows(((VideosList) tab(videos, 0)).getListView()));
		// the stub's feed is sorted by sequence, so it has a featured tab
		assertEquals(Arrays.asList("Recent", "Popular", "Featured"), tabs(videos));
		ListView recent = ((VideosList) tab(videos, 0)).getListView();
		assertEquals(Arrays.asList("First Light", "Northern Road", "Live at the Hall", "Studio Diary", "Backstage"), titles(recent));
		// the banner was requested with the tabs and received
		ViewGroup banner = (ViewGroup) videos.findViewById(R.id.ad_container);
		assertTrue(banner.getChildAt(0) instanceof AdMarvelView);
		assertTrue(banner.getChildAt(0).getMinimumHeight() > 0);

		recent.performItemClick(recent.getAdapter().getView(2, null, recent), 2, 2);
		VideosDetail detail = open(VideosDetail.class, shadowOf(videos).getNextStartedActivity());
		waitFor(() -> detail.findViewById(R.id.title_wrapper).getVisibility() == View.VISIBLE);
		assertEquals("Live at the Hall", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("75", ((TextView) detail.findViewById(R.id.play_count_text)).getText().toString());

		// a playlist opens the videos of its group
		Playlist playlists = open(Playlist.class, launch("PlaylistsViewController"));
		ListView groups = playlists.getListView();
		waitFor(() -> !groups.getAdapter().isEmpty());
		assertEquals(2, groups.getAdapter().getCount());
		groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
		Intent group = shadowOf(playlists).getNextStartedActivity();
		assertEquals("Behind the scenes", group.getStringExtra(IntentExtras.get("title")));
		Videos playlist = open(Videos.class, group);
		waitFor(() -> tab(playlist, 0) instanceof VideosList && shows(((VideosList) tab(playlist, 0)).getListView()));
		assertEquals(Arrays.asList("Studio diary"), titles(((VideosList) tab(playlist, 0)).getListView()));
	}

	@Test
	public void theDetailPlaysYouTubeAndBrightcoveVideos() throws Exception {
		// the YouTube app that the YouTube screen needs
		PackageInfo youTube = new PackageInfo();
		youTube.packageName = "com.google.android.youtube";
		youTube.versionCode = 5000;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);

		// no pre-roll for this app id: a tap plays the video
		VideosDetail detail = openDetail("v4");
		detail.findViewById(R.id.media_image).performClick();
		YouTube player = open(YouTube.class, shadowOf(detail).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		TextView cued = (TextView) ((ViewGroup) ((ViewGroup) player.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("yt-diary", cued.getText().toString());
		waitFor(() -> server.posted("plays").size() == 1);
		assertEquals("v4", server.posted("plays").get(0).get("guid"));

		VideosDetail backstage = openDetail("v5");
		backstage.findViewById(R.id.media_image).performClick();
		waitFor(() -> shadowOf(backstage).peekNextStartedActivity() != null);
		BrightCove brightCove = open(BrightCove.class, shadowOf(backstage).getNextStartedActivity());
		VideoView video = (VideoView) brightCove.findViewById(R.id.video_view);
		waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
		assertEquals(server.base() + "brightcove/media/2001.mp4", shadowOf(video).getVideoPath());
		assertEquals("2001", server.posted("brightcove_lookups").get(0).get("video_id"));
	}

	@Test
	public void theLiveStreamsOpenTheirChannels() throws Exception {
		Livestream livestream = open(Livestream.class, launch("LivestreamViewController"));
		waitFor(() -> livestream.isFinishing());
		Intent channel = shadowOf(livestream).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("http://mobile.livestream.com/stubchannel", channel.getStringExtra(IntentExtras.get("url")));

		PackageInfo ustreamApp = new PackageInfo();
		ustreamApp.packageName = "tv.ustream.ustream";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(ustreamApp);
		Ustream ustream = open(Ustream.class, launch("UstreamViewController"));
		ExpandableListView list = ustream.getExpandableListView();
		// live: Rehearsal stream; archive: Last night's show
		waitFor(() -> list.getCount() == 4);
		list.performItemClick(null, 3, 3);
		Intent archive = shadowOf(ustream).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, archive.getAction());
		assertEquals("http://www.ustream.tv/mobile/view/recorded/1002", archive.getDataString());
	}

	@Test
	public void theToursBuyButtonStartsTheCheckout() throws Exception {
		Tour tour = open(Tour.class, launch("TourBusViewController"));
		// past shows
		waitFor(() -> tab(tour, 1) instanceof TourList && shows(((TourList) tab(tour, 1)).getListView()));
		ListView past = ((TourList) tab(tour, 1)).getListView();
		past.performItemClick(null, 1, 1);
		TourDetail detail = open(TourDetail.class, shadowOf(tour).getNextStartedActivity());
		waitFor(() -> tab(detail, 0) instanceof TourInfo && ((TourInfo) tab(detail, 0)).getListView() != null);
		assertEquals("Riverton", detail.getSupportActionBar().getTitle().toString());
		ListView info = ((TourInfo) tab(detail, 0)).getListView();
		info.performItemClick(null, 1, 1);
		Intent checkout = shadowOf(detail).getNextStartedActivity();
		assertEquals(Checkout.FindTicketActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals("LN2026RIV", checkout.getStringExtra("com.livenation.checkout.EVENT_ID"));
	}

	/** The detail as the videos list opens it for a row. */
	private static VideosDetail openDetail(String guid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideosDetail.class);
		intent.putExtra(IntentExtras.get("guid"), guid);
		VideosDetail detail = open(VideosDetail.class, intent);
		waitFor(() -> detail.findViewById(R.id.title_wrapper).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static boolean shows(ListView list) {
		return list != null && list.getAdapter() != null && !list.getAdapter().isEmpty();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((DataRow) list.getAdapter().getItem(i)).getValue(R.string.K_TITLE));
		return titles;
	}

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
}
