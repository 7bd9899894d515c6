/*
 * Decides at home startup whether to register the device for Google Cloud Messaging push, then
 * reports completion by sending message 3 to the target Handler. execute skips push when the user
 * declined it or isMoroConnect is set. It re-registers without asking when the push_updated_33
 * flag is set, and shows a dialog when the device is not yet marked as registered. Each branch of
 * execute and each way out of the dialog ends in finishTask(3).
 */
package net.lordarel.app_43249.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.gcm.ServerUtilities;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

class PushNotificationsTask extends HomeTaskAbstract {

	static final String TAG = PushNotificationsTask.class.getName();
	
	PushNotificationsTask(AbstractActivityII activity, Handler target) {
		super(activity, target);
	}

	@Override
	public void execute() {
		boolean declinedPush = prefMan.getBoolean("declined_push", false);
		if (!declinedPush && !isMoroConnect) {
			// The flag is removed after the re-registration, so it triggers on only one launch.
			boolean updateUserGCM = prefMan.getBoolean("push_updated_33");
			if (updateUserGCM) {
				registerGCMUser();
				prefMan.remove("push_updated_33");
				finishTask(3);
			} else if (!prefMan.getBoolean("registered_gcm") && !activity.isFinishing()) {
				showPrompt(new PushNotificationsPrompt(), "push_prompt");
			} else {
				finishTask(3);
			}
		} else {
			finishTask(3);
		}
	}

	private void finishTask(int message) {
		// Message.obtain takes a pooled message with target and what set, and sendToTarget queues
		// it on that handler.
		Message msg = Message.obtain(target, message);
        msg.sendToTarget();
	}

	@SuppressLint("ValidFragment")
	private class PushNotificationsPrompt extends DialogFragment {
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(activity)
	        .setIcon(R.drawable.icon)
	        .setTitle(R.string.push_settings)
	        .setMessage(String.format(getString(R.string.push_message), confMan.getAppName()))
	        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Yes clears the declined flag, so later launches don't skip push.
	            	prefMan.setBoolean("declined_push", false);
					registerGCMUser();
	    			finishTask(3);
	            }
	        })
	        .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// No thanks stores the refusal, so execute skips push on later launches.
	            	prefMan.setBoolean("declined_push", true);
	            	dismiss();
	    			finishTask(3);
	            }
	        })
	        .create();
		}

		/**
		 * Back or a tap outside cancels the dialog without pressing a button, so finishTask here
		 * still reports the task done.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			finishTask(3);
		}
	}
	
	/**
	 * checkDevice throws when the device can't use GCM, and then only a toast is shown. Without a
	 * registration id the device registers with GCM. With an id that isn't yet on the server, the
	 * id is sent through ServerUtilities.
	 */
	private void registerGCMUser() {
		try {
			GCMRegistrar.checkDevice(activity);
		} catch (Exception e) {
			Log.e(TAG, "Exception checking for GCM", e);
			MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_LONG);
			return;
		}
		String regId = GCMRegistrar.getRegistrationId(App.get());
        if (Utils.isEmpty(regId)) {
        	GCMRegistrar.register(activity, "YOUR_GCM_SENDER_ID");
        } else if (!GCMRegistrar.isRegisteredOnServer(activity)) {
        	ServerUtilities.register(activity, regId);
        }
	}
}
