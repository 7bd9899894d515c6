/*
 * Downloads a binary property list from the URL inside the constructor. Each entry under its
 * "badges" key becomes a row, and an empty list is passed as parseSimpleList's second argument.
 */
package net.lordarel.app_43249.badges;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Badges, one row per entry under "badges". Network or parse failures throw from the constructor.
 */
public class BadgesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public BadgesModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// The cast assumes a dictionary root; any other root throws ClassCastException from the
		// constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "badges", Collections.<String>emptyList());
	}
}
