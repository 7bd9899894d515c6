/*
 * Points the GCM library's broadcast receiver at this app's GCMIntentService, so registration and
 * message intents are handled by that class.
 */
package net.lordarel.app_43249.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MoroGCMBroadcastReceiver extends GCMBroadcastReceiver {
	public static final String TAG = MoroGCMBroadcastReceiver.class.getName();

	@Override
	public String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
	
}
