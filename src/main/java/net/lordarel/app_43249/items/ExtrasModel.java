/*
 * Downloads a property list synchronously in the constructor, casts its root to a dictionary, and
 * lets parseSimpleList turn the "extras" entries into rows.
 */
package net.lordarel.app_43249.items;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * The extras of an item, one row per entry under "extras". Network or parse failures throw from the constructor.
 */
public class ExtrasModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public ExtrasModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// The cast throws ClassCastException when the root is not a dictionary, and that exception
		// also escapes the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "extras", Collections.<String>emptyList());
	}
}
