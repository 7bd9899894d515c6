/*
 * Wraps the saved ConfigModel in a lazily loaded static instance. get() reads the file on first
 * use and returns null until a non-empty model exists, so every caller must handle null. Value
 * getters all read the model's first row. Section helpers combine its tabs with SectionHelper's
 * controller and activity arrays. All URL getters funnel into url(), which appends app_id and
 * device_id from ConfigHelper and then pairs its remaining arguments as name and value.
 */
package net.lordarel.config;

import android.content.Context;
import android.net.Uri;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import net.lordarel.constants.Files;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.SectionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * The app's configuration: the ConfigModel that ConfigHelper saved to Files.DYNAMIC_CONFIG, read
 * once per process until nullify(). Its single row holds the values and, as children, the tabs
 * (the launcher sections) and the value groups (launcher data, ad data, ...).
 * <p/>
 * It also builds the feed and action URLs: base_url, the path, then the query parameters app_id,
 * device_id and those of the call, e.g. base_url + "photos?app_id=43249&device_id=..&category_id=3".
 * Null parameters are left out.
 */
public class ConfigManager {
	public static final String TAG = ConfigManager.class.getName();

	/**
	 * The suffix that marks a category controller; getSectionForCategory strips it to get the
	 * section name.
	 */
	private static final String CATEGORIES_CONTROLLER = "CategoriesViewController";
	/**
	 * Services that can check in at a venue, and the social services that can share.
	 */
	private static final List<String> CHECKIN_SERVICES = Arrays.asList("facebook", "foursquare");
	/**
	 * Entries are lowercase because capitalized() lowercases each configured service before
	 * looking it up.
	 */
	private static final List<String> SHARE_SERVICES = Arrays.asList("twitter", "facebook", "renren", "weibo");
	/**
	 * Tab titles that stand for the app's own localized section names.
	 */
	private static final String[] DEFAULT_TITLES = { "Photos", "More", "Friends", "Recent Activity", "Search" };
	/**
	 * Parallel to DEFAULT_TITLES: index i of one matches index i of the other, so both must keep
	 * the same length and order.
	 */
	private static final int[] DEFAULT_TITLE_RES_IDS = { R.string.photos, R.string.more, R.string.friends, R.string.recent_activity, R.string.search };

	/**
	 * Stays null while no usable configuration is saved, so get() retries the file read on every
	 * call until one appears.
	 */
	private static ConfigManager confMan;

	/**
	 * model supplies the social services; config is its first row, where every value, tab and
	 * value group is read.
	 */
	private ConfigModel model;
	private DataRow config;
	/**
	 * Built by the first getControllerToSectionMap call and kept for the instance's life;
	 * nullify() drops it along with the instance.
	 */
	private Hashtable<String, String> controllerToSection;

	private ConfigManager(ConfigModel model) {
		this.model = model;
		// Relies on get() having checked that the data list is non-empty before constructing.
		config = model.getData().get(0);
	}

	/**
	 * Null while no configuration has been saved.
	 */
	public static ConfigManager get() {
		if (confMan == null) {
			// Any read result that is not a ConfigModel with at least one row, including null,
			// leaves confMan null.
			Object obj = FileSystemAccessor.get().getReadFileToObject(Files.DYNAMIC_CONFIG);
			if (obj instanceof ConfigModel && !((ConfigModel) obj).getData().isEmpty()) {
				confMan = new ConfigManager((ConfigModel) obj);
			}
		}
		return confMan;
	}

	/**
	 * The next get() reads the saved configuration again.
	 */
	public static void nullify() {
		// Only the cached instance is dropped, which also discards its cached controller map.
		confMan = null;
	}

	// VALUES

	/**
	 * "" when the key is absent.
	 */
	public String getValue(int rId) {
		return config.getValue(rId);
	}

	/**
	 * For keys that have no string resource, such as the theme's.
	 */
	String getValue(String key) {
		// Package-private; ThemeManager reads its theme keys by name through this method.
		return config.getValue(key);
	}

