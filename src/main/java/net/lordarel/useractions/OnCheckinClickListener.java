/*
 * Decides what a check-in click does: offline it shows a toast; logged in to both Foursquare and
 * Facebook it offers a service picker; logged in to one it opens Venues for that service; logged
 * in to neither it offers a login picker. Both pickers list the configured check-in services with
 * icons. A pick in the check-in picker opens Venues with the lowercased caption as its type, while
 * the login picker hands the pick to OnSocialClickListener.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.locations.Venues;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;
import net.lordarel.helpers.DialogOptionsListAdapter;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

public class OnCheckinClickListener extends MoroActionListener {
	/**
	 * Ids passed to launchDialog; each selects a dialog title and row listener.
	 */
	private static final int DIALOG_CHECKIN = 1;	
	private static final int DIALOG_LOGIN = 2;

	/**
	 * Replaced on each launchDialog call; the check-in row listener reads it to map a clicked row
	 * back to its item, so it must belong to the dialog on screen.
	 */
	private DialogOptionsListAdapter optionsListAdapter;

	public OnCheckinClickListener(Activity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		} else {
			// Both logins are tested first; otherwise either single-login branch below would catch
			// this case.
			if (prefMan.getBoolean("isLoggedInFoursquare") && prefMan.getBoolean("isLoggedInFacebook")) {
				launchDialog(DIALOG_CHECKIN);
			} else if (prefMan.getBoolean("isLoggedInFacebook")) {
				Intent intent = new Intent(App.get(), Venues.class);
				intent.putExtra(IntentExtras.get("type"), "facebook");
				activity.startActivity(intent);
			} else if (prefMan.getBoolean("isLoggedInFoursquare")) {
				Intent intent = new Intent(App.get(), Venues.class);
				intent.putExtra(IntentExtras.get("type"), "foursquare");
				activity.startActivity(intent);
			} else {
				launchDialog(DIALOG_LOGIN);
			}
		}
	}

	public void launchDialog(int id) {
		optionsListAdapter = new DialogOptionsListAdapter(activity);
		List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();

		// Each configured service becomes a row whose icon is looked up by the lowercased name.
		for (String option : ConfigManager.get().getCheckinServices())
			options.add(optionsListAdapter.new OptionItem(option, MenuHelper.getSocialIconResId(option.toLowerCase())));

		// With no services configured, a toast is shown instead of an empty dialog.
		if (options.size() > 0) {
			optionsListAdapter.setItems(options);                                                

			// Any other id fills the adapter but shows nothing.
			switch (id) {
			case DIALOG_CHECKIN: 
				// -1 leaves no row preselected, and picking a row calls the listener at once.
				new AlertDialog.Builder(activity)
				.setTitle(R.string.check_in)
				.setSingleChoiceItems(optionsListAdapter, -1, new OnCheckinOptionClickListener())
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			case DIALOG_LOGIN:
				new AlertDialog.Builder(activity)
				.setTitle(R.string.login_btn)
				.setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(activity, optionsListAdapter, 208))
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
				break;
			}        
		} else {
			MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT, 215132);
		}
	} 
	
	private class OnCheckinOptionClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			 // whichButton is the picked row index; a caption such as "Foursquare" becomes the
			 // type "foursquare".
			 DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(whichButton);
			 checkin(option.caption.toLowerCase());
			 dialog.dismiss();
		}
	}
	
	/**
	 * Public, so a service name can be passed directly; it goes unchanged into the type extra.
	 */
	public void checkin(String service) {
		Intent intent = new Intent(App.get(), Venues.class);
		intent.putExtra(IntentExtras.get("type"), service);
		activity.startActivity(intent);
	}
}
