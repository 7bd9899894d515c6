/*
 * Receives GCM callbacks. Registration and unregistration are forwarded to ServerUtilities. Each
 * message becomes a system notification whose tap opens NotificationServicePopup with the message
 * fields as extras. Errors are logged, and unrecoverable ones are also shown as a toast posted
 * through a Handler.
 */
package net.lordarel.app_43249.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import net.lordarel.app_43249.NotificationServicePopup;
import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String TAG_ = GCMIntentService.class.getName();

    /**
     * Bound to the thread that constructs the service, which Android does on the main thread.
     * onError posts its toast here.
     */
    private Handler handler = new Handler();
    
// Constructor
	public GCMIntentService() {
		super(Config.SENDER_ID);
	}

// Registration Callbacks
	@Override
	public void onRegistered(final Context context, final String registrationId) {
	    ServerUtilities.register(context, registrationId);
	}
	
	@Override
	public void onUnregistered(Context context, String registrationId) {
	    ServerUtilities.unregister(context, registrationId);
	}
	
// Message
	@Override
	protected void onMessage(Context context, Intent intent) {
	    try {
			// Absent extras come back as null. A message with no extras bundle throws here and is
			// only logged by the catch below.
			String message = intent.getExtras().getString(Config.C2DM_MESSAGE_EXTRA);
			String title = intent.getExtras().getString(Config.C2DM_TITLE_EXTRA);
			String action = intent.getExtras().getString(Config.C2DM_ACTION_EXTRA);
			String queueId = intent.getExtras().getString(Config.C2DM_QUEUE_ID);
	
			String appName = getString(R.string.app_name);
			String from = String.format(getString(R.string.push_notification_from), appName);
			int icon = R.drawable.icon;
			// Ticker and body both show the "from" line built from the app name; the push text
			// becomes the notification title.
			CharSequence tickerText = from;
			CharSequence contentTitle = message;
			CharSequence contentText = from;
			long when = System.currentTimeMillis();
			Intent notificationIntent = new Intent(context, NotificationServicePopup.class); 
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        notificationIntent.putExtra(IntentExtras.get("message"), message);
	        notificationIntent.putExtra(IntentExtras.get("title"), title);
	        notificationIntent.putExtra(IntentExtras.get("action"), action);
	        notificationIntent.putExtra(IntentExtras.get("queueId"), queueId);
	        // Uses the same value as the notification id passed to notify below.
	        notificationIntent.putExtra(IntentExtras.get("id"), TAG_.hashCode());
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
			// extras. Together with the fixed notification id, each new message replaces the
			// previous notification.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			Notification notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
					.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(TAG_.hashCode(), notification);
		} catch (Exception exc) {
			Log.e(TAG_, "", exc);
		}
	}

// Errors
	@Override
	public void onError(Context context, final String errorId) {
		// The toast is posted to the service's Handler rather than shown from the callback's own
		// thread.
		handler.post(new Runnable() {
	        public void run() {
				Log.i(TAG_, "Received error: " + errorId);
				MoroToast.makeText(Strings.build(getString(R.string.push_error), "\n\n", errorId), Toast.LENGTH_LONG);
	        }
		});
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG_, "Received recoverable error: " + errorId);
		// Logs the error, then leaves the retry decision to the GCM base class.
		return super.onRecoverableError(context, errorId);
	}

}
