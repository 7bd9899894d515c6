/*
 * Shows a product's web preview and runs its purchase. onCreate reads the product from the intent
 * extras, sets up a BillingService with an observer, and the page gets its price by script once
 * loaded. Links in the page either trigger a billing command or open outside the app. A sale is
 * confirmed only through InAppPurchaseObserver: a PURCHASED state unlocks the item in
 * ContentManager, then finishActivity opens purchaseUrl and closes this screen.
 */
package net.lordarel.app_43249;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lordarel.billing.BillingService;
import net.lordarel.billing.Consts;
import net.lordarel.billing.PurchaseObserver;
import net.lordarel.billing.ResponseHandler;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractWebContainer;
import net.lordarel.helpers.App;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;

public class InAppPurchasePreview extends AbstractWebContainer {
	public static final String TAG = InAppPurchasePreview.class.getName();

	private InAppPurchaseObserver inAppPurchaseObserver;
	private BillingService mBillingService;
	private String productId;
	private String purchaseUrl;
	private String price;
	/**
	 * The billing item type, "subs" when term is "1" and "inapp" otherwise; passed unchanged to
	 * checkBillingSupported and requestPurchase.
	 */
	private String type = "inapp";
	private ContentManager lockedMan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (extras != null) {
			purchaseUrl = extras.getString(IntentExtras.get("purchaseUrl"));
			productId = extras.getString(IntentExtras.get("productId"));
			price = extras.getString(IntentExtras.get("price"));
			String term = extras.getString(IntentExtras.get("term"));
			if ("1".equals(term)) {
				type = "subs";
			}
		}

		// billing
		inAppPurchaseObserver = new InAppPurchaseObserver(handler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		// Registered here and again in onStart, and unregistered in onStop, so billing responses
		// reach the observer only while the activity is started.
		ResponseHandler.register(inAppPurchaseObserver);

		// check for service
		boolean isBillingSupported = mBillingService.checkBillingSupported(type);
		if (!isBillingSupported) {
			MoroToast.makeText(R.string.error, 0);
			finish();
		}

		lockedMan = ContentManager.newInstance();
		
	    // Restore runs on every creation until one restore response has arrived;
	    // onRestoreTransactionsResponse then sets this preference, whatever the response code.
	    boolean restored = prefMan.getBoolean("iapRestoreTransactions", false);
		if (!restored) {
			mBillingService.restoreTransactions();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(inAppPurchaseObserver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(inAppPurchaseObserver);
	}
	
	/* Handles JS commands. */
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String p_url) { // handle links
				if (p_url.contains("moro://")) {
					String[] allParams = Strings.explode(Strings.removeSpaces(p_url.substring(7)), "\\?");
					String[] paramArray = Strings.explode(allParams[0], "/");
					String command = paramArray[0];
					if (command.contains("purchase")) {
						handler.post(buyAction);
					} else if (command.contains("restore")) {
						MoroToast.makeText(getString(R.string.restore_purchase), 1, 215132);
						mBillingService.restoreTransactions();
					}
				} else { // standard url - open the browser
					Uri intentUri = Uri.parse(p_url);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// A URL containing ".mp4" gets an explicit video/mp4 type; other URLs carry
					// only the data URI.
					if (p_url.contains(".mp4")) {
						intent.setDataAndType(intentUri, "video/mp4");
					} else {
						intent.setData(intentUri);
					}
					startActivity(intent);
				}
	            // Always true, so the WebView never loads a link itself.
	            return true;
	        }

			@Override
			public void onPageFinished(WebView view, String _url) {
				// Calls the page's setPrice function with a string built from "$" and the price
				// extra; this runs after every page load.
				view.loadUrl("javascript:setPrice(\"" + Strings.build(new String[]{"$", price}) + "\");");
				handler.post(webViewReady);
			}

			};
	}
   
	@Override
	protected void loadWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(serviceUrl);
	}

	/* purchase */
	
	private Runnable buyAction = new Runnable() {
		public void run() {
			// A true result only means the request went out; the sale itself arrives later through
			// onPurchaseStateChange.
			boolean requestSuccess = mBillingService.requestPurchase(productId, null, type);
			if (!requestSuccess) {
				MoroToast.makeText(R.string.error, 1);
			}
		}
	};
	
    /* observer */
    
    private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super(InAppPurchasePreview.this, handler);
        }

		@Override
		public void onBillingSupported(boolean supported) {
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload) {
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				MoroToast.makeText(R.string.thank_you, 1);
				// Stores the item with its purchase time through ContentManager before the content
				// is opened.
				lockedMan.unlockInApp(itemId, purchaseTime);
				// directly open the action
				handler.post(finishActivity);
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			// the sale itself comes as the purchase state change
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			prefMan.setBoolean("iapRestoreTransactions", true);
		}
    }

    private Runnable finishActivity = new Runnable() {
    	public void run() {
            LaunchActionHelper action = new LaunchActionHelper(InAppPurchasePreview.this, purchaseUrl, "", title);
            action.run();
            finish();
    	}
    };
	
    
    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		App.set(InAppPurchasePreview.this);
	}
}
