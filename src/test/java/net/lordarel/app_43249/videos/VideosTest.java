/*
 * Each test saves a configuration, opens a section with the launcher's intent for its tab, waits
 * for its lists to fill from the stub server, clicks rows, and follows the recorded intents with
 * open or openNext. The package manager shadow is given a resolver for the scan intent and
 * installed packages, so screens that look for other apps find them. scan chains the unlock
 * screen's button to QRLaunch, answers the scanner's request with a code, and waits for the detail
 * that QRLaunch opens.
 */
package net.lordarel.app_43249.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.admarvel.android.ads.AdMarvelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.ContentUnlock;
import net.lordarel.app_43249.R;
import net.lordarel.app_43249.WebActivity;
import net.lordarel.app_43249.qrcodes.QRLaunch;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.IntentExtras;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The videos section and live streams as Home's launcher opens them (the intent
 * OnLauncherClickListener sends for the tab of the stub's configuration), with their content from
 * the stub server; a video locked behind a QR code; and the videos' players as VideosDetail starts
 * them.
 */
public class VideosTest extends AppTestBase {

	@Test
	public void theVideosOpenADetailAndThePlaylistsTheirVideos() throws Exception {
		// a banner network named by the configuration, shown on the section's screen
		ConfigModel config = stubConfig();
		// The first data row's ad settings get a provider and a parameters child before saving, so
		// Videos reads them when it builds its banner.
		DataRow adData = config.getData().get(0).getChild(R.string.K_AD_DATA);
		adData.updateValue(R.string.K_PROVIDER, "AdMarvel");
		adData.addChild("parameters", new DataRow(Arrays.asList("siteID", "partnerID"), Arrays.asList("stub-site", "stub-partner")));
		saveConfig(config);

		Videos videos = open(Videos.class, launcherIntent("VideosViewController"));
		// The first tab's fragment and its adapter both appear asynchronously, so the wait checks
		// the type and a non-empty list.
		waitFor(() -> tab(videos, 0) instanceof VideosList && shows(((VideosList) tab(videos, 0)).getListView()));
		// the stub's feed is sorted by sequence, so it has a featured tab
		assertEquals(Arrays.asList("Recent", "Popular", "Featured"), tabs(videos));
		ListView recent = ((VideosList) tab(videos, 0)).getListView();
		assertEquals(Arrays.asList("First Light", "Northern Road", "Live at the Hall", "Studio Diary", "Backstage"), titles(recent));
		// the banner was requested with the tabs and received
		ViewGroup banner = (ViewGroup) videos.findViewById(R.id.ad_container);
		// The banner view is added as the container's first child and given a non-zero minimum
		// height.
		assertTrue(banner.getChildAt(0) instanceof AdMarvelView);
		assertTrue(banner.getChildAt(0).getMinimumHeight() > 0);

		// Position 2 is the third title, "Live at the Hall"; its play count comes from the server.
		recent.performItemClick(recent.getAdapter().getView(2, null, recent), 2, 2);
		VideosDetail detail = openNext(videos, VideosDetail.class);
		waitFor(() -> detail.findViewById(R.id.title_wrapper).getVisibility() == View.VISIBLE);
		assertEquals("Live at the Hall", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("75", ((TextView) detail.findViewById(R.id.play_count_text)).getText().toString());

		// a playlist opens the videos of its group
		Playlist playlists = open(Playlist.class, launcherIntent("PlaylistsViewController"));
		// Two groups are expected; the one at position 1 carries the title "Behind the scenes" in
		// its intent.
		ListView groups = playlists.getListView();
		waitFor(() -> !groups.getAdapter().isEmpty());
		assertEquals(2, groups.getAdapter().getCount());
		groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
		Intent group = shadowOf(playlists).getNextStartedActivity();
		assertEquals("Behind the scenes", group.getStringExtra(IntentExtras.get("title")));
		// Videos opened with the group's intent lists only that group's videos.
		Videos playlist = open(Videos.class, group);
		waitFor(() -> tab(playlist, 0) instanceof VideosList && shows(((VideosList) tab(playlist, 0)).getListView()));
		assertEquals(Arrays.asList("Studio diary"), titles(((VideosList) tab(playlist, 0)).getListView()));
	}

	@Test
	public void aVideoLockedBehindAQrCodeOpensOnceItsCodeIsScanned() throws Exception {
		saveStubConfig();
		// the device's barcode scanner
		ResolveInfo scanner = new ResolveInfo();
		// A resolver for the scan action lets the app find a scanner to start.
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "scanner";
		scanner.activityInfo.name = "Scan";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);

		Videos videos = open(Videos.class, launcherIntent("VideosViewController"));
		waitFor(() -> tab(videos, 0) instanceof VideosList && shows(((VideosList) tab(videos, 0)).getListView()));
		ListView recent = ((VideosList) tab(videos, 0)).getListView();
		// Northern Road is locked: its row opens the unlock screen
		recent.performItemClick(recent.getAdapter().getView(1, null, recent), 1, 1);
		// Position 1, Northern Road, is started for a result, and the request intent is kept for
		// passing the result back.
		ShadowActivity.IntentForResult locked = shadowOf(videos).getNextStartedActivityForResult();
		ActivityController<ContentUnlock> unlock = Robolectric.buildActivity(ContentUnlock.class, locked.intent).setup();

		// another video's code opens that video and leaves this one locked
		scan(unlock.get(), "moro://VideoDetailViewController/2004");
		// pause then resume makes the unlock screen check again after the scan; a code for another
		// video leaves it open.
		unlock.pause().resume();
		assertFalse(unlock.get().isFinishing());

		// its own code opens it, and the unlock screen ends with 127
		scan(unlock.get(), "moro://VideoDetailViewController/2002");
		// With the matching code for 2002, the resume finishes it with result code 127.
		unlock.pause().resume();
		assertTrue(unlock.get().isFinishing());
		assertEquals(127, shadowOf(unlock.get()).getResultCode());

		// every tab refreshes, and the row now opens the video
		shadowOf(videos).receiveResult(locked.intent, 127, shadowOf(unlock.get()).getResultIntent());
		// Once 127 is passed back to Videos, the same row starts VideosDetail directly.
		recent.performItemClick(recent.getAdapter().getView(1, null, recent), 1, 1);
		assertEquals(VideosDetail.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
	}

	/** The unlock screen's scan button, and the scanner reading the code. */
	private void scan(ContentUnlock unlock, String code) throws Exception {
		// The buy button starts QRLaunch, which in turn starts the scanner for a result.
		unlock.findViewById(R.id.buy).performClick();
		QRLaunch qr = openNext(unlock, QRLaunch.class);
		// The scanned code is returned in the SCAN_RESULT extra; QRLaunch then opens the detail
		// for that code.
		shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		VideosDetail detail = openNext(qr, VideosDetail.class);
		waitFor(() -> detail.findViewById(R.id.title_wrapper).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theDetailPlaysYouTubeAndBrightcoveVideos() throws Exception {
		saveStubConfig();
		// the YouTube app that the YouTube screen needs
		PackageInfo youTube = new PackageInfo();
		// The package is installed with a versionCode, so the player screen finds the app it
		// needs.
		youTube.packageName = "com.google.android.youtube";
		youTube.versionCode = 5000;
		shadowOf(app.getPackageManager()).installPackage(youTube);

		// no pre-roll for this app id: a tap plays the video
		VideosDetail detail = openDetail("2004");
		// Video 2004 has no pre-roll, so the tap opens the player directly.
		detail.findViewById(R.id.media_image).performClick();
		YouTube player = openNext(detail, YouTube.class);
		idle();
		// The cued id is the text of the first child inside the first child of the content view.
		TextView cued = (TextView) ((ViewGroup) ((ViewGroup) player.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("yt-diary", cued.getText().toString());
		waitFor(() -> server.posted("plays").size() == 1);
		assertEquals("2004", server.posted("plays").get(0).get("guid"));

		VideosDetail backstage = openDetail("2005");
		backstage.findViewById(R.id.media_image).performClick();
		// The second player is started only after its lookup, so the test waits for the intent
		// first.
		waitFor(() -> shadowOf(backstage).peekNextStartedActivity() != null);
		BrightCove brightCove = openNext(backstage, BrightCove.class);
		VideoView video = (VideoView) brightCove.findViewById(R.id.video_view);
		waitFor(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
		// The path is the server base plus brightcove/media/2001.mp4, matching the id sent in the
		// lookup.
		assertEquals(server.base() + "brightcove/media/2001.mp4", shadowOf(video).getVideoPath());
		assertEquals("2001", server.posted("brightcove_lookups").get(0).get("video_id"));
	}

	@Test
	public void theLiveStreamsOpenTheirChannels() throws Exception {
		saveStubConfig();
		Livestream livestream = open(Livestream.class, launcherIntent("LivestreamViewController"));
		// Livestream finishes itself after starting WebActivity with the channel URL.
		waitFor(() -> livestream.isFinishing());
		Intent channel = shadowOf(livestream).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("http://mobile.livestream.com/stubchannel", channel.getStringExtra(IntentExtras.get("url")));

		PackageInfo ustreamApp = new PackageInfo();
		ustreamApp.packageName = "tv.ustream.ustream";
		// The installed package lets the Ustream screen open and list its streams.
		shadowOf(app.getPackageManager()).installPackage(ustreamApp);
		Ustream ustream = open(Ustream.class, launcherIntent("UstreamViewController"));
		ExpandableListView list = ustream.getExpandableListView();
		// live: Rehearsal stream; archive: Last night's show
		waitFor(() -> list.getCount() == 4);
		// Four rows, two headers each followed by one stream, put the archived recording at
		// position 3; it opens as ACTION_VIEW on its URL.
		list.performItemClick(null, 3, 3);
		Intent archive = shadowOf(ustream).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, archive.getAction());
		assertEquals("http://www.ustream.tv/mobile/view/recorded/1002", archive.getDataString());
	}

	/** The detail as the videos list opens it for a row. */
	private VideosDetail openDetail(String guid) throws Exception {
		// Only the guid extra is set before opening the detail.
		Intent intent = new Intent(app, VideosDetail.class);
		intent.putExtra(IntentExtras.get("guid"), guid);
		VideosDetail detail = open(VideosDetail.class, intent);
		waitFor(() -> detail.findViewById(R.id.title_wrapper).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static boolean shows(ListView list) {
		// false while the list, its adapter, or its rows are still missing.
		return list != null && list.getAdapter() != null && !list.getAdapter().isEmpty();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Every adapter item is cast to DataRow, so an item of any other type would throw.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((DataRow) list.getAdapter().getItem(i)).getValue(R.string.K_TITLE));
		return titles;
	}
}
