/*
 * Base class that a screen extends to receive billing results. ResponseHandler calls the
 * package-private post methods from whatever thread delivers a result. Each post method wraps the
 * matching abstract callback in a Runnable and posts it to the handler given at construction.
 * Subclasses only implement the four on-methods and never deal with threads themselves.
 */
package net.lordarel.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * A screen's listener for billing answers, registered with ResponseHandler. The answers are posted
 * to the screen's handler, so they run on its thread.
 */
public abstract class PurchaseObserver {

	/**
	 * Must not be null, because every post method calls post on it; it is set once and never
	 * replaced.
	 */
	private final Handler handler;

	/**
	 * @param activity the screen that asks; the store's own pages would open over it
	 * @param handler where the answers run
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported) {
		// The arguments are final so the Runnable can read them later. The callback runs when the
		// handler's looper reaches it, which is after this method has returned.
		handler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final long purchaseTime, final String developerPayload) {
		// Same pattern as postBillingSupported, carrying all four purchase values unchanged to the
		// callback.
		handler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
		handler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
