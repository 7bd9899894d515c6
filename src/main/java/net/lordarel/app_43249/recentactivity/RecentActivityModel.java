/*
 * Downloads a binary property list from the URL and splits its "official" and "users" arrays into
 * two row lists, which are also appended, official first, to the base model's dataRows. All the
 * work happens in the constructor, so a built instance is already complete. getRecentActivity then
 * hands out one of the two lists by tab type, and hasUserActivity tells whether the users list
 * holds anything.
 */
package net.lordarel.app_43249.recentactivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Recent activity in two lists: "official" (what the app's owner posted) and "users" (what fans
 * did), each a row per entry. dataRows holds both, official first. Network or parse failures throw
 * from the constructor.
 */
public class RecentActivityModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	private static final String USERS = "users";

	private List<DataRow> official = new ArrayList<DataRow>();
	private List<DataRow> users = new ArrayList<DataRow>();

	public RecentActivityModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		official.addAll(NSUtils.parseList(rootDict, "official", Collections.<String>emptyList()));
		users.addAll(NSUtils.parseList(rootDict, USERS, Collections.<String>emptyList()));
		dataRows.addAll(official);
		dataRows.addAll(users);
		// The rows of both lists are the same objects, so the icons are capped in both.
		ensureMaxImageSize(R.string.K_TWO_X, UrlUtils.DEFAULT_SIZE_LIMIT);
	}

	/**
	 * The rows of one tab: "users" gives the fans' activity, any other type the official one.
	 */
	public List<DataRow> getRecentActivity(String type) {
		// Any type other than exactly "users" falls through to the official list, null included.
		// equals is called on the constant, so a null type does not throw.
		return USERS.equals(type) ? users : official;
	}

	public boolean hasUserActivity() {
		// True as soon as the users array gave at least one row; an empty or absent users list
		// gives false.
		return !users.isEmpty();
	}
}
