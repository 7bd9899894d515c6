/*
 * Downloads a binary property list from the URL inside the constructor. NSUtils.parseDictComplete
 * turns the whole root dictionary into one row, given an empty list as its second argument.
 */
package net.lordarel.app_43249.badges;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * One badge in full: the feed's root dictionary as the single row. Network or parse failures throw
 * from the constructor.
 */
public class BadgesPreviewModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public BadgesPreviewModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		// The model therefore always holds exactly one row after a successful construction.
		dataRows.add(NSUtils.parseDictComplete(rootDict, Collections.<String>emptyList()));
	}
}
