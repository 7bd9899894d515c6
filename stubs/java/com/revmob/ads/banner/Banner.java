// Stand-in for the RevMob SDK (com.revmob.ads.banner): a plain banner view. Nothing is fetched; it
// loads as soon as it is made and tells the listener set by then, on the main thread, that the ad
// was received, or not received when the session has no app id.
package com.revmob.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.revmob.ads.RevMobAdsListener;

public class Banner extends RelativeLayout {

	private RevMobAdsListener listener;

	public Banner(Activity activity, final String appId) {
		super(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (appId == null || appId.length() == 0) {
					if (listener != null)
						listener.onRevMobAdNotReceived("No app id");
					return;
				}
				float density = getResources().getDisplayMetrics().density;
				setMinimumWidth((int) (320 * density));
				setMinimumHeight((int) (50 * density));
				setBackgroundColor(Color.DKGRAY);
				if (listener != null)
					listener.onRevMobAdReceived();
			}
		});
	}

	public void setAdsListener(RevMobAdsListener listener) {
		this.listener = listener;
	}
}
