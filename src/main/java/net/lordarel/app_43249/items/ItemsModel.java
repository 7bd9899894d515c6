/*
 * Blocks the calling thread on an HTTP download in its constructor, then parses the bytes as a
 * property list and fills its rows from the "items" key. A constructed instance therefore already
 * holds its data.
 */
package net.lordarel.app_43249.items;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Items, speakers or directory entries (guid, img), or one of them in full, one row per entry under "items". Network or parse failures throw from the constructor.
 */
public class ItemsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public ItemsModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// A root that is not a dictionary fails the cast and throws out of the constructor, just
		// like a network or parse error.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "items", Collections.<String>emptyList());
	}
}
