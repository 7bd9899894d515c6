/*
 * Downloads the tour or sessions feed as a binary property list, builds one row per show and caps
 * the thumbnail size, all in the constructor. The other methods read those rows: two tell whether
 * any show is upcoming or past, one groups shows by a field, and a static one formats a show's
 * time of day for the list rows and the Info tab. Both the upcoming and the past test go through
 * DateUtil.getEventTime and hasExpired, so each single show counts as exactly one of the two.
 */
package net.lordarel.app_43249.tour;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.DateUtil;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Shows (tour dates or sessions), one row per entry under "shows". A show's "timestamp" is its
 * start in Unix seconds, and "end", when given, its end. Network or parse failures throw from the
 * constructor.
 */
public class TourModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public TourModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "shows", Collections.<String>emptyList());
		ensureMaxImageSize(R.string.K_THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}

	/**
	 * True when a show starts later than now.
	 */
	public boolean hasFutureShows() {
		for (DataRow row : dataRows) {
			Long start = DateUtil.getEventTime(row.getValue(R.string.K_TIMESTAMP));
			// Stops at the first upcoming show; an empty model gives false.
			if (start != null && !DateUtil.hasExpired(start)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a show has started already. A show without a time counts as past.
	 */
	public boolean hasPastShows() {
		for (DataRow row : dataRows) {
			Long start = DateUtil.getEventTime(row.getValue(R.string.K_TIMESTAMP));
			// The exact negation of the test in hasFutureShows, so a model with one upcoming show
			// and one past show makes both methods return true.
			if (start == null || DateUtil.hasExpired(start)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The shows grouped by their value under the key (e.g. K_LONGDATE), groups and shows in feed
	 * order.
	 */
	public LinkedHashMap<String, List<DataRow>> buildGroupedData(int rId) {
		LinkedHashMap<String, List<DataRow>> groups = new LinkedHashMap<String, List<DataRow>>();
		for (DataRow row : dataRows) {
			String group = row.getValue(rId);
			// Rows with equal values share one group, and the groups keep the order of their first
			// show: shows with values A, B, A give group A with two shows, then group B.
			List<DataRow> shows = groups.get(group);
			if (shows == null) {
				shows = new ArrayList<DataRow>();
				groups.put(group, shows);
			}
			shows.add(row);
		}
		return groups;
	}

	/**
	 * The show's time of day, e.g. "7:30 PM", or "7:30 PM - 9:00 PM" when it has an end; "" when
	 * it has no time.
	 */
	public static String getShowtime(DataRow row) {
		Long start = DateUtil.getEventTime(row.getValue(R.string.K_TIMESTAMP));
		// A show without a readable start has no time to show, so list rows and the Info tab show
		// the date alone.
		if (start == null) {
			return "";
		}
		// A new formatter is made on every call, using the device's locale and default time zone.
		SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.getDefault());
		Long end = DateUtil.getEventTime(row.getValue(R.string.K_END));
		if (end == null) {
			return format.format(new Date(start));
		}
		return Strings.build(format.format(new Date(start)), " - ", format.format(new Date(end)));
	}
}
