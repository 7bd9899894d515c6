/*
 * Downloads a property-list feed, parses it into rows and caps the image URLs in each row, then
 * reads the total that the wall's paging relies on. Everything happens in the constructor, so a
 * model exists only once its page has loaded.
 */
package net.lordarel.app_43249.fanwall;

import java.util.Collections;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * One page of comments (the fan wall, replies, or the comments on an item): one row per entry under
 * "comments", and the feed's "total", from which the pages are counted. Network or
 * parse failures throw from the constructor.
 */
public class CommentsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	private int total;

	public CommentsModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "comments", Collections.<String>emptyList());
		// Both the poster's image URL and the attached picture's URL are held to the default size
		// limit.
		ensureMaxImageSize(R.string.K_PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
		ensureMaxImageSize(R.string.K_THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
		try {
			// "total" arrives as a string and is trimmed before parsing. A value that cannot be
			// parsed counts as zero.
			total = Integer.parseInt(NSUtils.parseString(rootDict, "total").trim());
		} catch (NumberFormatException e) {
			// no total given: a single page
			total = 0;
		}
	}

	public int getTotal() {
		return total;
	}

	/**
	 * The number of pages, read from a non-empty first page: total / its rows + 1, or 1 when the
	 * first page already holds every comment. For example, total 45 with 21 rows gives 3 pages.
	 */
	public int getPageCount() {
		int rows = getData().size();
		// When the first page holds at least the total, the answer is 1. For example, total 15
		// with 20 rows gives 1 page, and a total of 0 always does.
		return rows >= total ? 1 : total / rows + 1;
	}
}
