/*
 * Receives a LoginEvent through its single callback.
 */
package net.lordarel.events;

public interface ILoginDialogListener {

	void loginDialogFinished(LoginEvent event);
}
