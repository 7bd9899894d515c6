/*
 * One callback; the flag is true on going to the background.
 */
package net.lordarel.helpers;

/**
 * Told by {@link App} when the app goes to the background or comes back.
 */
public interface IAppStateObserver {

	void handleApplicationsStateChange(boolean appInBackground);
}
