/*
 * Downloads a property-list feed and turns its whole root dictionary into one row, so getFirst
 * gives the ticket.
 */
package net.lordarel.app_43249.goldenticket;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * One golden ticket: the feed's root dictionary as the single row. Network or parse failures throw
 * from the constructor.
 */
public class GoldenTicketModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public GoldenTicketModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		// There is no named list to walk: the root dictionary itself is the ticket.
		dataRows.add(NSUtils.parseDictComplete(rootDict, Collections.<String>emptyList()));
	}
}
