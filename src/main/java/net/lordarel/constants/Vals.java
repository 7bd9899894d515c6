package net.lordarel.constants;

/**
 * Defines constants for sizes
 */
public interface Vals {

	/**
	 * Side in pixels of a medium icon, such as a badge.
	 */
	public static final int PIX_MEDIUM = 60;
}
