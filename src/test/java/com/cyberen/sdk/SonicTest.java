package com.cyberen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.SonicInternal;
import com.cyberen.sdk.core.internal.audio.SignalDetector;
import com.cyberen.sdk.core.internal.db.DatabaseHelper;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.activities.SonicAdActivity;
import com.cyberen.sdk.ui.activities.SonicContentWebViewActivity;
import com.cyberen.sdk.ui.ads.MraidView;
import com.cyberen.sdk.ui.internal.SonicUIInternal;
import com.cyberen.sdk.ui.internal.cache.SonicCache;
import com.cyberen.sdk.ui.views.SonicAdView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.Home;
import net.lordarel.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The Sonic SDK against the stub server: Home starts it through SonicHelper when the configuration
 * names a Sonic app, and a code is handed to the audio decoder's stand-in as if the microphone had
 * heard it, with Home in front or in the background.
 */
public class SonicTest extends AppTestBase {

	private static final String APP_GUID = "sonic-app-43249";

	private ActivityController<Home> host;

	@Before
	public void setUp() throws Exception {
		// The SDK keeps process-wide singletons; each test starts from a fresh app.
		for (Class<?> c : new Class<?>[] { SonicInternal.class, SonicUIInternal.class,
				DatabaseHelper.class, SonicCache.class }) {
			Field f = c.getDeclaredField("gInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);

		// the configuration names the app's Sonic id, so Home starts the SDK as it opens
		serveConfig("sonic_notify_app_id", APP_GUID);
		saveStubConfig();
		host = Robolectric.buildActivity(Home.class).setup();
		waitFor(() -> Sonic.get().getContent(101) != null);
	}

	@After
	public void tearDown() {
		host.pause().stop().destroy();
	}

	@Test
	public void initializeRegistersAndCachesTheConfiguredContent() throws Exception {
		List<Map<String, Object>> registrations = server.posted("sonic_registrations");
		assertEquals(1, registrations.size());
		String deviceId = Sonic.get().getDeviceId(host.get());
		assertEquals(APP_GUID + ":" + deviceId, registrations.get(0).get("appInstanceGuid"));
		assertTrue(SonicInternal.getInternal().isRegistered());

		SonicContent welcome = Sonic.get().getContent(101);
		assertEquals("URL_CONTENT", welcome.getTypeAlias());
		assertEquals("Welcome to the show", welcome.getField(SonicContent.FIELD_TITLE));
		assertNotNull(Sonic.get().getContent(102));
		assertNull("inactive content is not kept", Sonic.get().getContent(103));

		// The client caches the zipped page for offline use, unpacked.
		String url = welcome.getField(SonicContent.FIELD_URL);
		waitFor(() -> SonicCache.get().cacheFileExists(url));
		File archive = new File(SonicCache.get().getCacheArchivePath(SonicCache.get().getCacheFile(url, null)));
		assertTrue(new File(archive, "index.html").exists());

		// Nothing delivered yet: the navigator lists no content.
		assertTrue(Sonic.get().getAllActiveContent().isEmpty());
	}

	@Test
	public void heardCodeOpensItsContentAndReportsEvents() throws Exception {
		assertTrue(SignalDetector.hear(4242, 5));

		Activity activity = host.get();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SonicContentWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(101L, opened.getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0));

		SonicContentWebViewActivity page = Robolectric
				.buildActivity(SonicContentWebViewActivity.class, opened).create().start().resume().get();
		TextView title = page.findViewById(R.id.sonic_content_web_title);
		assertEquals("Welcome to the show", title.getText().toString());
		WebView web = page.findViewById(R.id.sonic_content_web_view);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Tonight's set list"));
		// the content's page may run a native action; an outside page it went on to may not
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, saveSeat("12A"));
		client.shouldOverrideUrlLoading(web, "https://example.org/");
		client.shouldOverrideUrlLoading(web, saveSeat("1A"));
		assertEquals("12A", page.getSharedPreferences(".sonic.web.storage", Context.MODE_PRIVATE).getString("seat", null));

		// The delivered content is now listed by the navigator.
		assertEquals(101L, Sonic.get().getAllActiveContent().get(0).getId());

		waitFor(() -> actions().contains("ACTIVATION_ENGAGED"));
		String accessKey = SonicInternal.getInternal().getAccessKey();
		for (Map<String, Object> event : server.posted("sonic_events")) {
			assertEquals(accessKey, event.get("accessKey"));
			if ("ACTIVATION_ENGAGED".equals(event.get("action"))) {
				assertEquals("4242", event.get("beaconCode"));
				assertEquals("101", event.get("contentId"));
				assertEquals("7", event.get("programId"));
			}
		}
		assertTrue(actions().contains("SIGNAL_HEARD"));
		assertEquals(1, server.posted("sonic_activations").size());
	}

	/** The page's call that stores the seat in the content's web storage. */
	private static String saveSeat(String seat) throws Exception {
		String json = "{\"key\":\"seat\",\"value\":\"" + seat + "\"}";
		return "cyberen://sonic/saveKeyAndValue?json=" + URLEncoder.encode(Base64.getEncoder().encodeToString(json.getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void codeHeardInTheBackgroundNotifiesAndOpensTheAd() throws Exception {
		Activity activity = host.get();
		host.pause();

		assertTrue("listens in the background", SignalDetector.hear(4343, 12));
		NotificationManager notifications = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent adIntent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SonicAdActivity.class.getName(), adIntent.getComponent().getClassName());
		assertEquals(102L, adIntent.getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0));

		// The receiver forwarded the delivery to the UI service.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertTrue(Sonic.get().getContent(102).isActivated());

		SonicAdActivity ad = Robolectric.buildActivity(SonicAdActivity.class, adIntent).setup().get();
		MraidView mraid = find(ad.getWindow().getDecorView(), MraidView.class);
		assertNotNull(mraid);
		waitFor(() -> shadowOf(mraid).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(mraid).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Tour sponsor"));
		assertTrue("the page gets the mraid bridge", page.contains("window.mraid="));
		assertFalse(actions().contains("ACTIVATION_ENGAGED"));
	}

	@Test
	public void anInlineAdShowsAgainAfterOneWasClosed() throws Exception {
		Activity activity = host.get();
		waitFor(() -> Sonic.get().getContent(102) != null);
		SonicAdView inline = new SonicAdView(activity);
		activity.addContentView(inline, new ViewGroup.LayoutParams(100, 100));
		inline.loadContent(activity, Sonic.get().getContent(102));
		MraidView first = find(inline, MraidView.class);
		// the user closes it, and later other inline content comes
		shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "mraid://close");
		assertEquals(View.GONE, inline.getVisibility());
		SonicContent next = new SonicContent();
		next.setId(104);
		next.setAlias("MRAID");
		next.setFieldsString(Sonic.get().getContent(102).getFieldString());
		inline.loadContent(activity, next);
		assertEquals(View.VISIBLE, inline.getVisibility());
		// the closed ad's event is sent and taken off the queue, and the new ad's page is in, before
		// the next test starts
		MraidView second = find(inline, MraidView.class);
		waitFor(() -> shadowOf(second).getLastLoadDataWithBaseURL() != null && storedEvents() == 0);
	}

	/** The events the SDK still holds to send. */
	private static long storedEvents() {
		try {
			return DatabaseHelper.get().getEventDao().countOf();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

		private List<Object> actions() {
		return server.posted("sonic_events").stream().map(e -> e.get("action")).collect(java.util.stream.Collectors.toList());
	}
}
