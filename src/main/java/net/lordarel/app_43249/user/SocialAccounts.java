/*
 * Drives the sign-in and sign-out of one account and reports the outcome to the caller through the
 * result code. onCreate reads the account type, builds the screen and, when not signed in, starts
 * signIn at once. Sign-in passes the age gate activity and then opens either a login activity,
 * which answers through onActivityResult, or a login dialog, which answers through
 * loginDialogFinished. Either answer finishes the screen with the login code or redraws it.
 * showAccount redraws the status and buttons from the stored login state and runs again after
 * every failed attempt.
 */
package net.lordarel.app_43249.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.locations.Venues;
import net.lordarel.constants.IntentExtras;
import net.lordarel.events.ILoginDialogListener;
import net.lordarel.events.LoginEvent;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.MoroButton;

/**
 * One social account (the "accountType" extra: facebook, twitter, foursquare, weibo or renren).
 * Signed out, it signs in at once: the age gate first unless it was passed, then the service's
 * login screen or dialog. A sign-in finishes with the service's login code (102 twitter, 106
 * facebook, 109 foursquare, 111 weibo, 114 renren) and this intent, which carries the account
 * type. Signed in, it offers a check-in (facebook and foursquare, unless "hideCheckInButton") and
 * signing out, which finishes with the logout code (104, 107, 110, 112, 115) and no data. Backing
 * out, or a failed age gate, finishes with no data.
 */
public class SocialAccounts extends AbstractActivityII implements ILoginDialogListener {
	public static final String TAG = SocialAccounts.class.getName();

	/**
	 * These request codes let onActivityResult tell the age gate's answer from a login activity's
	 * answer.
	 */
	private static final int REQUEST_AGE_GATE = 1;
	private static final int REQUEST_LOGIN = 2;

	private String accountType;
	private boolean hideCheckInButton;
	private TextView status;
	private MoroButton checkinButton;
	private MoroButton signButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lowercased so the string comparisons below and the resource lookups by name work for any
		// case the caller sends; the extra must be present.
		accountType = extras.getString(IntentExtras.get("accountType")).toLowerCase();
		hideCheckInButton = extras.getBoolean(IntentExtras.get("hideCheckInButton"));

		// getIdentifier returns 0 when no resource has that name, and the action bar title falls
		// back on that below.
		int stringResId = getResources().getIdentifier(accountType, "string", getPackageName());
		int drawableResId = getResources().getIdentifier(accountType, "drawable", getPackageName());

		LinearLayout window = new LinearLayout(this);
		window.setOrientation(LinearLayout.VERTICAL);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = Utils.pix(20);
		window.setPadding(padding, padding, padding, padding);
		ViewBuilder.windowBackground(window);

		ImageView icon = new ImageView(this);
		icon.setImageResource(drawableResId);
		window.addView(icon);

