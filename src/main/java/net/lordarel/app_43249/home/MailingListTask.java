package net.lordarel.app_43249.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Invites the user, once, to join the mailing list that the configuration describes
 * ("mailing_list": its title and description); yes opens the MailingList sign-up form. Not asked
 * when the list is locked for an under-age user. Completion is reported to target as message 3,
 * after the user has answered when asked.
 */
class MailingListTask extends HomeTaskAbstract {

	static final String TAG = MailingListTask.class.getName();

	private DataRow mailingList;

	MailingListTask(AbstractActivityII activity, Handler target) {
		super(activity, target);
	}

	@Override
	public void execute() {
		mailingList = confMan.getData(R.string.K_MAILING_LIST);
		if (mailingList != null && !isMoroConnect && !prefMan.getBoolean("mailingListPromptShown")
				&& !prefMan.getBoolean("lockMailingList") && !activity.isFinishing()) {
			prefMan.setBoolean("mailingListPromptShown", true);
			showPrompt(new MailingListPrompt(), "mailing_list_prompt");
		} else {
			finishTask(3);
		}
	}

	private void finishTask(int message) {
		Message msg = Message.obtain(target, message);
		msg.sendToTarget();
	}

	/**
	 * A non-static inner class, so the dialog can use the task's fields. Any way it closes, the
	 * next task follows.
	 */
	@SuppressLint("ValidFragment")
	private class MailingListPrompt extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String title = mailingList.getValue(R.string.K_TITLE);
			return new AlertDialog.Builder(activity)
					.setIcon(R.drawable.icon)
					.setTitle(Utils.isEmpty(title) ? confMan.getAppName() : title)
					.setMessage(mailingList.getValue(R.string.K_DESCRIPTION))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Named, as the sections are, rather than referenced.
							Intent intent = new Intent().setClassName(activity,
									Strings.build(activity.getPackageName(), ".mailinglist.MailingList"));
							intent.putExtra(IntentExtras.get("title"), title);
							activity.startActivity(intent);
						}
					})
					.setNegativeButton(R.string.no_thanks, null)
					.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			finishTask(3);
		}
	}
}
