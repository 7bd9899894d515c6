/*
 * Downloads a binary property list from the URL inside the constructor. Each entry under its
 * "categories" key becomes a row, and an empty list is passed as parseSimpleList's second
 * argument.
 */
package net.lordarel.app_43249.categories;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * The categories of a section (id, row image, featured image), one row per entry under "categories". Network or parse failures throw from the constructor.
 */
public class CategoriesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public CategoriesModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// The cast assumes a dictionary root; any other root throws ClassCastException from the
		// constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "categories", Collections.<String>emptyList());
	}
}
