/*
 * Activity that sells one in-app product configured for the launching url. It shows the product's
 * description and a buy button labelled with its price. A BillingService talks to the store, and
 * an InAppPurchaseObserver registered with ResponseHandler receives the replies. On the first run
 * it restores earlier transactions and keeps the content hidden until three seconds after the
 * restore response. A completed purchase unlocks the item through ContentManager. Any purchase
 * state change runs the url's launch action and then finishes the activity.
 */
package net.lordarel.billing;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;

import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;

public class InAppPurchase extends AbstractActivityII {

	public static final String TAG = InAppPurchase.class.getName();

	private String moroUrl;


	private ContentManager lockedMan;

	private BillingService mBillingService;

	private InAppPurchaseObserver inAppPurchaseObserver;

	private ScrollView scrollView;

	private String productId;

	/**
	 * Billing item type used for the support check; becomes "subs" when the configured term is
	 * "1".
	 */
	private String type = "inapp";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(extras == null)
			error();
		else {
			// init billing objects
			inAppPurchaseObserver = new InAppPurchaseObserver(handler);

			// Initialize the Billing service.
			mBillingService = new BillingService();
			mBillingService.setContext(this);
			// The observer is registered here and again in onStart, and onStop unregisters it.
			ResponseHandler.register(inAppPurchaseObserver);

			setContentView(R.layout.inapp_purchase);
			ViewBuilder.windowBackground(findViewById(R.id.window_container));

			super.initBackground();


			lockedMan = ContentManager.newInstance();

			// retrieve context data
			moroUrl = extras.getString(IntentExtras.get("url"));


			// look up the in-app product configured for this url
			DataRow inApp = confMan.getData(R.string.K_IA_PURCHASE_ANDROID).getChild(moroUrl);

			// obtain product code, desc and price
			productId = inApp.getValue(R.string.K_PRODUCT);
			String desc = inApp.getValue(R.string.K_DESCRIPTION);

			String price = inApp.getValue(R.string.K_PRICE);

			// subscription term
			String term = inApp.getValue(R.string.K_TERM);

			if("1".equals(term)) {
				type = "subs";
			}

			// Check if billing is supported.
			if(!mBillingService.checkBillingSupported(type))
				error();
			
			// Label is the buy string, followed by the price between spaces when one is
			// configured. For example, a price of "1.99" gives the buy text, then " 1.99 ".
			StringBuffer buyButtonBuffer = new StringBuffer(getString(R.string.buy));
			if(!Utils.isEmpty(price)) {
				buyButtonBuffer.append(" ")
				.append(price)
				.append(" ");
			}

				
			// configure action bar
			configActionBar();

			// semi-transparent scrollview over a background image
			scrollView = (ScrollView) findViewById(R.id.scrollview);
			if(super.hasBackgroundImage())
				scrollView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());

			TextView tv = (TextView) findViewById(R.id.summary);
			ViewBuilder.bodyText(tv, desc);
			tv.setTextSize(14);
			
			MoroButton buyBut = (MoroButton) findViewById(R.id.buy);
			ViewBuilder.button(buyBut, buyButtonBuffer.toString(), buyAction);

			// Restores past transactions only until the flag is stored. The content stays hidden
			// until the restore response arrives, so the screen is not shown before ownership is
			// known.
			boolean init = prefMan.getBoolean("iapRestoreTransactions", false);
			if(!init) {
				this.mBillingService.restoreTransactions();
				scrollView.setVisibility(View.GONE);
			}
		}
	}

	private void error() {

		MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		
		this.finish();
	}

	private class InAppPurchaseObserver extends PurchaseObserver {


		public InAppPurchaseObserver(Handler handler) {
			super(InAppPurchase.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload) {
			// Only PURCHASED unlocks the item. The purchase time is passed so ContentManager can
			// record it.
			if(purchaseState == Consts.PurchaseState.PURCHASED) {
				MoroToast.makeText(R.string.thank_you, Toast.LENGTH_LONG);
				lockedMan.unlockInApp(itemId, purchaseTime);
			}

			// Every state change, purchased or not, leaves this screen through finishActivity,
			// posted to the activity's handler.
			handler.post(finishActivity);

		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// The flag is saved whatever responseCode says, so the restore runs only once per
			// installation of the preference.
			prefMan.setBoolean("iapRestoreTransactions", true);
			
			// display scrollview a bit later :(
			handler.postDelayed(display, 3000);
		}
	};

	private Runnable display = new Runnable() {


		@Override
		public void run() {
			scrollView.setVisibility(View.VISIBLE);

		}
	};

	private Runnable buyAction = new Runnable() {

		@Override
		public void run() {
			// Asks the billing service to start a purchase of the configured productId; a false
			// return shows an error toast.
			if(!mBillingService.requestPurchase(productId, null, "inapp"))
				MoroToast.makeText(R.string.error, Toast.LENGTH_LONG);	
		}
	};

	private Runnable finishActivity = new Runnable() {

		@Override
		public void run() {
			// Runs the launch action for the original url, the action the purchase was meant to
			// unlock, before closing this screen.
			new LaunchActionHelper(InAppPurchase.this, moroUrl, "", title).run();
			finish();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(inAppPurchaseObserver);

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Unregistering while stopped keeps billing callbacks from reaching this activity when it
		// is not visible.
		ResponseHandler.unregister(inAppPurchaseObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();


	}


	@Override
	protected String getBackgroundImageUrl() {
		// The background image comes from the theme entry under K_MORE_BG.
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
}
