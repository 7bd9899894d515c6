/*
 * Downloads a user profile as a binary property list and exposes it as a single data row. The
 * constructor fetches the URL, parses the bytes, takes the dictionary under "user", flattens it
 * through NSUtils.parseDictComplete together with a key list, and appends the result to the
 * inherited dataRows. Callers such as the settings screen then read that one row with getFirst.
 * The int constants are string resource ids naming profile fields, used as keys when reading
 * values from the row.
 */
package net.lordarel.app_43249.user;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class UserProfileModel extends AbstractDataRowModel {

	
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = UserProfileModel.class.getName();
	
	
	/**
	 * Keys passed to parseDictComplete together with the user dictionary. Arrays.asList returns a
	 * fixed-size list, so entries can be replaced but not added or removed.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[]{"title", "app_id", "since", "device_profile","gowalla_id"});
	
	// User profile fields
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int STATUS = R.string.K_STATUS;
	public static final int RANK = R.string.K_RANK;
	public static final int CREATED = R.string.K_CREATED;
	public static final int ACTIVITY = R.string.K_ACTIVITY;
	public static final int TODAYS_POINTS = R.string.K_TODAYS_POINTS;
	public static final int TOTAL_APPS = R.string.K_TOTAL_APPS;
	public static final int TOTAL_POINTS = R.string.K_TOTAL_POINTS;
	public static final int TOTAL_FANWALL = R.string.K_TOTAL_FANWALL;
	public static final int TOTAL_SENT = R.string.K_TOTAL_SENT;
	public static final int TOTAL_LIKES = R.string.K_TOTAL_LIKES;
	public static final int TOTAL_SHARED = R.string.K_TOTAL_SHARED;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int TOTAL_BADGES = R.string.K_TOTAL_BADGES;
	public static final int TOTAL_MESSAGES = R.string.K_TOTAL_MESSAGES;
	public static final int FOLLOWING_COUNT = R.string.K_FOLLOWING;
	public static final int FOLLOWERS_COUNT = R.string.K_FOLLOWERS;
	public static final int BLOCKED_COUNT = R.string.K_BLOCKED;
	public static final int SAVE_LOCATION = R.string.K_SAVE_LOCATION;
	public static final int GUID = R.string.K_GUID;
	public static final int EMAIL = R.string.K_EMAIL;
	public static final int EMAIL_UPDATES = R.string.K_EMAIL_UPDATES;
	public static final int FOURSQUARE_ID = R.string.K_FOURSQUARE_ID;
	public static final int TWITTER_ID = R.string.K_TWITTER_ID;
	public static final int FACEBOOK_ID = R.string.K_FACEBOOK_ID;
	public static final int WEIBO_ID = R.string.K_WEIBO_ID;
	public static final int RENREN_ID = R.string.K_RENREN_ID;
	public static final int IS_BLOCKED = R.string.K_IS_BLOCKED;
	public static final int IS_FRIEND = R.string.K_IS_FRIEND;
	public static final int FRIENDS_ONLY = R.string.K_FRIENDS_ONLY;
	public static final int FOLLOWING_LIST = R.string.K_FOLLOWING_LIST;
	public static final int FOLLOWERS_LIST = R.string.K_FOLLOWERS_LIST;
	public static final int BADGES = R.string.K_BADGES;
	public static final int BADGES_COUNT = R.string.K_BADGES_COUNT;
	public static final int DIRECT_MESSAGING = R.string.K_DIRECT_MESSAGING;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	public static final int APP_LIST = R.string.K_APP_LIST;
	public static final int DEVICE_ID = R.string.K_DEVICE_ID;
	
	
	/**
	 * Network and parsing run on the calling thread, and every failure propagates as an exception,
	 * so a model is only returned once its row has been added.
	 */
	public UserProfileModel(String url) throws Exception {
		
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		
		// Both casts assume dictionaries; a plist whose root or "user" entry has another type
		// fails here with a ClassCastException.
		NSDictionary dict = (NSDictionary) PropertyListParser.parse(binaryData);
		NSDictionary userDict = (NSDictionary) dict.objectForKey("user");
		
		DataRow row = NSUtils.parseDictComplete(userDict, omittedKeys);
		// Exactly one row is added per construction, so getFirst returns this profile.
		dataRows.add(row);
		
	}
	
	
}
