/*
 * Downloads the binary property list at url and casts its root to a dictionary, which the base
 * class's parseSimpleList turns into rows from the "discography" entry, with an empty list as its
 * third argument. A root that is not a dictionary fails the cast in the constructor.
 */
package net.lordarel.app_43249.music;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Albums (guid, cover image), or one of them in full, one row per entry under "discography". Network or parse failures throw from the constructor.
 */
public class DiscographyModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public DiscographyModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "discography", Collections.<String>emptyList());
	}
}
