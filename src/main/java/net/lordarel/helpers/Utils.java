/*
 * Static helpers that reach the app through App.get() and PreferenceManager.get(), so the app must
 * be set up before they are used. Screen sizes come from metrics(), which reads the DisplayMetrics
 * again on every call. Session checks combine stored login flags with token expiry through the two
 * isLoggedIn overloads. The rest are string and collection checks that accept null, section-name
 * mapping, and device queries that turn failures into false rather than exceptions.
 */
package net.lordarel.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.actionbarsherlock.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.lordarel.config.ConfigManager;

/**
 * Small checks and conversions on strings, the device, its screen and the user session.
 */
public final class Utils {

	/**
	 * Layout sizes in the configuration are points of a 320 point wide screen.
	 */
	private static final float CONFIG_SCREEN_WIDTH = 320f;

	/**
	 * Sections whose feeds the batch download stores, so they open offline once it has run.
	 */
	private static final List<String> OFFLINE_SECTIONS = Arrays.asList("Categories", "Speakers", "Directory",
			"Items", "Tour", "Sessions", "Attendees", "Discography", "Favorites", "Features", "Music", "News",
			"Photos", "Locations", "About");

	/**
	 * The sub-package of the sections whose name starts with the prefix; the other sections are in
	 * the app's package itself. The first matching prefix wins.
	 */
	private static final String[][] SUB_PACKAGES = { { "Main", "startup" }, { "Home", "home" },
			{ "OnBoarding", "onboarding" }, { "FanWall", "fanwall" }, { "Comments", "fanwall" },
			{ "Photo", "photos" }, { "Music", "music" }, { "Discography", "music" }, { "Tour", "tour" },
			{ "Sessions", "tour" }, { "Videos", "videos" }, { "Playlist", "videos" }, { "Ustream", "videos" },
			{ "Livestream", "videos" }, { "Menus", "menus" }, { "User", "user" }, { "Friends", "user" },
			{ "Messages", "user" }, { "SocialAccounts", "user" }, { "AgeGate", "user" }, { "TopUsers", "topusers" },
			{ "RecentActivity", "recentactivity" }, { "MailingList", "mailinglist" }, { "Features", "features" },
			{ "Badges", "badges" }, { "Locations", "locations" }, { "Venues", "locations" },
			{ "QRLaunch", "qrcodes" }, { "MoroConnect", "moroconnect" }, { "News", "news" },
			{ "Twitter", "news" }, { "Polls", "polls" }, { "Attendees", "attendees" }, { "Items", "items" },
			{ "Extras", "items" }, { "Directory", "items" }, { "Speakers", "items" },
			{ "Categories", "categories" }, { "Roster", "sports" }, { "Sports", "sports" },
			{ "GeoFencing", "geofencing" }, { "GoldenTicket", "goldenticket" } };

	private Utils() {}

