/*
 * Builds its rows at construction: the URL is downloaded and parsed as a property list, and the
 * dictionary's "locations" list is handed to parseSimpleList. The call blocks until all of this is
 * done.
 */
package net.lordarel.app_43249.locations;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Locations (id, icon image), or one of them in full (image), one row per entry under "locations". Network or parse failures throw from the constructor.
 */
public class LocationsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public LocationsModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// The root must be a dictionary. Otherwise the cast throws ClassCastException out of the
		// constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "locations", Collections.<String>emptyList());
	}
}
