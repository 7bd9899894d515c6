// Stand-in for the RevMob SDK (com.revmob): the session that start opens for the app id, from
// which banners are made.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.Banner;

public class RevMob {

	private final String appId;

	private RevMob(String appId) {
		this.appId = appId;
	}

	public static RevMob start(Activity activity, String appId) {
		return new RevMob(appId);
	}

	/** A banner that starts loading at once. */
	public Banner createBanner(Activity activity) {
		return new Banner(activity, appId);
	}
}
