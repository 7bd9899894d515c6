package net.lordarel.adnetwork;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;

import net.lordarel.config.ThemeManager;
import net.lordarel.helpers.Strings;

/**
 * Shared base: finds the ad container, counts load attempts, and shows or hides the container on
 * the handler's thread.
 */
abstract class AdNetworkAbstract implements IAdNetwork {
	
	static final String TAG_ABS_AD = AdNetworkAbstract.class.getName();
	
	private static final int MAX_ATTEMPTS = 3;

	Handler handler;
	
	private int attempts;
	
	RelativeLayout adContainer;
	
	{
		// The count starts at 1 and each requestAd adds one. The first load makes it 2 and the two
		// retries make it 3 and 4. The next failure sees 4 > MAX_ATTEMPTS (3) and hides the
		// container, so there are three loads in all.
		this.attempts = 1;
		// The no-arg Handler binds to the constructing thread's Looper, so build instances on the
		// UI thread.
		this.handler = new Handler();
	}
	
	AdNetworkAbstract(Activity activity){
		// The result is used without a null check, so callers must ensure the layout holds
		// R.id.ad_container.
		adContainer = (RelativeLayout) activity.findViewById(R.id.ad_container);
		adContainer.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
	}
	
	public void pause() {
		// does nothing
	}

	public void resume() {
		// does nothing
	}
	
	@Override
	public void requestAd() {
		Log.i(AdNetworkAbstract.TAG_ABS_AD, Strings.build(new String[]{ "requestAd() being executed for class", "->", getConcreteClass()}));
		
		// Subclasses call this once per load, and the retry limit in adFailed depends on it.
		attempts++;
	}

	@Override
	public void adReceived() {
		
		/**
		 * This is to be executed by the handler on its thread
		 */
		Runnable runnable = new Runnable(){
		    @Override
		    public void run() {
		    	
				Log.i(TAG_ABS_AD, Strings.build(new String[]{ "Ad Received for class ", getConcreteClass()}));
				
				if(adContainer != null)
					adContainer.setVisibility(View.VISIBLE);
		    }
		};
		
		/**
		 * This will execute the runnable on the handler's thread
		 */
		handler.post(runnable);
	}

	@Override
	public void adFailed() {
		
		Log.e(TAG_ABS_AD, Strings.build(new String[]{ "Ad Failed for class ", getConcreteClass()}));
		
		if(attempts <= MAX_ATTEMPTS){
			requestAd();
		}else{
			/**
			 * This is to be executed by the handler on its thread
			 */
			Runnable runnable = new Runnable(){
			    @Override
			    public void run() {
			    	
					Log.i(TAG_ABS_AD, Strings.build(new String[]{ "Ad Failed for class ", getConcreteClass()}));
					
					if(adContainer != null)
						adContainer.setVisibility(View.GONE);
			    }
			};
			
			/**
			 * This will execute the runnable on the handler's thread
			 */
			handler.post(runnable);
		}
	}
	
	public void destroy() {
		
		/**
		 * Clear the container after a short delay
		 */
		handler.postDelayed(new Runnable(){
		    @Override
		    public void run() {
		    	
		    	if(adContainer != null){
		    		adContainer.removeAllViews();
		        	adContainer = null;
		    	}
		    }
		}, 1000);
	}
	
	String getConcreteClass(){
		return this.getClass().getSimpleName();
	}
	
}
