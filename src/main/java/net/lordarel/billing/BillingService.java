/*
 * Wraps the store's billing calls and is not bound: onBind returns null. Purchases and restores
 * are posted to a main-thread handler. Each runnable reports to ResponseHandler in a fixed order:
 * a purchase sends its response code and then the purchase state. A restore sends every owned
 * product first and its response code last.
 */
package net.lordarel.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.util.Map;

/**
 * Sends the billing requests of a screen to the store and hands its answers to ResponseHandler.
 * The answers come after the request returns, on the main thread.
 */
public class BillingService extends Service {
	public static final String TAG = BillingService.class.getName();

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Made by a screen rather than started, the service works with that screen's context.
	 */
	public void setContext(Context context) {
		// attachBaseContext accepts a base context only once, so setContext must be called once
		// per instance.
		attachBaseContext(context);
	}

	/**
	 * @param type "inapp" or "subs"
	 */
	public boolean checkBillingSupported(String type) {
		boolean supported = MarketBillingService.isBillingSupported(type);
		// The answer goes to ResponseHandler as well as back to the caller.
		ResponseHandler.checkBillingSupportedResponse(supported);
		return supported;
	}

	/**
	 * Asks the store to sell the product; the answer comes to the registered observer.
	 * 
	 * @return false when the request cannot be sent
	 */
	public boolean requestPurchase(String productId, String developerPayload, String type) {
		// A null product id or an unsupported type fails at once, and nothing reaches
		// ResponseHandler.
		if (productId == null || !MarketBillingService.isBillingSupported(type))
			return false;
		handler.post(new RequestPurchase(productId, developerPayload));
		return true;
	}

	/**
	 * Asks the store for the products bought earlier; each comes as a purchase state change.
	 */
	public boolean restoreTransactions() {
		handler.post(new RestoreTransactions());
		return true;
	}

	public class RequestPurchase implements Runnable {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		public void run() {
			// A null purchase time is reported as a cancel by the user; otherwise RESULT_OK is
			// sent before the PURCHASED state with that time.
			Long purchaseTime = MarketBillingService.requestPurchase(mProductId);
			if (purchaseTime == null) {
				ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_USER_CANCELED);
			} else {
				ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_OK);
				ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, mProductId, purchaseTime, mDeveloperPayload);
			}
		}
	}

	public class RestoreTransactions implements Runnable {
		public void run() {
			for (Map.Entry<String, Long> owned : MarketBillingService.restoreTransactions().entrySet())
				ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, owned.getKey(), owned.getValue(), null);
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_OK);
		}
	}
}
