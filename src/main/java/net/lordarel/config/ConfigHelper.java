/*
 * Builds the app's remote-config identity and keeps it in one lazily created instance. At
 * construction it reads the app ID from resources, or from a stored preference, derives a hashed
 * device ID and assembles the config URL, and these values stay fixed afterwards. initConfigModel
 * fetches that URL into a ConfigModel and stores it under Files.DYNAMIC_CONFIG. Each instance that
 * is built successfully registers as an app-state observer. On every return to the foreground it
 * refetches in an AsyncTask and, when the result differs from the stored copy, saves it and offers
 * the user a relaunch. nullify drops the instance so the next get() rebuilds everything.
 */
package net.lordarel.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.actionbarsherlock.R;

import java.math.BigInteger;
import java.security.SecureRandom;

import net.lordarel.constants.Files;
import net.lordarel.exceptions.AppInitException;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.IAppStateObserver;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;

public class ConfigHelper implements IAppStateObserver {
	public static final String TAG = ConfigHelper.class.getName();
	private static final String DS = "/";
	
	/**
	 * Single instance; it stays null after a failed construction, so every later get() retries
	 * initConfig until one succeeds.
	 */
	private static ConfigHelper configHelper;
	
	private String deviceId = "";
	private String appId = "";
	private String configUrl = "";
	
	/**
	 * initConfig runs before registration, so an AppInitException leaves no observer registered
	 * for a half-built instance.
	 */
	private ConfigHelper() throws AppInitException {
		initConfig();
		App.registerApplicationStateObserver(this);
		
	}
	
	/**
	 * Returns null, after logging, when construction throws, so callers can receive null here.
	 */
	public static ConfigHelper get() {
		if (configHelper == null) {
			try {
				configHelper = new ConfigHelper();
			} catch (AppInitException e) {
				Log.e(TAG, "Application Config Initialization Exception", e);
			}
		}
		return configHelper;
	}
	
	/**
	 * The next get() builds a new instance, which rereads the app ID and device ID and registers
	 * itself as an observer again.
	 */
	public static void nullify() {
		configHelper = null;
	}
	
	private void initConfig() throws AppInitException {
		PreferenceManager prefMan = PreferenceManager.get();
		Context context = App.get();
		
		// Without a context there are no resources or system services, so construction fails and
		// get() returns null.
		if (context == null)
			throw new AppInitException("initConfig() failed");
		
		appId = context.getString(R.string.app_id);
		// For these two resource values the ID actually used comes from the stored preference
		// instead.
		if (appId.equals("1219") || appId.equals("10404")){
			appId=prefMan.getString("moro_connect_appId");
		}
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String legacyDeviceId = tm.getDeviceId();
		
		// With a telephony ID the hash input is that ID alone; otherwise it is ANDROID_ID joined
		// to appId with "_", so the fallback device ID also changes whenever appId changes.
		if (!Utils.isEmpty(legacyDeviceId)) {
			deviceId = Strings.md5(legacyDeviceId, "HASH_SALT_PLACEHOLDER");
		} else {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceId = Strings.md5(Strings.build(id, "_", appId), "HASH_SALT_PLACEHOLDER");
		}
		
		// Debug override: a random number of up to 130 bits written in base 32, which is at most
		// 26 digits because 32 = 2^5 and 130 / 5 = 26; it changes on every initConfig.
		if (Debug.RANDOM_DEVICE_ID)
			deviceId = new BigInteger(130, new SecureRandom()).toString(32);
		
		// The path after the two resource parts is /appId/legacyDeviceId/deviceId; for example app
		// ID A, telephony ID L and hash H give /A/L/H, so the raw telephony ID travels alongside
		// its hash.
		configUrl = Strings.build(R.string.base_url, R.string.dynamic_config_url, DS, appId, DS, legacyDeviceId, DS, deviceId);
	}
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public String getAppId() {
		return appId;
	}
	
	/**
	 * Fetches and parses on the calling thread, then overwrites the stored config; on failure it
	 * logs and leaves the stored file untouched.
	 */
	public void initConfigModel() {
		try {
			ConfigModel configModel = new ConfigModel(configUrl);
			FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, configModel);
		} catch (AppInitException e) {
			Log.e(TAG, "error fetching fresh tabs data");
		}
	}
	
	@Override
	public void handleApplicationsStateChange(boolean appInBackground) {
		Log.i(TAG, "handleApplicationsStateChange() refresh config data when coming back from background: " + appInBackground);
		// Only the return to the foreground triggers a refresh; moving to the background does
		// nothing.
		if (!appInBackground) {
			try {
				final Context context = App.get();
				if (context != null) {
					Log.i(TAG, "retreive fresh configModel data");
					// doInBackground runs off the UI thread, and onPostExecute runs back on the UI
					// thread, where the dialog is built.
					new AsyncTask<String, ConfigModel, ConfigModel>() {
						@Override
						protected ConfigModel doInBackground(String... params) {
							// A failed fetch yields null, and onPostExecute ignores null.
							ConfigModel model = null;
							try {
								model = new ConfigModel(params[0]);
							} catch (AppInitException e) {
								Log.e(TAG, "", e);
							}
							return model;
						}
						
						@Override
						protected void onPostExecute(ConfigModel configModel) {
							if (configModel != null) {
								Object currentConfigObject = FileSystemAccessor.get().getReadFileToObject(Files.DYNAMIC_CONFIG);
								// Nothing is written when no config has been stored yet; only an
								// existing copy that differs is replaced.
								if (currentConfigObject != null) {
									ConfigModel currentConfigModel = (ConfigModel) currentConfigObject;
									// ConfigModel does not override equals here, so this
									// comparison uses whatever its superclass chain provides.
									if (!configModel.equals(currentConfigModel)) {
										// update config file
										FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, configModel);
										// notify user the application must be reloaded
										new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(context.getString(R.string.reload_content_title))
												.setMessage(context.getString(R.string.reload_content_message))
												.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														Intent intent = context.getPackageManager().getLaunchIntentForPackage(
																context.getPackageName());
														// CLEAR_TOP finishes any activities above the launch
														// activity when that activity is already in the
														// task, so the UI restarts on the new config.
														intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														context.startActivity(intent);
													}
												}).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
														dialog.dismiss();
													}
												}).create().show();
									}
								}
							}
						}
					}.execute(configUrl);
				}
			} catch (Exception e) {
				// Catches only failures while creating and starting the task; exceptions inside
				// doInBackground or onPostExecute happen later and are not caught here.
				Log.e(TAG, "Exception retrieving configuration remotely", e);
			}
		}
	}
}
