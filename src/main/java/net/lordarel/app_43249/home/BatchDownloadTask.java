package net.lordarel.app_43249.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import net.lordarel.app_43249.R;
import net.lordarel.batchdownload.BatchDownloadManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.PreferenceManager;

/**
 * The offline batch download, for an app whose configuration offers offline content (an
 * offline_mode other than "none"). The user is asked once; after a yes the download starts, and
 * starts again on later runs until it has finished. Completion is reported to target as message 3,
 * after the user has answered when asked.
 */
class BatchDownloadTask extends HomeTaskAbstract {

	static final String TAG = BatchDownloadTask.class.getName();

	BatchDownloadTask(AbstractActivityII activity, Handler target) {
		super(activity, target);
	}

	@Override
	public void execute() {
		boolean offered = !"none".equals(confMan.getValue(R.string.K_OFFLINE_MODE, "none"));
		if (!offered || isMoroConnect || prefMan.getBoolean(PreferenceManager.BATCH_DOWNLOAD_FINISHED)) {
			finishTask(3);
		} else if (prefMan.getBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD)) {
			BatchDownloadManager.get().start(activity);
			finishTask(3);
		} else if (!prefMan.getBoolean(PreferenceManager.USER_PROMPTED_FOR_BATCH_DOWNLOAD) && !activity.isFinishing()) {
			prefMan.setBoolean(PreferenceManager.USER_PROMPTED_FOR_BATCH_DOWNLOAD, true);
			showPrompt(new BatchDownloadPrompt(), "batch_download_prompt");
		} else {
			finishTask(3);
		}
	}

	private void finishTask(int message) {
		Message msg = Message.obtain(target, message);
		msg.sendToTarget();
	}

	/**
	 * A non-static inner class, so the dialog can use the task's prefMan and activity. Any way it
	 * closes, the next task follows.
	 */
	@SuppressLint("ValidFragment")
	private class BatchDownloadPrompt extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(activity)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.offline_caching)
					.setMessage(R.string.offline_caching_question_now)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							prefMan.setBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD, true);
							BatchDownloadManager.get().start(activity);
						}
					})
					.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							prefMan.setBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD, false);
						}
					})
					.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			finishTask(3);
		}
	}
}
