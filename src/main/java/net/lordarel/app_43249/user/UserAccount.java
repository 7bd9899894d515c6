/*
 * Builds the current user's own profile screen as a list of row maps handed to listAdapter, or a
 * sign-in screen of social accounts when nobody is logged in. Each row map uses the keys "header",
 * "view", or "label"/"value"/"icon"/"tintIcon"/"action", where "action" holds a Runnable for that
 * row. onCreate fixes userId to deviceId, adds a collapsed header and calls getUserProfile, which
 * either requests account data from DataAccess or, when logged out, posts dataReady at once. The
 * runnable built in getDataReady chooses between populateContent and populateLoginScreen, then
 * hands listItems to the adapter and marks the screen initialized. Status edits go from a dialog
 * to a background POST and back to the UI through the statusPosted runnable. Results from child
 * screens under request codes 211, 215 and 210 reload the profile or forward an invite.
 */
package net.lordarel.app_43249.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.HashMap;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.fanwall.Comments;
import net.lordarel.app_43249.locations.Venues;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.helpers.App;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.useractions.OnFriendsInviteClickListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Displays the current user's own profile: status, check-ins, messages, comments, friends and
 * social accounts. Shows a login screen when the user is not logged in.
 * 
 */
public class UserAccount extends AbstractUser {
	public static final String TAG = UserAccount.class.getName();

	/**
	 * Dialog id passed to showDialog from the status row and matched in onCreateDialog.
	 */
	private static final int DIALOG_UPDATE_STATUS = 0;

	/**
	 * Reassigned whenever onCreateDialog inflates the status dialog; the clear and post buttons
	 * read whichever field is current.
	 */
	private EditText statusEdit;
	/**
	 * Trimmed text of the last post attempt; it must be set before postStatus runs, because both
	 * the background thread and statusPosted read it.
	 */
	private String statusText;
	private TextView loginInfo;
	/**
	 * True when the stored age_gate preference equals "failed". It is read in onCreate and again
	 * when the social accounts screen returns, and it decides what the login screen shows.
	 */
	private boolean ageFailed;

	/**
	 * Shared by the invite row's action and by the 210 result branch in onActivityResult.
	 */
	private OnFriendsInviteClickListener inviteClickListener;

