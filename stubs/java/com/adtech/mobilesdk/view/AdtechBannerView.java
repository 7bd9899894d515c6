// Stand-in for the ADTECH mobile SDK (com.adtech.mobilesdk): a plain banner view. Nothing is
// fetched; load shows the banner and tells the callback onAdSuccess, or onAdFailure when the
// configuration names no placement alias, on the main thread after load returns. A shown banner
// loads again every refresh interval until stop.
package com.adtech.mobilesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adtech.mobilesdk.configuration.AdConfiguration;

public class AdtechBannerView extends FrameLayout {

	private final AdConfiguration configuration = new AdConfiguration();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdtechBannerViewCallback callback;

	private final Runnable loader = new Runnable() {
		public void run() {
			String alias = configuration.getAlias();
			if (alias == null || alias.length() == 0) {
				if (callback != null)
					callback.onAdFailure();
				return;
			}
			float density = getResources().getDisplayMetrics().density;
			setMinimumHeight((int) (50 * density));
			setBackgroundColor(Color.DKGRAY);
			if (callback != null)
				callback.onAdSuccess();
			if (configuration.getRefreshInterval() > 0)
				handler.postDelayed(this, configuration.getRefreshInterval() * 1000L);
		}
	};

	public AdtechBannerView(Context context) {
		super(context);
	}

	public AdConfiguration getAdConfiguration() {
		return configuration;
	}

	public void setViewCallback(AdtechBannerViewCallback callback) {
		this.callback = callback;
	}

	public void load() {
		handler.removeCallbacks(loader);
		handler.post(loader);
	}

	public void stop() {
		handler.removeCallbacks(loader);
	}
}
