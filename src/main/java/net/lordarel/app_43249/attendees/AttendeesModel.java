/*
 * Downloads a binary property list from the URL inside the constructor. Each entry under its
 * "attendees" key becomes a row, and an empty list is passed as parseSimpleList's second argument.
 */
package net.lordarel.app_43249.attendees;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Attendees (thumbnail, country), one row per entry under "attendees". Network or parse failures throw from the constructor.
 */
public class AttendeesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public AttendeesModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// The cast assumes a dictionary root; any other root throws ClassCastException from the
		// constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "attendees", Collections.<String>emptyList());
	}
}
