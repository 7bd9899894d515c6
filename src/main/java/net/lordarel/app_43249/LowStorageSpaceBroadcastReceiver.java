/*
 * Frees storage when the broadcast arrives by clearing both the live-stream cache and the general
 * image cache through ImageAccess.
 */
package net.lordarel.app_43249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.lordarel.dataaccess.ImageAccess;

public class LowStorageSpaceBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = LowStorageSpaceBroadcastReceiver.class.getName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try { // simply clear the cache to get more storage if needed
			ImageAccess.clearLivestreamCache();
			ImageAccess.clearCache();
		} catch (Exception e) {
			// Any failure is logged and swallowed, so an exception never escapes onReceive.
			Log.e(TAG, "", e);
		}
	}
}
