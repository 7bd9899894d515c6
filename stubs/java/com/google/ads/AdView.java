// Stand-in for the AdMob SDK (com.google.ads): a plain banner of the requested size. Nothing is
// fetched; loadAd fills the banner and tells the listener it was received, or that the request
// failed when the view has no ad unit id. The listener is told on the main thread after loadAd
// returns, as the SDK does.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

	private final AdSize adSize;
	private final String adUnitId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The request is ignored here; in the SDK it carries the targeting, such as keywords and test
	 * devices, sent with the ad call.
	 */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			public void run() {
				AdListener listener = adListener;
				if (adUnitId == null || adUnitId.length() == 0) {
					if (listener != null)
						listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
					return;
				}
				float density = getResources().getDisplayMetrics().density;
				setMinimumWidth((int) (adSize.getWidth() * density));
				setMinimumHeight((int) (adSize.getHeight() * density));
				setBackgroundColor(Color.DKGRAY);
				if (listener != null)
					listener.onReceiveAd(AdView.this);
			}
		});
	}
}