	/**
	 * Posted to the handler once postRequest returns, so it touches views on the handler's thread.
	 * An empty statusText puts the placeholder prompt back on the label. It also ends the busy
	 * state that postStatus started.
	 */
	private Runnable statusPosted = new Runnable() {
		@Override
		public void run() {
			if (Utils.isEmpty(statusText)) {
				status.setText(R.string.update_my_status);
			} else {
				status.setText(statusText);
			}

			operationRunning(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before anything is built, so the login screen picks the right message on the first
		// pass.
		ageFailed = "failed".equals(prefMan.getString("age_gate"));

		// a user account is always set to the deviceId value
		userId = deviceId;

		// preset title
		title = Utils.isEmpty(title) ? getString(R.string.my_profile) : title;

		// Built with this activity so it can start screens and receive invite results here.
		inviteClickListener = new OnFriendsInviteClickListener(this);

		// actionbar
		configActionBar();

		// list view
		userAccountList.addHeaderView(headerView);
		// The header is added before setAdapter because older ListView versions reject headers
		// added after an adapter is set.
		listAdapter.setHasHeader(true);
		// Kept collapsed until profile data arrive; getDataReady expands it only for a logged-in
		// user with data.
		showHeaderView(false);
		userAccountList.setAdapter(listAdapter);

		// populate account content
		getUserProfile(false);
	}

	@Override
	void getUserProfile(boolean isFresh) {
		// The URL is stored in serviceUrl on every call, so a reload always uses the current
		// configured account URL.
		serviceUrl = confMan.getUserAccountUrl();

		// load data only if the user is logged in
		if (Utils.isLoggedIn()) {
			// set request flag
			operationRunning(true);

			// get user account data
			if (isFresh) {
				// isFresh is true for reloads after returning from other screens (codes 211 and
				// 215), which go through getFreshData; the first load from onCreate uses getData.
				DataAccess.newInstance().getFreshData(serviceUrl, "UserAccount", this);
			} else {
				DataAccess.newInstance().getData(serviceUrl, "UserAccount", this);
			}
		} else {
			// When logged out, no request is made; dataReady is posted directly, so the same
			// completion path builds the login screen.
			handler.post(dataReady);
		}
	}

	@Override
	void populateHeader() {
		super.populateHeader();

		// "you" label
		TextView youLabel = (TextView) headerView.findViewById(R.id.you_label);
		// Adds an uppercased "you" label on top of the base header, marking the profile as the
		// viewer's own.
		ViewBuilder.youLabel(youLabel, getString(R.string.you).toUpperCase());
		youLabel.setVisibility(View.VISIBLE);
		youLabel.setSelected(true);
	}

	@Override
	void populateContent() {
		// items should be clean
		listItems.clear();

		// header
		populateHeader();

		// max points desc
		populateMaxPoints();

		// status
		populateStatus();

		// checkin
		populateCheckin();

		// messages
		populateMessages();

		// my comments
		populateComments();

		// base class content
		super.populateContent();
	}

	void populateMaxPoints() {
		// The notice appears only when the configured maximum is positive and today's points have
		// reached it. For example, max 50 and today 50 adds the row, today 49 does not, and a max
		// of 0 never shows it.
		int max = confMan.getInt(R.string.K_MAX_COMMENT_POINTS);
		int today = item.getInt(R.string.K_TODAYS_POINTS);

		if (max > 0 && today >= max) {
			TextView maxPoints = new TextView(this);
			maxPoints.setTextSize(12);
			maxPoints.setGravity(Gravity.CENTER);
			int padding = Utils.pix(7);
			maxPoints.setPadding(padding, padding, padding, padding);
			// The max value is formatted into the string, and the result is rendered as HTML
			// inside a ready-made view row.
			String s = String.format(getString(R.string.max_points_desc), max);
			maxPoints.setText(Html.fromHtml(s));
			maxPoints.setMinimumHeight(Utils.pix(35));

			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("view", maxPoints);
			listItems.add(row);
		}
	}

	@Override
	void populateStatus() {
		// status
		Runnable action = new Runnable() {
			@Override
			public void run() {
				showDialog(DIALOG_UPDATE_STATUS);
			}
		};

		HashMap<String, Object> row = new HashMap<String, Object>();
		// empty value
		if (Utils.isEmpty(item.getValue(R.string.K_STATUS))) {
			row.put("view", getStatusLayout(getString(R.string.update_my_status)));
		} else {
			row.put("view", getStatusLayout(item.getValue(R.string.K_STATUS)));
		}
		// Tapping the status row opens the update dialog, which onCreateDialog builds.
		row.put("action", action);
		listItems.add(row);
	}

	private void populateCheckin() {
		// foursquare
		if (prefMan.getBoolean("isLoggedInFoursquare")) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, Venues.class);
					intent.putExtra(IntentExtras.get("type"),
							"foursquare");
					startActivity(intent);
				}
			};
			row.put("action", action);
			row.put("label", getString(R.string.checkin_with_foursquare));
			row.put("icon", R.drawable.foursquare);
			row.put("tintIcon", false);

