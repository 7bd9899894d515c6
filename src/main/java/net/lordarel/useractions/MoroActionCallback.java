package net.lordarel.useractions;

/**
 * Declares no methods; any object can be passed and subclasses read it from the callback field.
 */
public interface MoroActionCallback {
	
	/* Marker Interface: an optional callback that can be handed to a
	 * MoroActionListener through its constructor.
	 */

}
