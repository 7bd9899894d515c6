/*
 * Runs a pre-roll video ad through AdView the way a screen does. setUp points the JVM's HTTP proxy
 * at the test server so AdManager's requests reach it, and tearDown clears the proxy again for
 * later tests. The test first checks the listener calls, the ad request's parameters and the
 * cached video file. It then drives playback by advancing the main looper's clock and waits for
 * all the tracking events.
 */
package com.misavo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavo.library.controller.AdManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.lordarel.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The pre-roll video ad as VideosDetail runs it: an AdView over the window, initAd with the
 * publisher's parameters, startAd once the ad is ready. AdManager's literal ad server is the stub
 * server, reached through the JVM's proxy settings.
 */
public class PreRollAdTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		// System properties hold strings, so the port is converted.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void preRollIsFetchedCachedAndPlayedToTheEnd() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout windowContainer = new RelativeLayout(activity);
		activity.setContentView(windowContainer);
		// Records callbacks in order, so the assertions can compare whole sequences.
		final List<String> told = new ArrayList<String>();
		AdListener listener = new AdListener() {
			public void initComplete() { told.add("initComplete"); }
			public void initError() { told.add("initError"); }
			public void adStart() { told.add("adStart"); }
			public void adEnd() { told.add("adEnd"); }
			public void clickThroughOpen() { told.add("clickThroughOpen"); }
		};

		// VideosDetail.initAdView
		AdView adView = new AdView(activity);
		windowContainer.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("LR_PUBLISHER_ID", "1331");
		parameters.put("LR_SCHEMA", "vast2");
		parameters.put("LR_FORMAT", "video/mp4");
		parameters.put("LR_ADMAP", "in::0");
		parameters.put("LR_LAYOUT_SKIN_MESSAGE", "Your video starts in {COUNTDOWN} s");
		adView.setParameters(parameters);
		adView.setListener(listener);
		adView.setDebug(true);
		adView.initAd();

		// initAd completes asynchronously. The wait ends on the first callback, whether
		// initComplete or initError.
		waitFor(() -> !told.isEmpty());
		// Requiring exactly initComplete makes an initError fail here.
		assertEquals(Arrays.asList("initComplete"), told);
		Map<String, Object> request = server.posted("ad_requests").get(0);
		assertEquals("1331", request.get("LR_PUBLISHER_ID"));
		assertEquals("in::0", request.get("LR_ADMAP"));
		// Not on wifi: the lowest mp4 bitrate, stored in the video cache.
		File video = new File(AdManager.getInstance().getCachedVideoPath());
		// The name carries the ad id that the tracking events report, 1331-preroll, along with the
		// chosen rendition.
		assertEquals("misavo_video_1331-preroll_300.mp4", video.getName());
		assertTrue(video.length() > 1000);
		// Ready, but kept hidden until startAd.
		assertEquals(View.GONE, adView.getVisibility());

		// The tap on the video, once waitForAd sees initComplete.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		adView.startAd();
		// 2600 ms into the 5000 ms video, the countdown reads 2 or 3 seconds depending on
		// rounding, so the pattern below accepts both.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(Arrays.asList("initComplete", "adStart"), told);
		// Child 1 is the countdown text, the skin message with {COUNTDOWN} replaced.
		assertTrue(((android.widget.TextView) adView.getChildAt(1)).getText().toString().matches("Your video starts in [23] s"));

		// Another 3000 ms brings the clock to 5600 ms, past the 5000 ms end, so adEnd fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(Arrays.asList("initComplete", "adStart", "adEnd"), told);
		// Tracking posts are sent asynchronously, so the test waits for all five.
		waitFor(() -> server.posted("ad_events").size() == 5);
		// A set ignores order. With five posts and five distinct names, each event was sent
		// exactly once.
		TreeSet<Object> events = new TreeSet<Object>();
		for (Map<String, Object> event : server.posted("ad_events")) {
			assertEquals("1331-preroll", event.get("ad"));
			events.add(event.get("event"));
		}
		assertEquals(new TreeSet<Object>(Arrays.asList("impression", "firstQuartile", "midpoint", "thirdQuartile", "complete")), events);
	}
}
