// Stand-in for the RevMob SDK (com.revmob.ads): what an ad tells the app.
package com.revmob.ads;

public interface RevMobAdsListener {

	void onRevMobAdReceived();

	void onRevMobAdNotReceived(String message);

	void onRevMobAdDismiss();

	void onRevMobAdClicked();
}
