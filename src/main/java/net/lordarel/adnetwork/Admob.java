/*
 * Wraps a Google AdMob banner as an IAdNetwork, using the provider-side identifier as the
 * publisher ID. MoroAdListener passes results to the base class's show, retry and hide logic.
 */
package net.lordarel.adnetwork;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import net.lordarel.events.AdListenerAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

class Admob extends AdNetworkAbstract {
	
	static final String TAG = Admob.class.getName();
	
	private AdView adView;
	private DummyAdListener dummyListener = new DummyAdListener();
	private MoroAdListener listener = new MoroAdListener();
	
	Admob(Activity activity, DataRow adData) {
		
		super(activity);
		
		String publisherId = adData.getValue(R.string.K_PROVIDER_SIDE_IDENTIFIER);
		// With no publisher ID no view is made, and requestAd and destroy skip their view work.
		if(!Utils.isEmpty(publisherId)) {
			adView = new AdView(activity, AdSize.BANNER, publisherId);
			adView.setAdListener(listener);
			
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adContainer.addView(adView, lp);
		}
	}
	
	private class DummyAdListener extends AdListenerAdapter {}
	
	private class MoroAdListener extends AdListenerAdapter {

		@Override
		public void onReceiveAd(Ad ad) {
			adReceived();
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			adFailed();
		}
		
	}
	
	@Override
	public void destroy(){
		if (adView != null) {
			// Swapping in DummyAdListener detaches MoroAdListener, so a late callback no longer
			// reaches adReceived or adFailed on this object.
			adView.setAdListener(dummyListener);
			adView = null;
		}
		
		super.destroy();
	}

	@Override
	public void requestAd() {
		// The attempt is counted before the null check. Starting from 1, the first request raises
		// attempts to 2. A failure at 2 or 3 requests again, and the failure seen at 4 exceeds
		// MAX_ATTEMPTS of 3 and hides the container.
		super.requestAd();
		
		if (adView != null) {
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
    }
	
}
