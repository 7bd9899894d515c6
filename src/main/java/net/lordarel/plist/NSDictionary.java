/*
 * Wraps a LinkedHashMap that the parser fills in document order.
 */
package net.lordarel.plist;

import java.util.LinkedHashMap;

/**
 * A property list dictionary. Keys keep the order in which they appear in the plist.
 */
public class NSDictionary extends NSObject {

	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, NSObject> dict = new LinkedHashMap<String, NSObject>();

	/**
	 * Returns the value stored under the key, or null if there is none.
	 */
	public NSObject objectForKey(String key) {
		return dict.get(key);
	}

	/**
	 * A repeated key replaces the earlier value but keeps the key's first position, as
	 * LinkedHashMap does.
	 */
	public void put(String key, NSObject value) {
		dict.put(key, value);
	}

	/**
	 * Returns the live map, so changes made through it change this dictionary.
	 */
	public LinkedHashMap<String, NSObject> getHashMap() {
		return dict;
	}
}
