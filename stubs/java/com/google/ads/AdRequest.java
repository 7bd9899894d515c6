// Stand-in for the AdMob SDK (com.google.ads): one banner request, and why a request was not
// filled.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		/** The request has no ad unit id. */
		INVALID_REQUEST
	}
}
