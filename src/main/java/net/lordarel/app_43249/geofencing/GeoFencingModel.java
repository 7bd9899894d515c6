/*
 * Downloads a property-list feed and keeps each dictionary under "geofences" as a row, all within
 * one constructor call.
 */
package net.lordarel.app_43249.geofencing;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * The geofences, one row per entry under "geofences" (place, radius, message). Network or parse
 * failures throw from the constructor.
 */
public class GeoFencingModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public GeoFencingModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		// Unlike the comments model, no image sizes are capped.
		parseSimpleList(rootDict, "geofences", Collections.<String>emptyList());
	}
}
