// Stand-in for the GCM client library (com.google.android.gcm): the receiver of the registration
// and message broadcasts, which hands each to the app's GCM intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		// Starts the service without a wake lock, unlike the library's receiver, which holds one.
		context.startService(service);
	}

	/** The service that handles the intents: the app package's GCMIntentService by default. */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
