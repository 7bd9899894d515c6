/*
 * Two public fields, unchecked, starting at zero and null.
 */
package net.lordarel.events;

/**
 * The outcome of a login dialog: a state code and the service it was for.
 */
public class LoginEvent {

	public int state;
	public Object arg1;
}