	public String getValue(int rId, String defaultValue) {
		String value = config.getValue(rId);
		// Any value Utils.isEmpty accepts, including an absent key, yields defaultValue instead.
		return Utils.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * -1 when the key is absent or not a number.
	 */
	public int getInt(int rId) {
		return config.getInt(rId);
	}

	/**
	 * The group of values under the key, or null.
	 */
	public DataRow getData(int rId) {
		return config.getChild(rId);
	}

	public String getAppId() {
		// The ids do not come from the config row but from ConfigHelper, and url() adds them to
		// every request.
		return ConfigHelper.get().getAppId();
	}

	public String getDeviceId() {
		return ConfigHelper.get().getDeviceId();
	}

	public String getAppName() {
		return App.get().getString(R.string.app_name);
	}

	/**
	 * A core app has the plain launcher; the others (pro) the paged one.
	 */
	public boolean isCore() {
		// Compared case-insensitively; any other tier value, or none at all, counts as not core.
		return "core".equalsIgnoreCase(config.getValue(R.string.K_TIER));
	}

	// SECTIONS

	/**
	 * The tabs in launcher order, each with its controller, display name, url and category id.
	 */
	public List<DataRow> getTabData() {
		return config.getChildren(R.string.K_TABS);
	}

	public boolean hasSection(String controller) {
		// Linear scan comparing controller names exactly and case-sensitively; controller must not
		// be null, since equals is called on it.
		for (DataRow tab : getTabData()) {
			if (controller.equals(tab.getValue(R.string.K_TAB_CONTROLLER))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each controller name of SectionHelper.buildControllerArray() with the section (activity)
	 * name at the same index of buildActivityArray().
	 */
	public Hashtable<String, String> getControllerToSectionMap() {
		if (controllerToSection == null) {
			String[] controllers = SectionHelper.buildControllerArray();
			String[] sections = SectionHelper.buildActivityArray();
			Hashtable<String, String> map = new Hashtable<String, String>();
			// Pairs by index and stops at the shorter array, so a controller or section without a
			// partner is left out rather than causing a failure.
			for (int i = 0; i < controllers.length && i < sections.length; i++) {
				map.put(controllers[i], sections[i]);
			}
			// Assigned only once the map is complete, so the field never holds a partly filled
			// map.
			controllerToSection = map;
		}
		return controllerToSection;
	}

	/**
	 * The section fed by a category controller, e.g. "Photos" for "PhotosCategoriesViewController";
	 * null for other controllers.
	 */
	public static String getSectionForCategory(String controller) {
		// The length test rejects the bare suffix, which would otherwise give an empty section
		// name.
		if (controller != null && controller.endsWith(CATEGORIES_CONTROLLER) && controller.length() > CATEGORIES_CONTROLLER.length()) {
			// For example, "MusicCategoriesViewController" (29 characters) minus the 24-character
			// suffix leaves its first 5 characters, "Music".
			return controller.substring(0, controller.length() - CATEGORIES_CONTROLLER.length());
		}
		return null;
	}

	/**
	 * The string of a default section title, or -1 for any other title.
	 */
	public int getDefaultSectionTitleResId(String title) {
		for (int i = 0; i < DEFAULT_TITLES.length; i++) {
			// Case-insensitive, so "photos" also maps to R.string.photos; a null title matches no
			// entry.
			if (DEFAULT_TITLES[i].equalsIgnoreCase(title)) {
				return DEFAULT_TITLE_RES_IDS[i];
			}
		}
		return -1;
	}

	/**
	 * The drawable "section_icon_light" of the controller's section (e.g. photos_icon_light), or -1.
	 */
	public int getSectionIconResId(String controller) {
		// Goes through the controller-to-section map, so a controller unknown to SectionHelper
		// gives -1.
		String section = getControllerToSectionMap().get(controller);
		if (Utils.isEmpty(section)) {
			return -1;
		}
		Context context = App.get();
		// Looks up the drawable by name at run time; for example, section "Photos" gives
		// "photos_icon_light". getIdentifier's 0 for a missing resource is turned into -1.
		int resId = context.getResources().getIdentifier(Strings.build(section.toLowerCase(), "_icon_light"), "drawable", context.getPackageName());
		return resId == 0 ? -1 : resId;
	}

	// SOCIAL SERVICES

	/**
	 * The configured social services, capitalized (e.g. "Twitter").
	 */
	public List<String> getOnBoardingServices() {
		// No filter is applied, so every configured service is kept.
		return capitalized(model.getSocialServices(), null);
	}

	public List<String> getShareServices() {
		return capitalized(model.getSocialServices(), SHARE_SERVICES);
	}

	public List<String> getCheckinServices() {
		return capitalized(model.getSocialServices(), CHECKIN_SERVICES);
	}

	private List<String> capitalized(List<String> services, List<String> only) {
		List<String> result = new ArrayList<String>();
		// Each name is lowercased before both the filter test and capitalizing, so "FACEBOOK"
		// still passes the share filter.
		for (String service : services) {
			if (only == null || only.contains(service.toLowerCase())) {
				result.add(Strings.capitalize(service.toLowerCase()));
			}
		}
		// A read-only view: attempts to change it throw, and the model's own list is never
		// exposed.
		return Collections.unmodifiableList(result);
	}

	// URLS

	private String url(String path, String... params) {
		Context context = App.get();
		String base = context.getString(R.string.base_url);
		// Adds the slash only when missing, so base_url works with or without one; for example, a
		// base ending in "api" and the path "news" join as "api/news".
		if (!base.endsWith("/")) {
			base = Strings.build(base, "/");
		}
		Uri.Builder builder = Uri.parse(Strings.build(base, path)).buildUpon();
		// app_id and device_id always come first in the query, before the call's own parameters.
		builder.appendQueryParameter("app_id", getAppId());
		builder.appendQueryParameter("device_id", getDeviceId());
		// params are name and value pairs. The i + 1 < length test skips a trailing name with no
		// value, and a null value drops its pair. For example, url("news", "page", "2",
		// "category_id", null) ends in "news?app_id=..&device_id=..&page=2".
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				builder.appendQueryParameter(params[i], params[i + 1]);
			}
		}
		return builder.build().toString();
	}

	public String getBandUrl() {
		return url("band");
	}

	public String getUpdatesUrl() {
		return url("updates");
	}

	public String getHomePicturesUrl() {
		return url("home");
	}

	public String getGeoFencingUrl() {
		return url("geofencing");
	}

	public String getGoldenTicketUrl(String id) {
		// A null id drops the id parameter, leaving only app_id and device_id.
		return url("goldenticket", "id", id);
	}

	public String getApplicationImageUrl(int width, int height) {
		// Width and height are sent as decimal strings and are never dropped, because
		// String.valueOf never returns null.
		return url("appimage", "width", String.valueOf(width), "height", String.valueOf(height));
	}

	public String getCategoriesUrl(String section) {
		return url("categories", "section", section);
	}

	/**
	 * The items feed of one category of a section, or "" for a section without one.
	 */
	public String getCategorizedSectionUrl(String categoryId, String section) {
		// Section names are compared exactly and case-sensitively. News always asks for page 1,
		// and Sessions and Tour share the tour feed.
		if ("Photos".equals(section))
			return getPhotosUrl(categoryId);
		if ("Music".equals(section))
			return getMusicUrl(categoryId);
		if ("Videos".equals(section))
			return getVideosUrl(categoryId);
		if ("News".equals(section))
			return getNewsUrl(1, categoryId);
		if ("Features".equals(section))
			return getFeaturesUrl(categoryId);
		if ("Sessions".equals(section) || "Tour".equals(section))
			return getToursUrl(categoryId);
		// Unlike getItemsUrl, this items feed carries no type parameter.
		if ("Items".equals(section))
			return url("items", "category_id", categoryId);
		return "";
	}

	public String getPhotosUrl(String categoryId) {
		return url("photos", "category_id", categoryId);
	}

	public String getPhotocardsUrl(String categoryId) {
		return url("photocards", "category_id", categoryId);
	}

	public String getPhotocardsGalleryUrl(String categoryId) {
		return url("photocards/gallery", "category_id", categoryId);
	}

	public String getPhotocardsPostUrl(String photocardId) {
		return url("photocards/post", "photocard_id", photocardId);
	}

	public String getVideosUrl(String categoryId) {
		return url("videos", "category_id", categoryId);
	}

	public String getVideosDetailUrl(String guid) {
		return url("videos/detail", "guid", guid);
	}

	public String getVideosPlayCountUrl(String guid) {
		return url("videos/play", "guid", guid);
	}

	public String getPlaylistUrl() {
		return url("playlists");
	}

	public String getUstreamUrl() {
		return url("ustream");
	}

	public String getLivestreamChannelUrl() {
		return url("livestream");
	}

	public String getMusicUrl(String categoryId) {
		return url("music", "category_id", categoryId);
	}

	public String getMusicDetailUrl(String guid) {
		return url("music/detail", "guid", guid);
	}

	public String getDiscographyUrl(String categoryId) {
		return url("discography", "category_id", categoryId);
	}

	public String getDiscographyDetailUrl(String guid) {
		return url("discography/detail", "guid", guid);
	}

	public String getToursUrl(String categoryId) {
		return url("tour", "category_id", categoryId);
	}

	public String getToursDetailUrl(String guid) {
		return url("tour/detail", "guid", guid);
	}

	/**
	 * The shows whose ids are listed, as saved in the "myEvents" preference.
	 */
	public String getMyToursUrl(String eventIds) {
		return url("tour/mine", "ids", eventIds);
	}

	public String getToursGoingUrl(String guid) {
		return url("tour/going", "guid", guid);
	}

	public String getToursGoingPostUrl(String guid) {
		return url("tour/going/add", "guid", guid);
	}

	public String getTourPhotosUrl(String showId) {
		return url("tour/photos", "show_id", showId);
	}

	public String getNewsUrl(int page, String categoryId) {
		// Parameters appear in the order given; for example, page 2 of category 5 ends in
		// "&page=2&category_id=5".
		return url("news", "page", String.valueOf(page), "category_id", categoryId);
	}

	public String getNewsDetailUrl(String guid) {
		return url("news/detail", "guid", guid);
	}

	/**
	 * action is "index", "section", "itemDetail" or the list action of Menus.
	 */
	public String getMenusUrl(String action, String guid) {
		// Passes a null categoryId, which url() leaves out of the query.
		return getMenusUrl(action, guid, null);
	}

	public String getMenusUrl(String action, String guid, String categoryId) {
		// guid and categoryId may each be null, and each null pair is left out; action comes first
		// among the call's parameters.
		return url("menus", "action", action, "guid", guid, "category_id", categoryId);
	}

	public String getLinksUrl(String categoryId) {
		return url("links", "category_id", categoryId);
	}

	public String getFeaturesUrl(String categoryId) {
		return url("features", "category_id", categoryId);
	}

	public String getLocationsUrl(String latitude, String longitude, String categoryId) {
		// Latitude and longitude pass through as strings unchanged; a null one drops only its own
		// parameter.
		return url("locations", "lat", latitude, "lng", longitude, "category_id", categoryId);
	}

	public String getLocationsDetailUrl(String id) {
		return url("locations/detail", "id", id);
	}

	public String getItemsUrl(int itemType, String categoryId) {
		// itemType is always sent as its decimal string; only a null categoryId is left out.
		return url("items", "type", String.valueOf(itemType), "category_id", categoryId);
	}

	public String getItemsDetailUrl(String guid) {
		return url("items/detail", "guid", guid);
	}

	public String getAttendeesUrl(String categoryId) {
		return url("attendees", "category_id", categoryId);
	}

	public String getRosterUrl(String categoryId) {
		return url("roster", "category_id", categoryId);
	}

	public String getFlagUrl(String country) {
		return url("flags", "country", country);
	}

	public String getInteractiveMapUrl(String categoryId) {
		return url("map", "category_id", categoryId);
	}

	/**
	 * The venues near the location where one can check in with the service.
	 */
	public String getVenuesUrl(String service, String latitude, String longitude) {
		// service comes before the coordinates in the query; any null among the three drops just
		// that pair.
		return url("venues", "service", service, "lat", latitude, "lng", longitude);
	}

	public String getCheckinUrl() {
		return url("checkin");
	}

	public String getStoreUrl() {
		return url("store");
	}

	public String getInAppPurchaseUrl() {
		return url("iap");
	}

	public String getSearchUrl(String query, String categoryId) {
		// Uri.Builder encodes the query text, so spaces and symbols in it reach the server as
		// typed.
		return url("search", "q", query, "category_id", categoryId);
	}

	/**
	 * action is "index" to list the favourites or "add" for one item.
	 */
	public String getFavoritesUrl(String action, String guid) {
		return url("favorites", "action", action, "guid", guid);
	}

	public String getTopUsersUrl(String filter, int page) {
		// A null filter is left out, while page always appears.
		return url("topusers", "filter", filter, "page", String.valueOf(page));
	}

	public String getRecentActivityUrl() {
		return url("recentactivity");
	}

	/**
	 * The badges of a user, by device id.
	 */
	public String getBadgesUrl(String userId) {
		return url("badges", "user_id", userId);
	}

	/**
	 * page -1 asks for the comments near the user rather than a page of the latest.
	 */
	public String getCommentsUrl(String commentType, String guid, String parentId, int page) {
		// page always goes in, since String.valueOf never yields null; a null parentId leaves out
		// parent_id.
		return url("comments", "comment_type", commentType, "guid", guid, "parent_id", parentId, "page", String.valueOf(page));
	}

	public String getCommentsPostUrl(String commentType, String guid, String parentId) {
		return url("comments/add", "comment_type", commentType, "guid", guid, "parent_id", parentId);
	}

	public String getCommentsDeleteUrl(String commentId) {
		return url("comments/delete", "comment_id", commentId);
	}

	public String getFlagCommentUrl(String commentId) {
		return url("comments/flag", "comment_id", commentId);
	}

	public String getLikeUrl(String action, String guid, String controller) {
		// Any of action, guid or controller that is null drops its own parameter only.
		return url("likes", "action", action, "guid", guid, "controller", controller);
	}

	public String getMessagesPostUrl(String userId, String parentMessageId) {
		return url("messages/add", "user_id", userId, "parent_id", parentMessageId);
	}

	public String getFriendsFollowingListUrl(String userDeviceId) {
		return url("friends/following", "user_id", userDeviceId);
	}

	public String getFriendsFollowersListUrl(String userDeviceId) {
		return url("friends/followers", "user_id", userDeviceId);
	}

	public String getFriendsBlockedListUrl(String userDeviceId) {
		return url("friends/blocked", "user_id", userDeviceId);
	}

	public String getUserAccountUrl() {
		return url("user");
	}

	/**
	 * The profile of another user, by device id.
	 */
	public String getUserProfileUrl(String userDeviceId) {
		// Uses the same path as getUserAccountUrl; only the user_id parameter tells the two apart.
		return url("user", "user_id", userDeviceId);
	}

	public String getMessagesUrl() {
		return url("messages");
	}

	/**
	 * The user's friends on a social service (e.g. "facebook"), to invite to the app.
	 */
	public String getFriendsInviteListUrl(String service) {
		return url("friends/invite", "service", service);
	}

	public String getFriendsInvitePostUrl(String service, String friendId) {
		// Both service and friendId are needed for a full invite; a null one is simply left out of
		// the query.
		return url("friends/invite/add", "service", service, "friend_id", friendId);
	}

	public String getUserProfileUpdateUrl() {
		return url("user/update");
	}

	public String getStatusPostUrl() {
		return url("user/status");
	}

	public String getShareUrl() {
		return url("share");
	}

	public String getShareMessageUrl() {
		return url("share/message");
	}

	public String getTrackingUrl(String service, String action) {
		// service precedes action in the query; a null action drops just the action pair.
		return url("track", "service", service, "action", action);
	}

	public String getSessionTrackingUrl() {
		return url("sessions/log");
	}

	public String getPushServiceSaveUrl() {
		return url("push/save");
	}

	public String getPushServiceDeleteUrl() {
		return url("push/delete");
	}

	public String getFacebookLoginUrl() {
		return url("login/facebook");
	}

	public String getFacebookVerifyUrl(String facebookUid) {
		return url("login/facebook/verify", "uid", facebookUid);
	}

	public String getFoursquareLoginUrl() {
		return url("login/foursquare");
	}

	public String getFoursquareVerifyUrl(String token) {
		return url("login/foursquare/verify", "token", token);
	}

	/**
	 * Its path is the weibo_login_url string, which the Weibo login pages look for.
	 */
	public String getWeiboLoginUrl() {
		// The path comes from a string resource rather than a literal, and is joined to base_url
		// like any other path.
		return url(App.get().getString(R.string.weibo_login_url));
	}

	public String getWeiboVerifyUrl(String token) {
		return url("login/weibo/verify", "token", token);
	}

	public String getRenrenLoginUrl() {
		return url("login/renren");
	}

	public String getRenrenVerifyUrl(String token) {
		return url("login/renren/verify", "token", token);
	}

	public String getTwitterVerifyUrl(String autoFollow, String autoTweet) {
		// A null autoFollow or autoTweet leaves out follow or tweet, respectively.
		return url("login/twitter/verify", "follow", autoFollow, "tweet", autoTweet);
	}

	public String getTwitterAccountUrl(String profileId) {
		return url("twitter/account", "profile_id", profileId);
	}
}
