/*
 * Wraps an AdMarvel banner as an IAdNetwork. The constructor reads site and partner IDs from the
 * ad data's "parameters" child and places the view in the shared ad container. The listener sends
 * success and failure to the base class, which shows the container, retries or hides it.
 */
package net.lordarel.adnetwork;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;

import java.util.HashMap;
import java.util.Map;

import net.lordarel.models.DataRow;

class AdMarvel extends AdNetworkAbstract {
	
	static final String TAG = AdMarvel.class.getName();
	
	private String siteId;
	private String partnerId;
	private Activity activity;
	
	private AdMarvelView adView;
	
	/**
	 * Any exception while reading parameters or building the view is logged and swallowed, so the
	 * object is still created and adView may be null.
	 */
	AdMarvel(Activity activity, DataRow adData) {
		
		super(activity);
		
		this.activity = activity;
		
		 try {
			 
			 final DataRow params = adData.getChild("parameters");
				
			 siteId = params.getValue("siteID");
             partnerId = params.getValue("partnerID");
             						
			 adView = new AdMarvelView(activity);
	         adView.setEnableClickRedirect(true);
	         adView.setDisableAnimation(false);
	         adView.setEnableAutoScaling(true);
			
			final RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adContainer.addView(adView, clp);
			
			adView.setListener (adMarvelViewListener);
			
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor passes it to setListener.
	 */
	private AdMarvelView.AdMarvelViewListener adMarvelViewListener = new AdMarvelView.AdMarvelViewListener() {

		@Override
		public void onFailedToReceiveAd(AdMarvelView adView, int strategyId,
				AdMarvelUtils.ErrorReason errorReason) {
			adFailed();
		}

		@Override
		public void onReceiveAd(AdMarvelView adView) {
			adReceived();
		}

		@Override
		public void onClickAd(AdMarvelView adView, String Url){
			
		}

		@Override
		public void onExpand() {

		}

		@Override
		public void onClose() {

		}

		@Override
		public void onRequestAd(AdMarvelView view) {
			
		}
	};
	
	@Override
	public void destroy(){
		
		// Nulling adView turns later requestAd calls into no-ops; the base class then clears the
		// container after a one-second delay.
		if (adView != null) {
			adView.removeAllViews();
			adView = null;
		}
		
		super.destroy();
	}

	@Override
	public void requestAd() {
		// The attempt is counted only while the view exists, so a failed construction or an
		// earlier destroy makes this do nothing.
		if (adView != null) {
			super.requestAd();
			
			Map<String, Object> targetParams = new HashMap<String, Object>();
			
			adView.requestNewAd(targetParams, partnerId, siteId, activity);
		}
    }
	
}
