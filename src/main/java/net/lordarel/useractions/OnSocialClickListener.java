/*
 * Handles a pick in an options dialog. It lowercases the chosen item's caption, passes it as the
 * account type to SocialAccounts for a result, then dismisses the dialog.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import net.lordarel.app_43249.user.SocialAccounts;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;
import net.lordarel.helpers.DialogOptionsListAdapter;

public class OnSocialClickListener implements DialogInterface.OnClickListener {
	
	private Activity activity;
	private DialogOptionsListAdapter optionsListAdapter;
	/**
	 * The constructor always overwrites this default.
	 */
	private int requestCode = 207;
	
	public OnSocialClickListener(Activity activity, DialogOptionsListAdapter optionsListAdapter,
			int requestCode) {
		this.activity = activity;
		this.optionsListAdapter = optionsListAdapter;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The clicked index is used as the adapter position.
		DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(whichButton);
		String caption = option.caption.toLowerCase();
		Intent intent = new Intent(App.get(), SocialAccounts.class);
		intent.putExtra(IntentExtras.get("accountType"), caption);
		activity.startActivityForResult(intent, requestCode);
		dialog.dismiss();
	}

}
