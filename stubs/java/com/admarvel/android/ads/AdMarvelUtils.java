// Stand-in for the AdMarvel SDK (com.admarvel.android.ads): why an ad request failed.
package com.admarvel.android.ads;

public class AdMarvelUtils {

	public enum ErrorReason {
		/** The request names no site id or no partner id. */
		SITE_ID_OR_PARTNER_ID_NOT_PRESENT
	}
}
