package net.lordarel.constants;

/**
 * Defines constants for item types.
 * 
 *
 */
public interface ItemTypes {
	
	/**
	 * The codes are not contiguous (2 to 4 are unused), so do not use them as indexes.
	 */
	public static final int DISCOGRAPHY = 0;
	public static final int BOOKS = 1;
	public static final int SPEAKERS = 5;
	public static final int DIRECTORY = 6;
	
}
