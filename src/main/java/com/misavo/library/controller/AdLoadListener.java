package com.misavo.library.controller;

import com.misavo.library.model.AdData;

/**
 * Listener for the result of an ad request;
 *
 */
public interface AdLoadListener
{
	/**
	 * Notifies the ad has been received and parsed;
	 * 
	 */
	public void onAdReceived(AdData adData);

	/**
	 * Notifies the ad could not be retrieved or holds no ad;
	 * 
	 */
	public void onAdFailed();
}
