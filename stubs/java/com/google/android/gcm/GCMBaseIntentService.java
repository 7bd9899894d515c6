// Stand-in for the GCM client library (com.google.android.gcm): the base of the app's GCM intent
// service. It handles the intents that the receiver hands it: a registration (the id is kept and
// onRegistered told), an unregistration, a registration error (onRecoverableError first for
// SERVICE_NOT_AVAILABLE; registering again when it answers true) and a push message (onMessage).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, null);
				onUnregistered(context, oldId);
			} else if (error != null) {
				if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
					// Registers again at once, unlike the library, which schedules the retry by an
					// alarm after a backoff delay that doubles each time.
					if (onRecoverableError(context, error))
						GCMRegistrar.register(context, senderIds);
				} else {
					onError(context, error);
				}
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	/** True (the default) to register again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
