/*
 * Wraps an AdTech banner as an IAdNetwork. The constructor reads network, subnetwork, alias and
 * domain from the ad data's "parameters" child, applies them to the view's AdConfiguration and
 * adds the view to the shared container. The callback turns success and default ads into
 * adReceived and failures into adFailed, so the base class shows, retries or hides the container.
 * requestAd loads through the view while it exists; destroy stops and drops the view before the
 * base class clears the container.
 */
package net.lordarel.adnetwork;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.configuration.AdConfiguration;
import com.adtech.mobilesdk.model.AdAnimation;
import com.adtech.mobilesdk.view.AdtechBannerView;
import com.adtech.mobilesdk.view.AdtechBannerViewCallback;

import net.lordarel.models.DataRow;

class AdTech extends AdNetworkAbstract {

	static final String TAG = AdTech.class.getName();
	
	private Integer networkId;
	private Integer subNetworkID;
	private String alias;
	private String domain;
	
	private AdtechBannerView adTechView;
	
	AdTech(Activity activity, DataRow adData) {
		
		super(activity);
		
		final DataRow params = adData.getChild("parameters");
		
		// Integer.parseInt throws on a missing or non-numeric value. The constructor has no catch,
		// so the exception reaches AdNetworkHelper.getAdNetwork, which returns null.
		networkId = Integer.parseInt(params.getValue("networkID"));
		subNetworkID = Integer.parseInt(params.getValue("subNetworkID"));
		alias = params.getValue("alias");
		domain = params.getValue("domain");
		
		adTechView = new AdtechBannerView(activity);
		
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		adTechView.setLayoutParams(new AbsListView.LayoutParams(lp));
		
		AdConfiguration configuration = adTechView.getAdConfiguration();
		configuration.setAlias(alias);
		configuration.setDomain(domain);
		configuration.setNetworkId(networkId);
		configuration.setSubnetworkId(subNetworkID);
		configuration.setAdAnimation(AdAnimation.TOP_TO_BOTTOM);
		configuration.setRefreshInterval(30);
		
		final RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adContainer.addView(adTechView, clp);
		
		adTechView.setViewCallback(callback);
		
	}
	
/**
 * Initialized before the constructor body runs, so setViewCallback receives a non-null callback.
 */
private AdtechBannerViewCallback callback = new AdtechBannerViewCallback() {
		
		@Override
		public void onAdSuccess() {
			Log.i(TAG, "AdTech onAdSuccess");
			adReceived();
		}
		
		@Override
		public void onAdFailure() {
			Log.i(TAG, "AdTech onAdFailure");
			adFailed();
		}

		// A default ad counts as received, so the container is shown instead of a retry being
		// started.
		@Override
		public void onAdDefault() {
			Log.i(TAG, "AdTech onAdDefault");
			adReceived();
		}

		@Override
		public void onAdLeave() {
			Log.i(TAG, "AdTech onAdLeave");
		}

		@Override
		public void onAdResize(ViewGroup.LayoutParams lp) {
			Log.i(TAG, "AdTech onAdDefault");
		}

		@Override
		public void onAdResume() {
			Log.i(TAG, "AdTech onAdResume");
		}

		@Override
		public void onAdSuspend() {
			Log.i(TAG, "AdTech onAdSuspend");
		}
		
	};
	
	@Override
    public void requestAd() {
    	// super.requestAd runs even when the view is null, so the attempt count that limits
    	// adFailed's retries still grows.
    	super.requestAd();
    	if(adTechView != null){
    		adTechView.load();
        }
    }
	
	@Override
	public void destroy(){
		
		adTechView.stop();
		adTechView = null;
		
		super.destroy();
	}
	
}
