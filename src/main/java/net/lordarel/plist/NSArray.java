/*
 * Keeps the varargs array it is given, so getArray returns that same array, not a copy.
 */
package net.lordarel.plist;

/**
 * A property list array.
 */
public class NSArray extends NSObject {

	private static final long serialVersionUID = 1L;

	private NSObject[] array;

	public NSArray(NSObject... objects) {
		array = objects;
	}

	public NSObject[] getArray() {
		return array;
	}
}
