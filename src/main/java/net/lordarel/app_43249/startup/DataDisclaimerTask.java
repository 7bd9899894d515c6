package net.lordarel.app_43249.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import net.lordarel.app_43249.R;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;

/**
 * DataDeclaimer arbitrates the application's 'declaimer' behavior. In configurations that elect to the use declaimer feature, a modal window
 * will pop at startup to ask the user to accept data usage terms. If user declines, startup process is aborted.
 */
class DataDisclaimerTask extends StartupTaskAbstract
{
	static final String			TAG			= DataDisclaimerTask.class.getName();	
	private FragmentActivity	activity;
	private PreferenceManager	prefMan		= PreferenceManager.get();
	
	DataDisclaimerTask(final FragmentActivity activity, final Handler target)
	{
		super(target);
		
		this.activity = activity;
	}

	@Override
	public void execute()
	{	
		
		boolean showDisclaimer = Utils.isTrue(App.get().getString(R.string.use_disclaimer));
		// The prompt appears only when the config enables it and the user has not yet accepted.
		// Acceptance is stored, so the prompt is not shown again after that.
		if (showDisclaimer & !prefMan.getBoolean("hasAcceptedDisclaimer")) {
			DisclaimerDialog dialog = new DisclaimerDialog();
			dialog.show(activity.getSupportFragmentManager(), "disclaimer");
		} else {
			Log.i(TAG, "No disclaimer used");
			Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
			msg.sendToTarget();
		}
	}
	
	/**
	 * DisclaimerDialog shows a popup and asks the user if they accept the data usage terms that comes with using the app. If user declines,
	 * startup is aborted.
	 */
	private class DisclaimerDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon)
					.setMessage(R.string.application_disclaimer_text)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Log.i(TAG, "User accepted dislcaimer");
							// Stored so that later launches skip the prompt.
							prefMan.setBoolean("hasAcceptedDisclaimer", true);
							Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
							msg.sendToTarget();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface pDialog, int whichButton)
						{
							Log.w(TAG, "User rejected dislcaimer. Aborting.");
							// Stored as false, so the next launch asks again.
							prefMan.setBoolean("hasAcceptedDisclaimer", false);

							DisclaimerDialog.this.dismiss();
							// Code 2 makes Main finish and exit the process, which ends startup.
							Message msg = Message.obtain(Main.getStartupHandler(), 2); // Fail
							msg.sendToTarget();
						}
					}).create();
		}
	}
}
