package com.misavo.library;

/**
 * Listener for ad events;
 *
 */
public interface AdListener
{
	/**
	 * Notifies ad is ready to be displayed;
	 * 
	 */
	public void initComplete();
	
	/**
	 * Notifies there has been an error during initialization;
	 * 
	 */
	public void initError();

	/**
	 * Notifies ad is about to start;
	 * 
	 */
	public void adStart();
	
	/**
	 * Notifies ad has finished playing;
	 * 
	 */
	public void adEnd();
	
	/**
	 * Notifies ad has been clicked-through;
	 * 
	 */
	public void clickThroughOpen();
	
}
