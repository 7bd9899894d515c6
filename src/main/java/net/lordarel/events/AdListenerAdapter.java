/*
 * Declared abstract though both methods here have bodies, so it is instantiated only through a
 * subclass.
 */
package net.lordarel.events;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/**
 * An {@link AdListener} that ignores everything, for overriding only what is needed.
 */
public abstract class AdListenerAdapter implements AdListener {

	public void onReceiveAd(Ad ad) {
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}
}
