/*
 * Stores app settings as key/value pairs in one private SharedPreferences file named by
 * PREFERENCE_LOGIN, through a lazily created shared instance. Callers obtain it with get() and
 * then read or write by key. Every setter commits immediately through one editor held for the life
 * of the instance. Keys come from the Preferences interface and the string constants here, and
 * their string values are what is persisted.
 */
package net.lordarel.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceManager {

	/**
	 * The string values, not the constant names, are the stored keys, so changing a value makes
	 * data saved under the old key unreachable.
	 */
	public interface Preferences {
		String AGE_GATE = "age_gate";
		String FACEBOOK_SESSION = "fbsession";
		String FACEBOOK_UID = "fbuid";
		String FOURSQUARE_TOKEN = "token";
    String SESSION_TRACKING_ENABLED = "sessionTrackingEnabled";
    String FANWALL_AUTO_REFRESH_ENABLED = "fanwallAutoRefreshEnabled";
		
		String DECLINED_PUSH = "declined_push", GOLDEN_TICKET = "golden_ticket";
		String RENREN_TOKEN = "renren_token", WEIBO_TOKEN = "weibo_token", TWITTER_USERNAME = "twitter_username", USER_ID = "userId", TWITTER_PASS = "twitter_pass";
		String WEIBO_EXP = "weibo_exp", RENREN_EXP = "renren_exp";
		
		String UPDATED_C2DM_ID = "push_updated_33";
		String REGISTERED_GCM = "registered_gcm";

		String MAILING_LIST_PROMPT_SHOWN = "mailingListPromptShown";

		String HOME_RESOURCES_RETRIEVED = "homePhotosRetrieved";
		
		String HAS_MUSIC_SECTION = "has_music_section";
		String IS_MUSIC_AT_STARTUP = "is_music_at_startup";
		String IS_PLAYER_INCLUDE = "is_player_include";
		String IS_PLAYER_OPEN = "is_player_open";
 		
		String GEOFENCING_ENABLED = "geofencing_enabled";
		String CONTENT_MANAGER_LEGACY_UPDATED = "contentManagerLegacyUpdated";
		
		String SONIC_NOTIFY_ENABLED = "cybeRenEnabled";
		
		String ON_BOARDING_COMPLETE = "onboardingComplete";
		
	}

    public static final String TAG = PreferenceManager.class.getName();

    /**
     * As with Preferences, these values are persisted keys and must stay unchanged to keep earlier
     * saved settings readable.
     */
    public static final String PREFERENCE_COMMERCE_CART = "commerce_cart",
            PREFERENCE_FAVORITE = "favortie",
			PREFERENCE_POLL = "poll", 
			PREFERENCE_LOGIN = "login_preference",
			PREFERENCE_IS_DYNAMIC_CONFIGURATION = "is_dynamic_configuration",
			PREFERENCE_CERT_TYPE = "certType",
			PREFERENCE_MY_EVENTS = "myEvents",
			PREFERENCE_LOCK_MAILINGLIST = "lockMailingList",
			HAS_ACCEPTED_DISCLAIMER = "hasAcceptedDisclaimer",
            IS_LOGGEDIN_FACEBOOK = "isLoggedInFacebook",
            IS_LOGGEDIN_TWITTER = "isLoggedInTwitter",
            IS_LOGGEDIN_FOURSQUARE = "isLoggedInFoursquare",
            BATCH_DOWNLOAD_FINISHED = "batchDownloadFinished",
            USER_ACCEPT_BATCH_DOWNLOAD = "userAcceptedBatch",
			USER_PROMPTED_FOR_BATCH_DOWNLOAD = "userPromptedForBatchDownload",
			IAP_RESTORE_TRANSACTION = "iapRestoreTransactions",
			IS_MORO_CONNECT = "is_moro_connect",
			MORO_CONNECT_APPID = "moro_connect_appId",
			MORO_CONNECT_MORODEV = "moro_connect_morodev",
			MORO_CONNECT_USERNAME = "moro_connect_username",
			MORO_CONNECT_PASSWORD = "moro_connect_password";

	/**
	 * Assigned only inside get(), so one instance serves the whole process once created.
	 */
	private static PreferenceManager prefMan;
	private SharedPreferences settings;

	private SharedPreferences.Editor editor;

	private PreferenceManager() {

        final Context context = App.get();

        // If no context is available, settings and editor remain null. Because get() caches this
        // instance, every later read or write through it throws NullPointerException.
        if (context == null) {
            Log.e(TAG, "Context from App.get() is null here and should not be");
            return;
        }

        settings = context.getSharedPreferences(PREFERENCE_LOGIN,
				Context.MODE_PRIVATE);
		// One editor is kept and reused by all setters and by remove.
		editor = settings.edit();
	}

	/**
	 * Returns the cached instance, creating it on first use; nothing resets it afterwards.
	 */
	public static PreferenceManager get() {
		if (prefMan == null)
			prefMan = new PreferenceManager();
		return prefMan;
	}

	public void setBoolean(String key, boolean preference) {
		editor.putBoolean(key, preference);
		// commit writes synchronously before returning, and its boolean success result is not
		// passed on to the caller.
		editor.commit();
	}

	public void setString(String key, String preference) {
		editor.putString(key, preference);
		editor.commit();
	}

	public void setInt(String key, int preference) {
		editor.putInt(key, preference);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false here, as null from getString(key) and as 0 from getInt.
		return settings.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultVal) {
		return settings.getBoolean(key, defaultVal);
	}

	public String getString(String key) {
		return settings.getString(key, null);
	}
	
	public String getString(String key, String defaultVal) {
		return settings.getString(key, defaultVal);
	}

	public int getInt(String key) {
		return settings.getInt(key, 0);
	}

	public void remove(String key) {
		// Removal is committed at once, so a following read returns the default.
		editor.remove(key);
		editor.commit();
	}

}
