/*
 * Runs only the base constructor, which styles the shared container. pause, resume and requestAd
 * do nothing, so no ad is requested or retried.
 */
package net.lordarel.adnetwork;

import android.app.Activity;

import net.lordarel.models.DataRow;

class SmartAds extends AdNetworkAbstract {
	
	static final String TAG = SmartAds.class.getName();
	
	SmartAds(Activity activity, DataRow adData) {
		super(activity);
	}

	@Override
	public void pause() {
		// does nothing
	}

	@Override
	public void resume() {
		// does nothing
	}

	@Override
	public void requestAd() {
		// does nothing
    }
}
