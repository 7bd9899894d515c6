package net.lordarel.app_43249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Constructor;

import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.models.DataRow;
import net.lordarel.models.InAppPurchaseListModel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * A section sold in the app (the map, in ia_purchase_android): its preview's buy link asks the
 * store, which answers unpaid and the section stays locked; once the test has the store sell it,
 * the same link unlocks it and opens the section.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	private static final String LOCKED_SECTION = "moro://MRStaticMapViewController";

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		ConfigHelper.nullify();
		ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
	}

	@After
	public void tearDown() {
		MarketBillingService.reset();
	}

	@Test
	public void aLockedSectionStaysLockedUntilPaid() throws Exception {
		// the row of the purchase list, passed on as InAppPurchaseList.viewItem does
		DataRow row = new InAppPurchaseListModel(ConfigManager.get().getInAppPurchaseUrl()).getData().get(0);
		String productId = row.getValue(R.string.K_ANDROID_PRODUCT);
		assertEquals("unlock_map", productId);
		assertEquals(LOCKED_SECTION, row.getValue(R.string.K_URL));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppPurchasePreview.class);
		intent.putExtra(IntentExtras.get("url"), row.getValue(R.string.K_PREVIEW_URL));
		intent.putExtra(IntentExtras.get("purchaseUrl"), row.getValue(R.string.K_URL));
		intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("productId"), productId);
		intent.putExtra(IntentExtras.get("term"), row.getValue(R.string.K_TERM));
		intent.putExtra(IntentExtras.get("price"), row.getValue(R.string.K_PRICE));
		InAppPurchasePreview preview = Robolectric.buildActivity(InAppPurchasePreview.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the first screen restores earlier purchases: there are none
		assertTrue(PreferenceManager.get().getBoolean("iapRestoreTransactions"));
		WebView page = findWebView(preview.getWindow().getDecorView());
		assertEquals(row.getValue(R.string.K_PREVIEW_URL), shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();

		// the page's buy link: the store answers that nothing was paid
		client.shouldOverrideUrlLoading(page, "moro://purchase");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ContentManager.newInstance().isIapUnlocked(productId, row.getValue(R.string.K_TERM)));
		assertFalse(preview.isFinishing());
		assertNull(shadowOf(preview).getNextStartedActivity());
		new LaunchActionHelper(preview, LOCKED_SECTION, "Home").run();
		assertEquals("net.lordarel.app_43249.InAppPurchaseList", shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

		// the store sells the next request for the product
		MarketBillingService.purchaseNext(productId);
		client.shouldOverrideUrlLoading(page, "moro://purchase");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ContentManager.newInstance().isIapUnlocked(productId, row.getValue(R.string.K_TERM)));
		assertEquals(preview.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
		assertEquals(InteractiveMap.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());
		// the section now opens itself
		shadowOf(preview).clearNextStartedActivities();
		new LaunchActionHelper(preview, LOCKED_SECTION, "Home").run();
		assertEquals(InteractiveMap.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
