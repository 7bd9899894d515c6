// Stand-in for the ADTECH mobile SDK (com.adtech.mobilesdk): what a banner view tells the app.
package com.adtech.mobilesdk.view;

import android.view.ViewGroup;

public interface AdtechBannerViewCallback {

	void onAdSuccess();

	void onAdFailure();

	void onAdDefault();

	void onAdLeave();

	void onAdResize(ViewGroup.LayoutParams layoutParams);

	void onAdResume();

	void onAdSuspend();
}
