/*
 * A checked exception carrying only a message, with no cause attached.
 */
package net.lordarel.exceptions;

/**
 * The app cannot start: its configuration could not be set up.
 */
public class AppInitException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppInitException(String message) {
		super(message);
	}
}
