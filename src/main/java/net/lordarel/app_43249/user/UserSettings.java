/*
 * Shows the user's settings as checkbox preferences, removes the ones the configuration or the age
 * check does not allow, and keeps them in step with local preferences and the server. onCreate
 * builds each row and then loads the user account profile; the listener posts dataReady to the
 * main thread, which fills the boxes and only then sets initialized. When the activity stops after
 * a user edit, UpdateAccountTask saves local flags and push registration, posts two flags to the
 * server, and reloads the profile fresh. Toggling offline content can start a batch download
 * (after a confirmation dialog) or stop one.
 */
package net.lordarel.app_43249.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.cyberen.sdk.core.Sonic;

import java.util.ArrayList;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.gcm.ServerUtilities;
import net.lordarel.batchdownload.BatchDownloadManager;
import net.lordarel.config.ConfigManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;
import net.lordarel.models.DataRow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSettings extends PreferenceActivity  {

	
	static final String TAG = UserSettings.class.getName();
	
	private PreferenceScreen preferenceScreen;
	private CheckBoxPreference locationServices, offlineContent, pushNotifications, directMessaging, cybeRen, geofencedMessaging, fanwallAutoRefresh;
	/**
	 * initialized stays false until dataReady has filled the boxes. dirtyData records a user edit
	 * made after that. stopping suppresses the UI refresh once the activity has stopped.
	 */
	private boolean initialized, dirtyData, stopping, ageVerified;
	private ConfigManager confMan = ConfigManager.get();
	private PreferenceManager prefMan = PreferenceManager.get();
	private boolean clientUsesBatch, finishedBatch, hasCybeRen, cybeRenEnabled, pushNotificationsEnabled, fanwallEnabled;
	/**
	 * Bound to the main looper so the data callbacks update preference views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private DataRow item;
	private OnPrefDataReadyListener onPrefDataReadyListener = new OnPrefDataReadyListener();
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{  
	    super.onCreate(savedInstanceState);  
	    addPreferencesFromResource(R.layout.user_settings);
	    preferenceScreen = (PreferenceScreen) findPreference("preference_screen");
	    
	    // The age check passes with a stored "passed" age-gate value or a logged-in user. It
	    // decides whether the location, direct messaging and geofencing rows are shown.
	    ageVerified = "passed".equals(prefMan.getString("age_gate")) || Utils.isLoggedIn();
	    
	    // Push is offered only when Versions.minFroyo() holds; otherwise the flag stays false and
	    // createPushNotifications removes the row.
	    if(Versions.minFroyo()) pushNotificationsEnabled = true;
	    
	    // Each create method sets the availability flag that dataReady and UpdateAccountTask later
	    // check before touching that preference. pushNotificationsEnabled must already be set
	    // before createPushNotifications runs.
	    createOfflineContent();
	    createCybeRen();
	    createLocationServices();
	    createFanwallAutoRefresh();
	    createPushNotifications();
	    createDirectMessaging();
	    createGeofencedMessaging();
	    createPrivacyPolicy();
	    
	    // The first fill goes through getData; only the reload after a save uses getFreshData.
	    getUserProfile(false);
	    
	}

	private void getUserProfile(boolean isFresh) {
		
		String url = confMan.getUserAccountUrl();
		
		if(isFresh)
			DataAccess.newInstance().getFreshData(url, "UserAccount", onPrefDataReadyListener);
		else
			DataAccess.newInstance().getData(url, "UserAccount", onPrefDataReadyListener);
		
	}
	
	private void createOfflineContent() {
		// Batch mode counts as on for any offline-mode value other than "none", which is also the
		// default when the key is absent.
		clientUsesBatch = !confMan.getValue(R.string.K_OFFLINE_MODE, "none").equals("none");
	    finishedBatch = prefMan.getBoolean("batchDownloadFinished", false);
		offlineContent = (CheckBoxPreference) findPreference("offline_content");
		if(clientUsesBatch) {
			offlineContent.setOnPreferenceChangeListener(offlineCheckListener);
		} else { // remove from user settings page
			preferenceScreen.removePreference(offlineContent);
		}
	}
	
	private void createCybeRen() {
		// Read once here. dataReady restores the checkbox from this value, and UpdateAccountTask
		// writes "1" or "0" back to the same key.
		cybeRenEnabled =Utils.isTrue(prefMan.getString("cybeRenEnabled"));
		// The Sonic row is kept only when the config has a notify app id.
		hasCybeRen = !Utils.isEmpty(confMan.getValue(R.string.K_SONIC_NOTIFY_APP_ID));
		cybeRen = (CheckBoxPreference) findPreference("sonic_notify");
		if(hasCybeRen) {
			cybeRen.setOnPreferenceChangeListener(dirtyDataListener);
		} else {
			preferenceScreen.removePreference(cybeRen);
		}
	}
	
	private void createLocationServices() {
		locationServices = (CheckBoxPreference) findPreference("location_services");
		if(ageVerified) {
			locationServices.setOnPreferenceChangeListener(dirtyDataListener);
		} else { // remove from user settings page
			preferenceScreen.removePreference(locationServices);
		}
	}
	
	private void createFanwallAutoRefresh() {
		fanwallAutoRefresh = (CheckBoxPreference) findPreference("fanwall_auto_refresh");
		fanwallEnabled = confMan.hasSection("FanWallViewController");
		if(fanwallEnabled) {
			fanwallAutoRefresh.setOnPreferenceChangeListener(dirtyDataListener);
		} else { // remove from user settings page
			preferenceScreen.removePreference(fanwallAutoRefresh);
		}
	}
	
	private void createPushNotifications() {
		pushNotifications = (CheckBoxPreference) findPreference("push_notifications");
		if(pushNotificationsEnabled) {
			pushNotifications.setOnPreferenceChangeListener(dirtyDataListener);
		} else { // remove from user settings page
			preferenceScreen.removePreference(pushNotifications);
		}
	}
	
	private void createDirectMessaging() {
		directMessaging = (CheckBoxPreference) findPreference("direct_messaging");
		if(Debug.SOCIAL_ENABLED && ageVerified ) {
			directMessaging.setOnPreferenceChangeListener(dirtyDataListener);
		} else { // remove from user settings page
			preferenceScreen.removePreference(directMessaging);
		}
	}
	
	private void createGeofencedMessaging() {
		geofencedMessaging = (CheckBoxPreference) findPreference("geofenced_messaging");
		if(ageVerified) {
			geofencedMessaging.setOnPreferenceChangeListener(dirtyDataListener);
		} else {
			preferenceScreen.removePreference(geofencedMessaging);
		}
	}
	
	private void createPrivacyPolicy() {
		String certType = prefMan.getString("certType");
		// Picks one of two privacy pages by the stored certificate type. The preference opens the
		// page through its ACTION_VIEW intent in whatever app handles the link, with no click
		// handler.
		String u = "whitelabel".equals(certType) ? "http://whitelabel.example/home/privacy" : "http://appmaker.example/home/privacy";
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse(u)); 
		Preference privacyPolicy = (Preference) findPreference("privacy_policy");
		privacyPolicy.setIntent(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Set before the save task starts, so a profile reload that finishes while stopped does
		// not post dataReady.
		stopping = true;
		// Saving happens only after the user changed something following the initial fill. The
		// task is started as the activity leaves the screen.
		if(dirtyData)
			new UpdateAccountTask().execute(); // update server
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		stopping = false;
	}
	
	private Preference.OnPreferenceChangeListener dirtyDataListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Edits made before dataReady finishes are accepted but not flagged, so on their own
			// they are not sent on stop.
			if(initialized) dirtyData = true;
			return true;
		}
	};
	
	private Preference.OnPreferenceChangeListener offlineCheckListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if(initialized) {
				dirtyData = true;
				if(!finishedBatch) {
					// onPreferenceChange runs before the new value is stored, so isChecked still
					// returns the old state. False means the user is turning offline content on,
					// which prompts to start the download; true means it is being turned off,
					// which stops it. Once the batch has finished (flag read at creation),
					// toggling does neither.
					boolean status = ((CheckBoxPreference)preference).isChecked();
					if(!status) {
						startBatchDownload();
					} else {
						stopBatchDownload();
					}
				}
			}
			return true;
		}
	};
	
	
	/**
	 * Saves in three phases. onPreExecute reads the boxes and updates local preferences and push
	 * registration on the UI thread. doInBackground posts the two server-side flags, and
	 * onPostExecute reloads the profile.
	 */
	private class UpdateAccountTask extends AsyncTask<Void, Void, String> {

		/**
		 * Copied in onPreExecute so the background thread never reads the preference views.
		 */
		private boolean directMsgChecked, locationChecked;
		
		@Override 
		protected void onPreExecute() {
			if(hasCybeRen) {
				try {
					if(cybeRen.isChecked()) {
						prefMan.setString("cybeRenEnabled", "1");
						// When Sonic.get() returns null, only the stored flag changes.
						if(Sonic.get() != null) Sonic.get().startListening();
					} else {
						prefMan.setString("cybeRenEnabled", "0");
						if(Sonic.get() != null) Sonic.get().stopListening();
					}
				} catch(Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			// Offline and fanwall flags are written only when their rows were shown; geofencing is
			// saved regardless.
			if(clientUsesBatch) prefMan.setBoolean("userAcceptedBatch", offlineContent.isChecked());
			if(fanwallEnabled) prefMan.setBoolean("fanwallAutoRefreshEnabled", fanwallAutoRefresh.isChecked());
			prefMan.setBoolean("geofencing_enabled", geofencedMessaging.isChecked());
			if(pushNotificationsEnabled) {
				// If push is checked and there is no registration id, GCM registration starts. If
				// it is checked and the id is not yet registered on the server, it is registered
				// there. If unchecked, the current id is unregistered from the server.
				String regID = GCMRegistrar.getRegistrationId(UserSettings.this);
				if(pushNotifications.isChecked()) {
					if(Utils.isEmpty(regID)){
						GCMRegistrar.register(UserSettings.this, "YOUR_GCM_SENDER_ID");
					} else if(!GCMRegistrar.isRegisteredOnServer(UserSettings.this)) {
						ServerUtilities.register(UserSettings.this, regID);
					}
				} else{
					ServerUtilities.unregister(UserSettings.this, regID);
				}
			}
			directMsgChecked = directMessaging.isChecked();
			locationChecked = locationServices.isChecked();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = confMan.getUserProfileUpdateUrl();
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			// These are sent as "true" or "false", while the profile reports the same fields as
			// "1" when on, as dataReady reads them.
			args.add(new BasicNameValuePair("direct_messaging", Boolean.toString(directMsgChecked)));
			args.add(new BasicNameValuePair("save_location", Boolean.toString(locationChecked)));
			// The response string is not used; onPostExecute only triggers a reload.
			return HttpClient.get().postRequest(url, args);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Reloads with fresh data so the boxes show what the server now holds.
			getUserProfile(true);
		}
	};
	

		
	private class OnPrefDataReadyListener extends OnDataReadyAdapter {
		
		@Override
		public void onDataReady(Object data) {
			UserProfileModel dataModel = (UserProfileModel) data;
			
			// The row is stored even when stopping; only the UI refresh is skipped.
			item = dataModel.getFirst();
			
			if(!stopping) handler.post(dataReady); 
		}
		
		@Override
		public void onDataError(Exception ex) {
			// Errors are shown even while stopping, unlike successful loads.
			handler.post(error);
		}
		
	};
	
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(R.string.error_loading_user_settings, Toast.LENGTH_SHORT);
		}
	};
	
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			String directMsgEnabled = item.getValue(R.string.K_DIRECT_MESSAGING);
			// A server value counts as on only when it is exactly "1"; an empty value or any other
			// value leaves the box unchecked.
			directMessaging.setChecked(!Utils.isEmpty(directMsgEnabled) && directMsgEnabled.equals("1"));
			String regID = GCMRegistrar.getRegistrationId(UserSettings.this);
			boolean registeredGoogle = GCMRegistrar.isRegisteredOnServer(UserSettings.this);
			if(pushNotificationsEnabled){
				// Push shows as on only when there is a GCM id and it is marked registered on the
				// server.
				if(Utils.isEmpty(regID) || !registeredGoogle){
					pushNotifications.setChecked(false);
				} else {
					pushNotifications.setChecked(true);
				}
			}
			if(hasCybeRen) {
				cybeRen.setChecked(cybeRenEnabled);
			}
			if(clientUsesBatch) {
				offlineContent.setChecked(prefMan.getBoolean("userAcceptedBatch", false));
			}
			if(fanwallEnabled) {
				// Fanwall auto refresh and geofencing default to on when never saved; offline
				// content defaults to off.
				fanwallAutoRefresh.setChecked(prefMan.getBoolean("fanwallAutoRefreshEnabled", true));
			}
			geofencedMessaging.setChecked(prefMan.getBoolean("geofencing_enabled", true));
			String locSrv = item.getValue(R.string.K_SAVE_LOCATION);
			locationServices.setChecked(!Utils.isEmpty(locSrv) && locSrv.equals("1") ? true: false);
			// Set last, after all the programmatic setChecked calls, so only user edits from here
			// on mark dirtyData or start and stop downloads.
			initialized = true;
		}
	};
	
	

	// ********** Batch download methods ********** //

	private static final int DIALOG_PROMPT_FOR_OFFLINE = 1;
	
	private void startBatchDownload() {
		showDialog(DIALOG_PROMPT_FOR_OFFLINE);
	}
	
	private void stopBatchDownload() {
		BatchDownloadManager.get().stop();
	}
	
    /**
     * Built through the managed-dialog API when showDialog is called. Yes starts the batch
     * download for this activity, and No just closes the dialog. The checkbox keeps its new state
     * either way, because the listener already returned true.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROMPT_FOR_OFFLINE:
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.offline_caching)
                .setMessage(R.string.offline_caching_question_now)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	BatchDownloadManager.get().start(UserSettings.this);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        break;
        default:
            dialog = null;
        }
        return dialog;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removes the menu item with id 0 each time the menu is prepared, before the default
		// handling runs.
		menu.removeItem(0);
		return super.onPrepareOptionsMenu(menu);
	}

}
