/*
 * Downloads the binary property list at url and casts its root to a dictionary, which the base
 * class's parseSimpleList turns into rows from its "polls" entry, with an empty list as its third
 * argument. Any network, parse or cast failure throws from the constructor.
 */
package net.lordarel.app_43249.polls;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Polls, or one of them in full, one row per entry under "polls". Network or parse failures throw from the constructor.
 */
public class PollsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public PollsModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "polls", Collections.<String>emptyList());
	}
}
