/*
 * Wraps a RevMob banner as an IAdNetwork. The constructor starts the SDK with the app ID from the
 * "parameters" child, creates a banner and adds it to the shared container, and the listener
 * passes results to adReceived and adFailed. Unlike the base class, adFailed here does no retry:
 * the first failure hides the container.
 */
package net.lordarel.adnetwork;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.revmob.ads.RevMobAdsListener;
import com.revmob.ads.banner.Banner;

import net.lordarel.helpers.Strings;
import net.lordarel.models.DataRow;

class RevMob extends AdNetworkAbstract {
	
	static final String TAG = RevMob.class.getName();
	
	private String revmobAppId;
	
	private com.revmob.RevMob revMob;
	private Banner revmobView;
	
	RevMob(Activity activity, DataRow adData) {
		
		super(activity);
		
		final DataRow params = adData.getChild("parameters");
		revmobAppId = params.getValue("appID");
		
		revMob = com.revmob.RevMob.start(activity, revmobAppId);
		revmobView = revMob.createBanner(activity);
		
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adContainer.addView(revmobView, lp);
		
		revmobView.setAdsListener(revmobListener);
	}
	
	/**
	 * Set by field initialization before the constructor body, so setAdsListener receives it
	 * non-null.
	 */
	private RevMobAdsListener revmobListener = new RevMobAdsListener() {
		
		@Override
		public void onRevMobAdReceived() {
			Log.i(TAG, "RevMob onAdReceived");
			adReceived();
		}

		@Override
		public void onRevMobAdNotReceived(String message) {
			Log.i(TAG, "RevMob onAdNotReceived");
			adFailed();
		}

		@Override
		public void onRevMobAdDismiss() {
			
		}

		@Override
		public void onRevMobAdClicked() {
			
		}
		
	};
	
	/**
	 * Posted to the handler so the visibility change runs on the thread that created the handler.
	 * attempts and MAX_ATTEMPTS are not consulted here.
	 */
	public void adFailed() {
		
		/**
		 * This is to be executed by the handler on its thread
		 */
		Runnable runnable = new Runnable(){
		    @Override
		    public void run() {
		    	
		    	Log.i(TAG, Strings.build(new String[]{ "Ad Failed for class ", getConcreteClass()}));
				
				if(adContainer != null)
					adContainer.setVisibility(View.GONE);
				
		    }
		};
		
		/**
		 * This will execute the runnable on the handler's thread
		 */
		handler.post(runnable);
	}
	
	@Override
	public void destroy(){
		
		// Removes the banner's child views, then drops both SDK references before the base class
		// clears the container a second later.
		revmobView.removeAllViews();
		revmobView = null;
		revMob = null;
		
		super.destroy();
	}
	
}
