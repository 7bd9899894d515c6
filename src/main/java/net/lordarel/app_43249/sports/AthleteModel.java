/*
 * Fetches a binary property list from the URL and fills the base model's rows from its "roster"
 * array, all in one constructor call; the base class's parse helper builds the rows, and nothing
 * runs after it.
 */
package net.lordarel.app_43249.sports;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * The roster (headshot), one row per entry under "roster". Network or parse failures throw from the constructor.
 */
public class AthleteModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public AthleteModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "roster", Collections.<String>emptyList());
	}
}