			listItems.add(row);
		}

		// facebook
		if (prefMan.getBoolean("isLoggedInFacebook")) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, Venues.class);
					intent.putExtra(IntentExtras.get("type"),
							"facebook");
					startActivity(intent);
				}
			};
			row.put("action", action);
			row.put("label", getString(R.string.checkin_with_facebook));
			row.put("icon", R.drawable.facebook);
			row.put("tintIcon", false);

			listItems.add(row);
		}
	}

	private void populateMessages() {
		// messages
		HashMap<String, Object> row = new HashMap<String, Object>();
		Runnable action = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, Messages.class);
				intent.putExtra(IntentExtras.get("title"),
						getString(R.string.messages));
				startActivity(intent);
			}
		};
		row.put("action", action);
		row.put("label", getString(R.string.messages));
		// The value shown is the server's total messages count, as a string.
		row.put("value", item.getValue(R.string.K_TOTAL_MESSAGES));
		row.put("icon", R.drawable.messages_icon_light);
		listItems.add(row);
	}

	private void populateComments() {
		// my comments
		Runnable action = new Runnable() {
			@Override
			public void run() {
				// Comments is opened with profileComments set, and the title tells it to list this
				// user's comments.
				Intent intent = new Intent(App.get(), Comments.class);
				intent.putExtra(IntentExtras.get("profileComments"), true);
				intent.putExtra(IntentExtras.get("title"),
						getString(R.string.my_comments));
				startActivity(intent);
			}
		};
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("label", getString(R.string.my_comments));
		row.put("icon", R.drawable.ab_comment_icon_light);
		row.put("value", item.getValue(R.string.K_TOTAL_COMMENTS));
		row.put("action", action);
		listItems.add(row);
	}

	@Override
	void populateFriends() {
		// separator
		HashMap<String, Object> row = new HashMap<String, Object>();
		// Section header row, followed by one invite row and three count rows.
		row.put("header", getString(R.string.friends));
		listItems.add(row);

		// invite
		HashMap<String, Object> inviteRow = new HashMap<String, Object>();
		Runnable action = new Runnable() {
			@Override
			public void run() {
				inviteClickListener.execute();
			}
		};
		inviteRow.put("action", action);
		inviteRow.put("label", getString(R.string.invite_friends));
		inviteRow.put("icon", R.drawable.invite_icon_light);
		listItems.add(inviteRow);

		// friends following
		String followingsCount = item.getValue(R.string.K_FOLLOWING);
		HashMap<String, Object> followingRow = new HashMap<String, Object>();
		followingRow.put("label", getString(R.string.friends_following));
		followingRow.put("value", followingsCount);
		// A count row only becomes tappable when its count is non-empty and not "0". For example,
		// "3" followers gets an action, while "0" or an empty value shows only the label and
		// value.
		if (!Utils.isEmpty(followingsCount) && !"0".equals(followingsCount)) {
			Runnable followingAction = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsList.class);
					String url = confMan.getFriendsFollowingListUrl(deviceId);
					intent.putExtra(IntentExtras.get("url"), url);
					intent.putExtra(IntentExtras.get("title"),
							getString(R.string.friends_following));
					// Only the following list is started for a result (215); onActivityResult
					// reloads the profile when it returns result code 129.
					startActivityForResult(intent, 215);
				}
			};
			followingRow.put("action", followingAction);
		}
		listItems.add(followingRow);

		// friends followers
		String followersCount = item.getValue(R.string.K_FOLLOWERS);
		HashMap<String, Object> followersRow = new HashMap<String, Object>();
		followersRow.put("label", getString(R.string.friends_followers));
		followersRow.put("value", followersCount);
		if (!Utils.isEmpty(followersCount) && !"0".equals(followersCount)) {
			Runnable followersAction = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsList.class);
					String url = confMan.getFriendsFollowersListUrl(deviceId);
					intent.putExtra(IntentExtras.get("url"), url);
					// The followers and blocked lists both receive edit "false", which the
					// following list does not.
					intent.putExtra(IntentExtras.get("edit"), "false");
					intent.putExtra(IntentExtras.get("title"),
							getString(R.string.friends_followers));
					startActivity(intent);
				}
			};
			followersRow.put("action", followersAction);
		}
		listItems.add(followersRow);

		// friends blocked
		String blockedCount = item.getValue(R.string.K_BLOCKED);
		HashMap<String, Object> blockedRow = new HashMap<String, Object>();
		blockedRow.put("label", getString(R.string.friends_blocked));
		blockedRow.put("value", blockedCount);
		if (!Utils.isEmpty(blockedCount) && !"0".equals(blockedCount)) {
			Runnable blockedAction = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsList.class);
					String url = confMan.getFriendsBlockedListUrl(deviceId);
					intent.putExtra(IntentExtras.get("url"), url);
					intent.putExtra(IntentExtras.get("edit"), "false");
					intent.putExtra(IntentExtras.get("title"),
							getString(R.string.friends_blocked));
					startActivity(intent);
				}
			};
			blockedRow.put("action", blockedAction);
		}
		listItems.add(blockedRow);
	}

	private void populateLoginScreen() {
		// The login screen replaces any profile rows left from an earlier load.
		listItems.clear();

		loginInfo = new TextView(this);
		// A failed age gate shows only the error text and no account rows. Otherwise the account
		// rows are added before loginInfo, so the info text ends up below them.
		if (ageFailed) {
			ViewBuilder.infoText(loginInfo, getString(R.string.mailing_list_copa_error_message),
					true);
		} else {
			ViewBuilder.infoText(loginInfo, getString(R.string.sign_into_account_info), true);

			// accounts
			populateAccounts(true);
		}

		// pad info
		int padding = Utils.pix(10);
		loginInfo.setPadding(padding, padding, padding, padding);

		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("view", loginInfo);
		listItems.add(row);
	}

	@Override
	void populateAccounts(boolean loginOnly) {
		// loginOnly swaps the section title and leaves out the check-in service rows.
		String headerText = getString(R.string.accounts);
		if (loginOnly) {
			headerText = getString(R.string.sign_into_account);
		}

		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", headerText);
		listItems.add(row);

		// twitter
		HashMap<String, Object> accountRow;
		// Each service row appears only if the configured share services contain the capitalized
		// name, such as "Twitter".
		if (confMan.getShareServices().contains(Strings.capitalize("twitter"))) {
			accountRow = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialAccounts("twitter");
				}
			};
			accountRow.put("action", action);
			accountRow.put("label", getString(R.string.twitter));
			accountRow.put("tintIcon", false);

			// Twitter and Facebook pick the disabled or normal icon from preference login flags.
			if (!prefMan.getBoolean("isLoggedInTwitter")) {
				accountRow.put("icon", R.drawable.twitter_disabled);
			} else {
				accountRow.put("icon", R.drawable.twitter);
			}

			listItems.add(accountRow);
		}

		// facebook
		if (confMan.getShareServices().contains(Strings.capitalize("facebook"))) {
			accountRow = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialAccounts("facebook");
				}
			};
			accountRow.put("action", action);
			accountRow.put("label", getString(R.string.facebook));
			accountRow.put("tintIcon", false);

			if (!prefMan.getBoolean("isLoggedInFacebook")) {
				accountRow.put("icon", R.drawable.facebook_disabled);
			} else {
				accountRow.put("icon", R.drawable.facebook);
			}

			listItems.add(accountRow);
		}

		// renren
		if (confMan.getShareServices().contains(Strings.capitalize("renren"))) {
			accountRow = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialAccounts("renren");
				}
			};
			accountRow.put("action", action);
			accountRow.put("label", getString(R.string.renren));
			accountRow.put("tintIcon", false);

			// Renren and Weibo pick their icon from Utils.isLoggedIn over token and expiry keys
			// rather than from a preference flag.
			if (Utils.isLoggedIn("renren_token", "renren_exp")) {
				accountRow.put("icon", R.drawable.renren_disabled);
			} else {
				accountRow.put("icon", R.drawable.renren);
			}

			listItems.add(accountRow);
		}

		// weibo
		if (confMan.getShareServices().contains(Strings.capitalize("weibo"))) {
			accountRow = new HashMap<String, Object>();
			Runnable action = new Runnable() {
				@Override
				public void run() {
					launchSocialAccounts("weibo");
				}
			};
			accountRow.put("action", action);
			accountRow.put("label", getString(R.string.weibo));
			accountRow.put("tintIcon", false);

			if (Utils.isLoggedIn("weibo_token", "weibo_exp")) {
				accountRow.put("icon", R.drawable.weibo_disabled);
			} else {
				accountRow.put("icon", R.drawable.weibo);
			}

			listItems.add(accountRow);
		}

		// Foursquare is checked against the check-in services list, not the share list, and is
		// offered only on the full profile.
		if (!loginOnly) {
			// foursquare
			if (confMan.getCheckinServices().contains(
					Strings.capitalize("foursquare"))) {
				accountRow = new HashMap<String, Object>();
				Runnable action = new Runnable() {
					@Override
					public void run() {
						launchSocialAccounts("foursquare");
					}
				};
				accountRow.put("action", action);
				accountRow.put("label", getString(R.string.foursquare));
				accountRow.put("tintIcon", false);

				if (!prefMan.getBoolean("isLoggedInFoursquare")) {
					accountRow.put("icon", R.drawable.foursquare_disabled);
				} else {
					accountRow.put("icon", R.drawable.foursquare);
				}

				listItems.add(accountRow);
			}
		}
	}

	private void launchSocialAccounts(String account) {
		// launch native activity
		Intent intent = new Intent(context, SocialAccounts.class);
		intent.putExtra(IntentExtras.get("accountType"), account);
		// Request 211 makes onActivityResult re-read the age gate and reload fresh profile data,
		// whatever the result code.
		startActivityForResult(intent, 211);
	}

	private void postStatus() {
		// activate progress bar
		operationRunning(true);

		// The HTTP post runs off the UI thread on a named thread, and the UI update goes back
		// through the handler.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getStatusPostUrl();

				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("status", statusText));

				// send info to server
				HttpClient httpClient = HttpClient.get();
				// The response is not read; statusPosted runs once this call returns.
				httpClient.postRequest(url, params);

				// ui update
				handler.post(statusPosted);
			}
		}, Strings.build(new String[] { TAG, "->", "postStatus()" })).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super.onActivityResult is not called, so only codes 211, 215 and 210 do anything here.
		switch (requestCode) {
		case 211:
			// age gate may have been executed
			ageFailed = "failed".equals(prefMan.getString("age_gate"));

			// get user profile
			getUserProfile(true);
			break;
		case 215:
			if (129 == resultCode) {
				// reload
				getUserProfile(true);
			}
			break;
		case 210:
			// Without an accountType extra, no invite is sent.
			if (null != data && data.hasExtra(IntentExtras.get("accountType"))) {
				String type = data.getStringExtra(IntentExtras
						.get("accountType"));
				inviteClickListener.invite(type);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings item is added before super adds the inherited items.
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.settings),
				MenuHelper.getResId("ab_settings_icon"), new OnSettingsClickListener());

		// create menu
		menuHelper.addMenuOption(menu, moroMenuItem);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// hide inherited menu item
		menu.removeItem(3);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);

		switch (id) {
		case DIALOG_UPDATE_STATUS:
			final View textEntryView = factory.inflate(R.layout.dialog_update_status, null);
			statusEdit = (EditText) textEntryView.findViewById(R.id.status_edit);

			// clear button
			Button clearText = (Button) textEntryView.findViewById(R.id.status_clear);
			clearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					statusEdit.setText("");
				}
			});

			dialog = new AlertDialog.Builder(UserAccount.this).setIcon(R.drawable.icon)
					.setTitle(R.string.update_status).setView(textEntryView)
					.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Empty input is posted, because indexOf finds the placeholder only in
							// text that contains it; statusPosted then shows the placeholder
							// again. Text containing the prompt, such as the prompt itself,
							// returns without posting.
							statusText = statusEdit.getText().toString().trim();
							if (statusText.indexOf(getString(R.string.update_my_status)) >= 0) {
								return;
							} else {
								postStatus();
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancel dismisses the dialog rather than removing it, so the same
							// dialog is reused the next time it is shown.
							dismissDialog(DIALOG_UPDATE_STATUS);
						}
					}).create();

			// use the final variable, dialog, in onFocusChange()
			final AlertDialog focusDialog = dialog;
			// Whenever the field gains focus, the dialog's window asks for the soft keyboard to
			// stay visible.
			statusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						focusDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			break;
		default:
			break;
		}
		return dialog;
	}

	private void showHeaderView(boolean show) {
		// header view
		ViewGroup.LayoutParams HeaderViewLP = headerView.getLayoutParams();
		ViewGroup.LayoutParams HeaderWrapperLP = headerView.findViewById(R.id.header_wrapper)
				.getLayoutParams();

		if (show) {
			headerView.setVisibility(View.VISIBLE);
			if (HeaderViewLP != null)
				HeaderViewLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (HeaderWrapperLP != null)
				HeaderWrapperLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			// Hidden means invisible with a height of 1 on both the header and its wrapper, so the
			// header stays in the list while taking almost no space.
			headerView.setVisibility(View.INVISIBLE);
			if (HeaderViewLP != null)
				HeaderViewLP.height = 1;
			if (HeaderWrapperLP != null)
				HeaderWrapperLP.height = 1;
		}

		// Header dividers follow visibility, so a hidden header leaves no divider line.
		userAccountList.setHeaderDividersEnabled(show);
	}

	/**
	 * Opens the user settings screen.
	 * 
	 */
	private class OnSettingsClickListener extends MoroActionListener {
		public OnSettingsClickListener() {
			super(UserAccount.this);
		}

		@Override
		public void execute() {
			Intent intent = new Intent(context, UserSettings.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing UserSettings instance in the task and
			// closes the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	@SuppressLint("NewApi")
	Runnable getDataReady() {
		return new Runnable() {
			@Override
			public void run() {
				// The userId preference is stored from the response's device id field, and removed
				// in the logged-out branch.
				if (item != null && Utils.isLoggedIn()) {
					// set user id
					prefMan.setString("userId",
							item.getValue(R.string.K_DEVICE_ID));

					// activate content adapter
					populateContent();
					showHeaderView(true);
				} else {
					// remove user id
					prefMan.remove("userId");

					// display login accounts
					populateLoginScreen();
					showHeaderView(false);
				}

				listAdapter.setItems(listItems);

				operationRunning(false);

				// Rebuilds the menu so onPrepareOptionsMenu runs again for the new state. It needs
				// API 11, hence the NewApi suppression.
				invalidateOptionsMenu();

				// completed loading, display contents
				initialized = true;
			}
		};
	}
}
