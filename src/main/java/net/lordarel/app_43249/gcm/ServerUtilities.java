/*
 * Sends a device's GCM token to the configured push service, saving it on registration and
 * deleting it on unregistration. Both methods post the device id, the app id (as "band_id") and
 * the token on a new background thread. After the request call returns, that thread updates
 * GCMRegistrar's registered-on-server flag.
 */
package net.lordarel.app_43249.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ServerUtilities {
	public static final String TAG = ServerUtilities.class.getName();

	/**
	 * Register this account/device pair within the server.
	 *
	 */
	public static void register(final Context context, final String registrationId) {
		// The catch only covers building the request on the calling thread. Exceptions raised
		// inside the started thread are not caught here.
		try {
			
			ConfigManager confMan = ConfigManager.get();
			
			final String dataSource = confMan.getPushServiceSaveUrl();
			
			//  params
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("device_id", confMan.getDeviceId()));
			params.add(new BasicNameValuePair("band_id", confMan.getAppId()));
			params.add(new BasicNameValuePair("token", registrationId));
			
			final HttpClient httpClient = HttpClient.get();
			
			Thread t = ThreadFactory.newThread(new Runnable() {
				public void run() {
					httpClient.postRequest(dataSource, params);
					// Set after postRequest returns, on the same background thread. The
					// "registered_gcm" preference is written only by register.
					GCMRegistrar.setRegisteredOnServer(context, true);
					PreferenceManager.get().setBoolean("registered_gcm", true);
				}}, Strings.build(TAG, "->onRegistered().register"));
			t.start();
		} catch (Exception exc) {
			Log.e(TAG, "An error occured while sending push registrationId to server for onRegistered()", exc);
		}
	}

	/**
	 * Unregister this account/device pair within the server.
	 *
	 */
	public static void unregister(final Context context, final String registrationId) {
		try {
			
			ConfigManager confMan = ConfigManager.get();
			
			final String dataSource = confMan.getPushServiceDeleteUrl();

			//  params
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("device_id", confMan.getDeviceId()));
			params.add(new BasicNameValuePair("band_id", confMan.getAppId()));
			params.add(new BasicNameValuePair("token", registrationId));
			
			final HttpClient httpClient = HttpClient.get();
			
			Thread t = ThreadFactory.newThread(new Runnable() {
				public void run() {
					httpClient.postRequest(dataSource, params);
					// Clears GCMRegistrar's registered-on-server flag once the delete request call
					// returns.
					GCMRegistrar.setRegisteredOnServer(context, false);
				}}, Strings.build(TAG, "->onUnregistered().unregister"));
			t.start();
		} catch (Exception exc) {
			Log.e(TAG, "An error occured while sending push registrationId to server for unregister()", exc);
		}
	}
	
}
