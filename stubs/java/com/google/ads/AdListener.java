// Stand-in for the AdMob SDK (com.google.ads): told whether a banner request was filled.
package com.google.ads;

public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
