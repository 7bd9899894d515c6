/*
 * Shows an invite dialog listing the configured share services. Picking a service either opens the
 * friends-invite screen for it or passes the click to a social listener. execute checks the
 * network and then builds the dialog through createDialog. createDialog rebuilds the adapter and
 * the social listener every time, so OnInviteOptionClickListener reads the same adapter the shown
 * dialog uses. On a pick, the chosen row's caption is matched against four known services and
 * their stored login state. A logged-in service goes to invite; anything else goes to
 * OnSocialClickListener.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.user.FriendsInviteList;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;
import net.lordarel.helpers.DialogOptionsListAdapter;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

public class OnFriendsInviteClickListener extends MoroActionListener {		 
	
////////////////////////////////////////////////////////////////////////
///// Constants
/////	
	private static final int DIALOG_INVITE = 1;
	

////////////////////////////////////////////////////////////////////////
///// Private Fields
/////
	private OnSocialClickListener onSocialClickListener;
	/**
	 * Both fields are replaced on every createDialog call and read later by
	 * OnInviteOptionClickListener, so a pick always resolves against the adapter of the most
	 * recently built dialog.
	 */
	private DialogOptionsListAdapter optionsListAdapter;
	

////////////////////////////////////////////////////////////////////////
///// Constructor
/////	
	public OnFriendsInviteClickListener(Activity activity) {
		super(activity);
	}
	

////////////////////////////////////////////////////////////////////////
///// Interface Implementation
/////

	@Override
	public void execute() {
		// When offline, no dialog is built and only a short toast is shown.
		if (Utils.isNetworkUp())
			createDialog(DIALOG_INVITE).show();
		else
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
	}

	/**
	 * The service rows are filled in before the switch, whatever id is passed; only DIALOG_INVITE
	 * produces a dialog.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		optionsListAdapter = new DialogOptionsListAdapter(activity);
		// The social listener gets the same adapter, so a row position forwarded to it refers to
		// the same row.
		onSocialClickListener = new OnSocialClickListener(activity, optionsListAdapter, 210);
		List<DialogOptionsListAdapter.OptionItem> options = new ArrayList<DialogOptionsListAdapter.OptionItem>();
		// Adds one row per configured service, in config order; the icon is looked up by the
		// lowercased name, so "Facebook" and "facebook" share an icon.
		for (String option : ConfigManager.get().getShareServices()) {
			options.add(
					optionsListAdapter.new OptionItem(option, MenuHelper.getSocialIconResId(option.toLowerCase()))
				);
		}
		optionsListAdapter.setItems(options);
		switch (id) {		
			case DIALOG_INVITE:
				// No row starts checked (-1), and tapping a row fires OnInviteOptionClickListener
				// at once; the only button is Cancel.
				dialog = new AlertDialog.Builder(activity)
					    .setTitle(R.string.invite)
					    .setSingleChoiceItems(optionsListAdapter,
					    					  -1,
					    					  new OnInviteOptionClickListener())
					    .setNegativeButton(R.string.cancel,
					                      new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
					                     	}
					    )
					    .create();
				break;
		}
	    return dialog;
	}	


////////////////////////////////////////////////////////////////////////
///// Public Methods
/////
	public void invite(String service) {
		// The service name travels as an extra under the key IntentExtras gives for "accountType";
		// the intent is built on the application context but started by the activity.
		Intent intent = new Intent(App.get(), FriendsInviteList.class);
		intent.putExtra(IntentExtras.get("accountType"), service);
		activity.startActivity(intent);
	}


////////////////////////////////////////////////////////////////////////
///// Inner Classes
/////	
	private class OnInviteOptionClickListener implements DialogInterface.OnClickListener  {
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// whichButton is the tapped row position, so it indexes the adapter directly.
			DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(whichButton);
			String service = option.caption.toLowerCase();
			boolean isLoggedIn = false;
			// Facebook and Twitter login come from stored boolean preferences, and Weibo and
			// Renren from token and expiry entries checked by Utils.isLoggedIn; any other service
			// counts as not logged in.
			if ("facebook".equalsIgnoreCase(service) && prefMan.getBoolean("isLoggedInFacebook"))
				isLoggedIn = true;
			else if ("twitter".equalsIgnoreCase(service) && prefMan.getBoolean("isLoggedInTwitter"))
				isLoggedIn = true;
			else if ("weibo".equalsIgnoreCase(service) && Utils.isLoggedIn("weibo_token", "weibo_exp"))
				isLoggedIn = true;
			else if ("renren".equalsIgnoreCase(service) && Utils.isLoggedIn("renren_token", "renren_exp"))
				isLoggedIn = true;
			// A logged-in service opens the invite screen under its lowercased caption; otherwise
			// the same dialog and position go to onSocialClickListener.
			if (isLoggedIn)
				invite(option.caption.toLowerCase());
			else
				onSocialClickListener.onClick(dialog, whichButton);
			// Runs after either branch, so the dialog closes whether the invite screen opened or
			// the click was forwarded.
			dialog.dismiss();
		}
		
	}

}
