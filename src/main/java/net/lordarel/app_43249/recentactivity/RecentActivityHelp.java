/*
 * Builds a help screen with login and invite boxes, a check-in box when check-in services are
 * configured, profile and invite buttons, and a share section. Buttons and the share section call
 * back through Runnable fields. Those Runnables use the listeners created in onCreate.
 * onActivityResult picks a branch by request code, reads an account type from the returned Intent
 * and forwards it to the share, check-in or invite listener. The check-in listener exists only
 * when the check-in box was built, so its result branch checks it for null.
 */
package net.lordarel.app_43249.recentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.user.UserAccount;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.ShareActionHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.useractions.OnCheckinClickListener;
import net.lordarel.useractions.OnFriendsInviteClickListener;
import net.lordarel.useractions.OnShareClickListener;
import net.lordarel.views.HeaderTextView;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ShareSection;

public class RecentActivityHelp extends AbstractActivityII {

	public static final String TAG = RecentActivityHelp.class.getName();
	
	private OnCheckinClickListener checkinClickListener;
	private OnFriendsInviteClickListener inviteClickListener;
	private OnShareClickListener shareClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_activity_help);
		configActionBar(getString(R.string.help));		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		if (hasBackgroundImage()) {
			// Gives the scroll view a semi-transparent backing when a themed background image is
			// shown behind it.
			findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		// Created before the invite button is bound, because the inviteFriends Runnable calls this
		// listener.
		inviteClickListener = new OnFriendsInviteClickListener(this);
		
		((HeaderTextView)findViewById(R.id.use_app_header)).setText(R.string.use_this_app);
		
		createLoginBox();
		createInviteBox();
		
		LinearLayout buttons = (LinearLayout)findViewById(R.id.button_container);		
		buttons.setPadding(0, 0, 0, 0);
		
		MoroButton myProfileBtn = (MoroButton)findViewById(R.id.my_profile_button);
		// viewProfile and inviteFriends are instance field initializers. They are already set
		// during construction, even though they are declared below onCreate.
		ViewBuilder.button(myProfileBtn, getString(R.string.my_profile), viewProfile);
		
		MoroButton inviteBtn = (MoroButton)findViewById(R.id.invite_button);
		ViewBuilder.button(inviteBtn, getString(R.string.invite_friends), inviteFriends);
		
		// With no check-in services configured, checkinClickListener stays null and check-in
		// results are ignored.
		if (confMan.getCheckinServices().size() > 0) {
			createCheckinBox();
		}		
		
		ShareSection section = (ShareSection) findViewById(R.id.share_app_section);
		section.init(shareRunnable);
		
		// Only used once shareRunnable fires or a share result arrives, both of which happen after
		// onCreate finishes.
		shareClickListener = new OnShareClickListener(this, confMan.getAppId(), null);
		shareClickListener.setShareTitle(confMan.getAppName());
		
		
	}
	
	private void createLoginBox() {
		RelativeLayout logInto = (RelativeLayout)findViewById(R.id.login_container);
		logInto.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());
		
		ImageView logIntoImg = (ImageView)findViewById(R.id.login_icon);
		logIntoImg.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.ab_account_icon_light, R.string.K_GLOBAL_TEXT_COLOR));
		
		TextView logIntoTxt = (TextView)findViewById(R.id.login_txt);
		ViewBuilder.bodyText(logIntoTxt, getString(R.string.activity_help_login_text));
	}
	
	private void createInviteBox() {
		RelativeLayout inviteFriendsLayout = (RelativeLayout)findViewById(R.id.invite_container);
		inviteFriendsLayout.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());
		
		ImageView inviteFriendsImg = (ImageView)findViewById(R.id.invite_icon);
		inviteFriendsImg.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.invite_icon_light, R.string.K_GLOBAL_TEXT_COLOR));
		
		TextView inviteFriendsTxt = (TextView)findViewById(R.id.invite_txt);
		ViewBuilder.bodyText(inviteFriendsTxt, getString(R.string.activity_help_invite_text));
	}
	
	private void createCheckinBox() {	
		RelativeLayout checkin = (RelativeLayout)findViewById(R.id.checkin_container);		
		checkin.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox(true));
		checkinClickListener = new OnCheckinClickListener(this);
		checkin.setOnClickListener(checkinClickListener);
		
		ImageView checkinImg = (ImageView)findViewById(R.id.checkin_icon);
		checkinImg.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.ab_checkin_icon_light, R.string.K_GLOBAL_TEXT_COLOR));
		
		TextView checkinTxt = (TextView)findViewById(R.id.checkin_txt);
		ViewBuilder.bodyText(checkinTxt, getString(R.string.activity_help_checkin_text));		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
					
		// share request
		case 203:
			
			// Result codes 125 and 126 skip the share branch entirely.
			if (resultCode != 125 && resultCode != 126) {
				
				// A logged-in user whose result carries an account type gets a social share.
				// Otherwise the share is tracked as a direct "Email" share. This includes a
				// logged-in user whose result lacks the extra.
				if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
					String shareType = data.getStringExtra(IntentExtras.get("accountType"));
					
					// An empty account type means nothing is shared and nothing is tracked.
					if (!Utils.isEmpty(shareType)) {
						shareClickListener.socialShare(shareType);
					}
					
				} else {
					
					// track the direct share
					ShareActionHelper.trackShare(confMan.getAppId(), "Email");
					
				}
				
			}
			
			break;
			
		// checkin request
		case 208:
			
			// Needs both the listener built by createCheckinBox and an account-type extra.
			// Otherwise the result is dropped.
			if (checkinClickListener != null && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
				
				String type = data.getStringExtra(IntentExtras.get("accountType"));
				if (!Utils.isEmpty(type)) {
					checkinClickListener.checkin(type);
				}
				
			}
			
			break;
		
		// invite request
		case 210:
			
			if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
				String type = data.getStringExtra(IntentExtras.get("accountType"));
				inviteClickListener.invite(type);
			}
			
			break;

		}
		
	}
	
	private Runnable shareRunnable = new Runnable() {
		
		@Override
		public void run() {
			shareClickListener.execute();			
		}
		
	};
	
	private Runnable inviteFriends = new Runnable() {
		
		@Override
		public void run() {
			inviteClickListener.execute();
		}
		
	};
	
	private Runnable viewProfile = new Runnable() {
		
		@Override
		public void run() {
		
			// Opening the profile requires a network. Offline, a short toast is shown and nothing
			// is started.
			if (!Utils.isNetworkUp()) {
				// show error - need network to view profile
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
				
			} else {
				
				Intent intent = new Intent(context, UserAccount.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing UserAccount in the task and removes
				// the activities above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				
			}
		
		}
		
	};
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}

}
