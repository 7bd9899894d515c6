// Stand-in for the GCM client library (com.google.android.gcm): registering the device for push
// messages. There is no Google service here: register makes the device's registration id itself
// and broadcasts it to the app's GCM receiver (com.google.android.c2dm.intent.REGISTRATION), which
// hands it to the app's GCMBaseIntentService, as the service does. The id and whether the app's
// server knows it are kept in the library's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device cannot receive push messages (before
	 * Android 2.2).
	 */
	public static void checkDevice(Context context) {
		// Only the API level is checked here; the library's checkDevice also throws
		// IllegalStateException when the Google Services Framework package is not installed.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
	}

	/** The registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the device for the senders. The id arrives later through the app's receiver.
	 */
	public static void register(Context context, String... senderIds) {
		StringBuilder key = new StringBuilder(context.getPackageName());
		key.append('/').append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		for (String sender : senderIds)
			key.append('/').append(sender);
		// A name-based UUID of the package, ANDROID_ID and senders, so the same device and senders
		// always get the same id; with the library, Google's servers assign it.
		String id = "APA91" + UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString()
				.replace("-", "");
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, id);
		context.sendBroadcast(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/** Keeps the id the service was handed; null clears it. */
	static void setRegistrationId(Context context, String regId) {
		SharedPreferences.Editor editor = preferences(context).edit();
		if (regId == null)
			editor.remove(PROPERTY_REG_ID);
		else
			editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