	public static boolean isEmpty(String s) {
		// A string of only whitespace is empty; "0" is not.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isEqual(String a, String b) {
		// Two nulls are equal; a null and a non-null never are.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * True for "1", "true" and "yes", in any case.
	 */
	public static boolean isTrue(String s) {
		// The value is trimmed first, so " Yes " is true, while "2" and "on" are false.
		return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()) || "yes".equalsIgnoreCase(s.trim()));
	}

	/**
	 * A whole number of digits, optionally negative.
	 */
	public static boolean isNumeric(String s) {
		// Only a leading '-' is allowed, so "+12", "1.5" and " 12" fail. Passing does not mean the
		// number fits in an int.
		return s != null && s.matches("-?\\d+");
	}

	/**
	 * Density independent pixels to pixels.
	 */
	public static int pix(int dips) {
		// For example, 10 dips at density 1.5 gives round(15.0)=15 pixels.
		return Math.round(dips * metrics().density);
	}

	/**
	 * Same as pix: a size in dips as pixels.
	 */
	public static int dips(int dips) {
		return pix(dips);
	}

	/**
	 * Sizes of the configuration (points of a 320 point wide screen) in dips of this device, whose
	 * narrower side stands for the 320 points.
	 */
	public static Point deviceSizeConversion(Point configSize) {
		DisplayMetrics dm = metrics();
		// The narrower side is used so that the factor is the same in portrait and landscape.
		float widthDips = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
		float factor = widthDips / CONFIG_SCREEN_WIDTH;
		// For example, a 720x1280 screen at density 2 is 360 dips wide, giving a factor of 1.125;
		// a config size of 100x50 then becomes 113x56, since 112.5 rounds up and 56.25 rounds
		// down.
		return new Point(Math.round(configSize.x * factor), Math.round(configSize.y * factor));
	}

	public static int getDeviceWidth() {
		return metrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return metrics().heightPixels;
	}

	/**
	 * A header image height as the given share of the screen height.
	 */
	public static int getPreviewAvatarHeight(float share) {
		// For example, share 0.3 on a 1280 pixel tall screen gives 384; the height follows the
		// current orientation.
		return Math.round(getDeviceHeight() * share);
	}

	/**
	 * One of Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE.
	 */
	public static int getScreenOrientation() {
		return App.get().getResources().getConfiguration().orientation;
	}

	public static boolean isLandscapeMode() {
		return getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isNetworkUp() {
		ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as down.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether the section opens without the network: the app offers offline content, the user took
	 * it, the batch download has finished, and the section is one of those it stores.
	 */
	public static boolean isAvailableOffline(String section) {
		PreferenceManager prefMan = PreferenceManager.get();
		ConfigManager confMan = ConfigManager.get();
		// The config must exist and its offline mode must be anything but "none", which is also
		// the default when the key is missing.
		boolean offlineMode = confMan != null && !"none".equals(confMan.getValue(R.string.K_OFFLINE_MODE, "none"));
		// Section names are matched exactly and case-sensitively against OFFLINE_SECTIONS.
		return offlineMode && prefMan.getBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD)
				&& prefMan.getBoolean(PreferenceManager.BATCH_DOWNLOAD_FINISHED) && OFFLINE_SECTIONS.contains(section);
	}

	/**
	 * Logged in through any of the sign-in services.
	 */
	public static boolean isLoggedIn() {
		PreferenceManager prefMan = PreferenceManager.get();
		return prefMan.getBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK) || prefMan.getBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER)
				|| prefMan.getBoolean(PreferenceManager.IS_LOGGEDIN_FOURSQUARE)
				|| isLoggedIn(PreferenceManager.Preferences.WEIBO_TOKEN, PreferenceManager.Preferences.WEIBO_EXP)
				|| isLoggedIn(PreferenceManager.Preferences.RENREN_TOKEN, PreferenceManager.Preferences.RENREN_EXP);
	}

	/**
	 * A token is stored under tokenKey and has not expired: expKey holds its expiry in ms since
	 * 1970, or "0" for a token without expiry.
	 */
	public static boolean isLoggedIn(String tokenKey, String expKey) {
		PreferenceManager prefMan = PreferenceManager.get();
		if (isEmpty(prefMan.getString(tokenKey)))
			return false;
		String exp = prefMan.getString(expKey);
		// A missing, blank or "0" expiry keeps the login valid; an expiry that does not parse ends
		// it.
		if (isEmpty(exp) || "0".equals(exp))
			return true;
		try {
			return Long.parseLong(exp) > System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The class name of a section below the app's package: "FanWall" gives "fanwall.FanWall",
	 * "Links" stays "Links". A full class name (with a dot) is returned as it is.
	 */
	public static String prependSubPkgName(String section) {
		// A null section comes back as null, and a dotted name is taken as already qualified.
		if (section == null || section.indexOf('.') >= 0)
			return section;
		for (String[] entry : SUB_PACKAGES) {
			// Prefixes are matched in table order, so "PhotoGallery" gives "photos.PhotoGallery";
			// a name matching no prefix falls through unchanged.
			if (section.startsWith(entry[0]))
				return Strings.build(entry[1], ".", section);
		}
		return section;
	}

	public static boolean isCameraAvailable() {
		return App.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static boolean isIntentAvailable(String action, Uri uri) {
		Intent intent = new Intent(action, uri);
		// MATCH_DEFAULT_ONLY counts only activities that would answer a plain startActivity with
		// this intent.
		return !App.get().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean isPackageInstalled(String packageName) {
		try {
			// Flags 0 asks for no extra info; only whether the lookup throws matters.
			App.get().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the file and its folders when missing; true when the file is there afterwards.
	 */
	public static boolean ensureFileExists(String path) {
		File file = new File(path);
		if (file.exists())
			return true;
		File parent = file.getParentFile();
		// mkdirs creates every missing folder level. If it fails, the method gives up before
		// trying to create the file.
		if (parent != null && !parent.exists() && !parent.mkdirs())
			return false;
		try {
			// createNewFile returns false when the file already exists, e.g. if it was made in
			// between, so exists() is checked again.
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			return false;
		}
	}

	public static void shortVibrate() {
		Vibrator vibrator = (Vibrator) App.get().getSystemService(Context.VIBRATOR_SERVICE);
		// A device without a vibrator service is skipped; vibrate(40) asks for a 40 ms pulse.
		if (vibrator != null)
			vibrator.vibrate(40);
	}

	/**
	 * Sleeps; an interrupt ends the sleep and stays set on the thread.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static DisplayMetrics metrics() {
		// Read on every call, so sizes follow rotation and configuration changes.
		return App.get().getResources().getDisplayMetrics();
	}
}
