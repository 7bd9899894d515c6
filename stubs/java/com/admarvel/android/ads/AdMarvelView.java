// Stand-in for the AdMarvel SDK (com.admarvel.android.ads): a plain banner view. Nothing is
// fetched; requestNewAd tells the listener the request started, then that the ad was received, or
// that it failed when the partner id or site id is missing. The outcome is told on the main thread
// after requestNewAd returns, as the SDK does.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.Map;

public class AdMarvelView extends LinearLayout {

	public interface AdMarvelViewListener {
		void onReceiveAd(AdMarvelView adView);

		void onFailedToReceiveAd(AdMarvelView adView, int strategyId, AdMarvelUtils.ErrorReason errorReason);

		void onClickAd(AdMarvelView adView, String url);

		void onRequestAd(AdMarvelView adView);

		void onExpand();

		void onClose();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdMarvelViewListener listener;

	public AdMarvelView(Context context) {
		super(context);
	}

	// The plain banner has no click-through, animation or creative to scale: these settings change
	// nothing here.

	public void setEnableClickRedirect(boolean enableClickRedirect) {
	}

	public void setDisableAnimation(boolean disableAnimation) {
	}

	public void setEnableAutoScaling(boolean enableAutoScaling) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void requestNewAd(Map<String, Object> targetParams, final String partnerId, final String siteId,
			Activity activity) {
		// targetParams and activity are ignored here; the SDK sends the targeting parameters along
		// with the ad request.
		if (listener != null)
			listener.onRequestAd(this);
		handler.post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (partnerId == null || partnerId.length() == 0 || siteId == null || siteId.length() == 0) {
					listener.onFailedToReceiveAd(AdMarvelView.this, 0,
							AdMarvelUtils.ErrorReason.SITE_ID_OR_PARTNER_ID_NOT_PRESENT);
					return;
				}
				float density = getResources().getDisplayMetrics().density;
				setMinimumWidth((int) (320 * density));
				setMinimumHeight((int) (50 * density));
				setBackgroundColor(Color.DKGRAY);
				listener.onReceiveAd(AdMarvelView.this);
			}
		});
	}
}
