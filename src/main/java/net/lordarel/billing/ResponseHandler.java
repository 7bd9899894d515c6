/*
 * Keeps one static slot for the current PurchaseObserver and forwards each billing result to its
 * post method, dropping the result when the slot is empty. All methods synchronize on the class,
 * so a register or unregister cannot interleave with a forward.
 */
package net.lordarel.billing;

/**
 * Hands the billing answers to the observer of the screen in front; answers that come while no
 * screen is registered are dropped.
 */
public class ResponseHandler {

	private static PurchaseObserver purchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// A later register replaces the earlier observer, and the earlier one gets no notice.
		purchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Compares identity, so a screen torn down after another has registered does not clear the
		// newer observer.
		if (purchaseObserver == observer)
			purchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		// The null test and the call share the class lock, so the slot cannot empty between them.
		if (purchaseObserver != null)
			purchaseObserver.postBillingSupported(supported);
	}

	static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload) {
		if (purchaseObserver != null)
			purchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (purchaseObserver != null)
			purchaseObserver.postRequestPurchaseResponse(request, responseCode);
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (purchaseObserver != null)
			purchaseObserver.postRestoreTransactionsResponse(request, responseCode);
	}
}
