/*
 * Downloads a binary property list from a URL and keeps its root dictionary as one data row,
 * parsed with a fixed list of keys passed along. It also extracts the socialServices string list
 * and adds default services when the server names none of four. Any failure along the way becomes
 * an AppInitException naming the URL, so a ConfigModel exists only after the whole parse
 * succeeded.
 */
package net.lordarel.config;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lordarel.exceptions.AppInitException;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class ConfigModel extends AbstractDataRowModel {
	public static final String TAG = ConfigModel.class.getName();
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Passed to NSUtils.parseDictComplete together with the root dictionary; Arrays.asList gives a
	 * fixed-size list, so it cannot grow at runtime.
	 */
	private final List<String> omittedKeys = Arrays.asList("useDynamicTabs", "guid", "CFBundleDisplayName", "kBandID", "useDynamicTheme",
			"applink", "useiAds", "kHasTopSpin", "custom_terms_required", "force_birthday", "kMoreTableSeparatorColor",
			"kDarkBackgroundColor", "kHighlightColor", "kConfigurationBundleHash", "kIAPurchase");
	private List<String> socialServices;
	
	/**
	 * Package-private, so instances are made inside this package, as ConfigHelper does.
	 */
	ConfigModel(String url) throws AppInitException {
		try {
			HttpClient client = HttpClient.get();
			byte[] binaryData = client.getBinary(url);
			// The cast throws if the root is not a dictionary, and the catch below turns that into
			// an AppInitException.
			NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
			dataRows.add(NSUtils.parseDictComplete(rootDict, omittedKeys));
			socialServices = NSUtils.parseStringList(rootDict, "socialServices");
			// Defaults apply only when none of twitter, facebook, renren or weibo is listed: []
			// becomes [twitter, facebook, foursquare], [foursquare] becomes [foursquare, twitter,
			// facebook], and [weibo] stays as it is.
			if (!socialServices.contains("twitter") && !socialServices.contains("facebook") && !socialServices.contains("renren")  && !socialServices.contains("weibo")){
				socialServices.add("twitter");
				socialServices.add("facebook");
				if (!socialServices.contains("foursquare")) {
					socialServices.add("foursquare");
				}
			}
			
			
		} catch (Exception e) {
			Log.e(TAG, "Exception parsing ConfigModel", e);
			throw new AppInitException("error parsing remote infoplist (Url): " + url);
		}
	}
	
	/**
	 * Never returns null: an unset field yields a new empty list, while a set field is returned
	 * directly, so callers share and can change it.
	 */
	protected List<String> getSocialServices() {
		return socialServices == null ? new ArrayList<String>() : socialServices;
	}
}
