// Stand-in for the store's billing service (the market app that takes in-app payments): the store
// is not rebuilt, so no one can pay here. Every purchase request is answered as cancelled by the
// user, and nothing is owned, unless a test's own call to purchaseNext(productId) makes the next
// request for that product answer paid. A paid product stays owned and comes back on a restore.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MarketBillingService {

	private static final Set<String> paidNext = new HashSet<String>();
	private static final Map<String, Long> owned = new LinkedHashMap<String, Long>();

	private MarketBillingService() {
	}

	/** In-app products and subscriptions are both sold. */
	public static boolean isBillingSupported(String type) {
		return "inapp".equals(type) || "subs".equals(type);
	}

	/**
	 * @return the purchase time when the product is now paid, or null when the buyer cancelled
	 */
	public static synchronized Long requestPurchase(String productId) {
		if (!paidNext.remove(productId))
			return null;
		Long time = System.currentTimeMillis();
		owned.put(productId, time);
		return time;
	}

	/** The products paid earlier, with their purchase times. */
	public static synchronized Map<String, Long> restoreTransactions() {
		return new LinkedHashMap<String, Long>(owned);
	}

	/** For a test only: the next purchase request for the product is paid. */
	public static synchronized void purchaseNext(String productId) {
		paidNext.add(productId);
	}

	/** For a test only: forgets what was set and paid. */
	public static synchronized void reset() {
		paidNext.clear();
		owned.clear();
	}
}
