/*
 * Fetches the show detail feed as a binary property list and builds the model's rows from its
 * "shows" array, all in the constructor. TourDetail reads only the first of those rows, through
 * getFirst.
 */
package net.lordarel.app_43249.tour;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * One show in full: the row under "shows" of the detail feed, with every field (flyer image,
 * venue, body, place). Network or parse failures throw from the constructor.
 */
public class TourDetailModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public TourDetailModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "shows", Collections.<String>emptyList());
	}
}