		status = new TextView(this);
		status.setGravity(Gravity.CENTER);
		status.setPadding(0, padding, 0, padding);
		window.addView(status);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.pix(44));
		buttonParams.setMargins(0, 0, 0, Utils.pix(10));
		checkinButton = new MoroButton(this);
		// Opens Venues with the account type as "type"; the button stays hidden unless showAccount
		// makes it visible.
		ViewBuilder.button(checkinButton, getString(R.string.check_in), new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, Venues.class);
				intent.putExtra(IntentExtras.get("type"), accountType);
				startActivity(intent);
			}
		});
		window.addView(checkinButton, buttonParams);
		signButton = new MoroButton(this);
		window.addView(signButton, buttonParams);

		setContentView(window);
		// Worked case: for "renren" with no string resource of that name, the title is
		// Strings.capitalize("renren").
		configActionBar(stringResId != 0 ? getString(stringResId) : Strings.capitalize(accountType));

		// The screen is drawn first in either case; signIn may then open the gate or a login over
		// it.
		showAccount();
		if (!isLoggedIn()) {
			signIn();
		}
	}

	private boolean isLoggedIn() {
		// facebook, twitter and foursquare keep a stored flag, while weibo and renren are judged
		// from their token and expiry; an unknown type is never signed in.
		if ("facebook".equals(accountType))
			return prefMan.getBoolean("isLoggedInFacebook");
		if ("twitter".equals(accountType))
			return prefMan.getBoolean("isLoggedInTwitter");
		if ("foursquare".equals(accountType))
			return prefMan.getBoolean("isLoggedInFoursquare");
		if ("weibo".equals(accountType))
			return Utils.isLoggedIn("weibo_token", "weibo_exp");
		if ("renren".equals(accountType))
			return Utils.isLoggedIn("renren_token", "renren_exp");
		return false;
	}

	private void showAccount() {
		boolean loggedIn = isLoggedIn();
		ViewBuilder.bodyText(status, getString(loggedIn ? R.string.logged_in_msg : R.string.sign_into_account));
		boolean canCheckin = "facebook".equals(accountType) || "foursquare".equals(accountType);
		checkinButton.setVisibility(loggedIn && canCheckin && !hideCheckInButton ? View.VISIBLE : View.GONE);
		// The runnable checks the login state again when tapped, not the state from when the
		// button was drawn.
		ViewBuilder.button(signButton, getString(loggedIn ? R.string.logout_btn : R.string.login_btn), new Runnable() {
			@Override
			public void run() {
				if (isLoggedIn()) {
					signOut();
				} else {
					signIn();
				}
			}
		});
	}

	/**
	 * Only a passed age gate leads to the login; the gate itself stores "passed" or "failed".
	 */
	private void signIn() {
		if ("passed".equals(prefMan.getString("age_gate"))) {
			login();
		} else {
			// The gate's answer arrives as REQUEST_AGE_GATE in onActivityResult, which reads the
			// stored verdict rather than the result code.
			startActivityForResult(new Intent(context, AgeGate.class), REQUEST_AGE_GATE);
		}
	}

	private void login() {
		// Stays null for twitter and renren, whose dialogs report through loginDialogFinished
		// instead of an activity result; an unknown type starts nothing.
		Intent intent = null;
		if ("facebook".equals(accountType)) {
			intent = new Intent(context, FacebookLogin.class);
		} else if ("foursquare".equals(accountType)) {
			intent = new Intent(context, FoursquareLogin.class);
		} else if ("weibo".equals(accountType)) {
			intent = new Intent(context, WeiboLogin.class);
		} else if ("twitter".equals(accountType)) {
			TwitterLoginFragment fragment = new TwitterLoginFragment();
			fragment.setLoginDialogListener(this);
			fragment.show(getSupportFragmentManager(), TwitterLoginFragment.TAG);
		} else if ("renren".equals(accountType)) {
			RenrenLoginFragment fragment = new RenrenLoginFragment();
			fragment.setLoginDialogListener(this);
			fragment.show(getSupportFragmentManager(), RenrenLoginFragment.TAG);
		}
		if (intent != null) {
			intent.putExtra(IntentExtras.get("accountType"), accountType);
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	private void signOut() {
		// An unknown account type clears nothing and finishes with result code 0.
		int code = 0;
		if ("facebook".equals(accountType)) {
			prefMan.setBoolean("isLoggedInFacebook", false);
			prefMan.setString("fbsession", "");
			prefMan.setString("fbuid", "");
			code = 107;
		} else if ("twitter".equals(accountType)) {
			prefMan.setBoolean("isLoggedInTwitter", false);
			prefMan.setString("twitter_username", "");
			prefMan.setString("twitter_pass", "");
			code = 104;
		} else if ("foursquare".equals(accountType)) {
			prefMan.setBoolean("isLoggedInFoursquare", false);
			prefMan.setString("token", "");
			code = 110;
		} else if ("weibo".equals(accountType)) {
			prefMan.setString("weibo_token", "");
			prefMan.setString("weibo_exp", "");
			code = 112;
		} else if ("renren".equals(accountType)) {
			prefMan.setString("renren_token", "");
			prefMan.setString("renren_exp", "");
			code = 115;
		}
		setResult(code);
		finish();
	}

	/**
	 * A login code: the sign-in succeeded.
	 */
	private void loggedIn(int code) {
		setResult(code, getIntent());
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_AGE_GATE) {
			if ("passed".equals(prefMan.getString("age_gate"))) {
				login();
			} else {
				// Anything but "passed", including a gate left with back, closes the screen.
				finish();
			}
		} else if (requestCode == REQUEST_LOGIN) {
			// Only the login codes of the activity-based services end the screen; any other
			// result, such as a cancelled login, leaves it open with the state redrawn.
			if (resultCode == 106 || resultCode == 109 || resultCode == 111) {
				loggedIn(resultCode);
			} else {
				showAccount();
			}
		}
	}

	@Override
	public void loginDialogFinished(LoginEvent event) {
		// These are the codes of the dialog-based services; RenrenLoginFragment reports 0 on
		// failure, which redraws the screen.
		if (event.state == 102 || event.state == 114) {
			loggedIn(event.state);
		} else {
			showAccount();
		}
	}
}
