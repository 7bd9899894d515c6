/*
 * Walks the purchase flow for the product behind the map section. The map's launcher intent opens
 * the purchase list, and its only row starts the preview with the product id, term and url. The
 * preview's WebViewClient handles the buy link. MarketBillingService answers unpaid until
 * purchaseNext queues a sale, and the reset in tearDown keeps a queued sale from reaching another
 * test. Whether the section is unlocked is read both through ContentManager and through the target
 * of the launcher intent.
 */
package net.lordarel.app_43249;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.MarketBillingService;

import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.testing.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A section sold in the app (the map, in ia_purchase_android): its launcher button opens the
 * purchase list, whose row opens the preview; the preview's buy link asks the store, which
 * answers unpaid and the section stays locked; once the test has the store sell it, the same link
 * unlocks it and opens the section.
 */
public class InAppPurchaseTest extends AppTestBase {

	/**
	 * The map tab's controller name. launcherIntent resolves it to whichever screen the launcher
	 * would open.
	 */
	private static final String MAP = "MRStaticMapViewController";

	@After
	public void tearDown() {
		MarketBillingService.reset();
	}

	@Test
	public void aLockedSectionStaysLockedUntilPaid() throws Exception {
		saveStubConfig();
		// the map's launcher button on the home screen opens the purchase list, its row of the map the preview
		InAppPurchaseList purchases = open(InAppPurchaseList.class, launcherIntent(MAP));
		// The list fills asynchronously and must hold exactly one product.
		waitFor(() -> purchases.getListView().getAdapter().getCount() == 1);
		purchases.onItemClick(purchases.getListView(), null, 0, 0);
		Intent opened = shadowOf(purchases).getNextStartedActivity();
		String productId = opened.getStringExtra(IntentExtras.get("productId"));
		// isIapUnlocked checks the product id together with this term.
		String term = opened.getStringExtra(IntentExtras.get("term"));
		assertEquals("unlock_map", productId);
		InAppPurchasePreview preview = open(InAppPurchasePreview.class, opened);
		idle();
		// the first screen restores earlier purchases: there are none
		assertTrue(PreferenceManager.get().getBoolean("iapRestoreTransactions"));
		WebView page = find(preview.getWindow().getDecorView(), WebView.class);
		assertEquals(opened.getStringExtra(IntentExtras.get("url")), shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();

		// the page's buy link: the store answers that nothing was paid
		client.shouldOverrideUrlLoading(page, "moro://purchase");
		idle();
		assertFalse(ContentManager.newInstance().isIapUnlocked(productId, term));
		assertFalse(preview.isFinishing());
		assertNull(shadowOf(preview).getNextStartedActivity());
		// While the section is locked, the launcher still targets the purchase list.
		assertEquals(InAppPurchaseList.class.getName(), launcherIntent(MAP).getComponent().getClassName());

		// the store sells the next request for the product
		MarketBillingService.purchaseNext(productId);
		client.shouldOverrideUrlLoading(page, "moro://purchase");
		idle();
		assertTrue(ContentManager.newInstance().isIapUnlocked(productId, term));
		assertEquals(preview.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
		assertEquals(InteractiveMap.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity removes what it returns, so a second null proves a single start.
		assertNull("the section opens once", shadowOf(preview).getNextStartedActivity());
		assertTrue(preview.isFinishing());
		// the launcher button now opens the map
		assertEquals(InteractiveMap.class.getName(), launcherIntent(MAP).getComponent().getClassName());
	}
}
