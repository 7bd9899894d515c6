package net.lordarel.app_43249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.models.DataRow;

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
 * A section sold in the app (the map, in ia_purchase_android): its launcher button opens the
 * purchase list, whose row opens the preview; the preview's buy link asks the store, which
 * answers unpaid and the section stays locked; once the test has the store sell it, the same link
 * unlocks it and opens the section.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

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
		// the map's launcher button on the home screen
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		List<DataRow> tabs = ConfigManager.get().getTabData();
		int tab = 0;
		while (!"MRStaticMapViewController".equals(tabs.get(tab).getValue(R.string.K_TAB_CONTROLLER)))
			tab++;
		new OnLauncherClickListener(home, tab).execute();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(InAppPurchaseList.class.getName(), opened.getComponent().getClassName());

		// the purchase list, and its row of the map
		InAppPurchaseList purchases = Robolectric.buildActivity(InAppPurchaseList.class, opened).setup().get();
		waitFor(() -> purchases.getListView().getAdapter().getCount() == 1);
		purchases.onItemClick(purchases.getListView(), null, 0, 0);
		opened = shadowOf(purchases).getNextStartedActivity();
		assertEquals(InAppPurchasePreview.class.getName(), opened.getComponent().getClassName());
		String productId = opened.getStringExtra(IntentExtras.get("productId"));
		String term = opened.getStringExtra(IntentExtras.get("term"));
		assertEquals("unlock_map", productId);
		InAppPurchasePreview preview = Robolectric.buildActivity(InAppPurchasePreview.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the first screen restores earlier purchases: there are none
		assertTrue(PreferenceManager.get().getBoolean("iapRestoreTransactions"));
		WebView page = findWebView(preview.getWindow().getDecorView());
		assertEquals(opened.getStringExtra(IntentExtras.get("url")), shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();

		// the page's buy link: the store answers that nothing was paid
		client.shouldOverrideUrlLoading(page, "moro://purchase");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ContentManager.newInstance().isIapUnlocked(productId, term));
		assertFalse(preview.isFinishing());
		assertNull(shadowOf(preview).getNextStartedActivity());
		new OnLauncherClickListener(home, tab).execute();
		assertEquals(InAppPurchaseList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the store sells the next request for the product
		MarketBillingService.purchaseNext(productId);
		client.shouldOverrideUrlLoading(page, "moro://purchase");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ContentManager.newInstance().isIapUnlocked(productId, term));
		assertEquals(preview.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
		assertEquals(InteractiveMap.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(preview.isFinishing());
		// the launcher button now opens the map
		new OnLauncherClickListener(home, tab).execute();
		assertEquals(InteractiveMap.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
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
