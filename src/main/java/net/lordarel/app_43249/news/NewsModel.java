/*
 * Downloads the binary property list at url, casts its root to a dictionary and, through the base
 * class's parseSimpleList, builds rows from its "news" entry. It also keeps the root's
 * "featured_image" string. getType reduces a row's K_TYPE value to one of the NewsTypes names, so
 * callers only ever compare against those. Network, parse or cast failures surface from the
 * constructor.
 */
package net.lordarel.app_43249.news;

import java.util.Collections;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * News posts and tweets, one row per entry under "news", or one of them in full; the section's
 * featured image under "featured_image". Network or parse failures throw from the constructor.
 */
public class NewsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of post, as their "type" value names them.
	 */
	public enum NewsTypes {
		news, twitter
	}

	private String featuredImageUrl;

	public NewsModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "news", Collections.<String>emptyList());
		featuredImageUrl = NSUtils.parseString(rootDict, "featured_image");
	}

	/**
	 * "" when the feed has none.
	 */
	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	/**
	 * The row's kind as the name of its NewsTypes constant (the very string that constant's
	 * toString gives), news for a type it does not know.
	 */
	public String getType(DataRow row) {
		String type = row.getValue(R.string.K_TYPE);
		// The match is exact and case-sensitive, and a missing type never equals a name. "twitter"
		// returns "twitter", while "Twitter", "video" or null all fall through to "news".
		for (NewsTypes t : NewsTypes.values()) {
			if (t.toString().equals(type)) {
				return t.toString();
			}
		}
		return NewsTypes.news.toString();
	}
}
