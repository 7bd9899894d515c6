/*
 * Reads site and zone numbers from the ad data's "parameters" child and makes the shared ad
 * container visible. requestAd only counts an attempt in the base class and loads nothing.
 */
package net.lordarel.adnetwork;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

class MOcean extends AdNetworkAbstract {
	
	static final String TAG = MOcean.class.getName();
	
	private int adSite;
	private int adZone;
	
	MOcean(Activity activity, DataRow adData) {
		
		super(activity);
		
		 // A missing child or bad value is logged and swallowed, so the object is still built. Any
		 // field not yet read stays 0, and the container is not made visible.
		 try {
				
			final DataRow params = adData.getChild("parameters");
			adSite = params.getInt("siteID");
	        adZone = params.getInt("zone");
	        
	        @SuppressWarnings("unused")
			final RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        
	        Utils.getDeviceWidth();
	        
	        adContainer.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	
	@Override
	public void destroy(){
		
		super.destroy();
	}

	@Override
	public void requestAd() {
		super.requestAd();
    }
	
}
