/*
 * Loads another fan's profile by device id and shows it through the inherited list and adapter.
 * onCreate adds the header view and tells the adapter about it, so taps line up with rows.
 * getUserProfile asks DataAccess for the profile, with this activity to receive the result. The
 * runnable from getDataReady then sets the title from the nickname, rebuilds listItems through the
 * populate methods and copies them into the adapter.
 */
package net.lordarel.app_43249.user;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.helpers.Utils;
import net.lordarel.useractions.OnMessageClickListener;

/**
 * Another fan's profile, by the device id in the "userId" extra: status, a message to them when
 * they accept direct messages, badges, friends, linked accounts and stats.
 */
public class UserProfile extends AbstractUser {
	public static final String TAG = UserProfile.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = extras.getString(IntentExtras.get("userId"));
		// title is whatever the inherited code set before; an empty one falls back to the generic
		// user label until the nickname arrives.
		configActionBar(Utils.isEmpty(title) ? getString(R.string.user) : title);

		// The header view is added before setAdapter, the order older ListView versions require.
		userAccountList.addHeaderView(headerView);
		listAdapter.setHasHeader(true);
		userAccountList.setAdapter(listAdapter);

		getUserProfile(false);
	}

	@Override
	void getUserProfile(boolean isFresh) {
		operationRunning(true);
		serviceUrl = confMan.getUserProfileUrl(userId);
		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "UserProfile", this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, "UserProfile", this);
		}
	}

	/**
	 * listItems is cleared first, as a reload fills it again.
	 */
	@Override
	void populateContent() {
		listItems.clear();
		populateHeader();
		populateStatus();
		populateMessage();
		// The inherited content comes after the status and message rows, so those lead the list.
		super.populateContent();
	}

	@Override
	void populateStatus() {
		String value = item.getValue(R.string.K_STATUS);
		if (!Utils.isEmpty(value)) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("view", getStatusLayout(value));
			listItems.add(row);
		}
	}

	/**
	 * Only for a fan who accepts direct messages ("1").
	 */
	private void populateMessage() {
		if ("1".equals(item.getValue(R.string.K_DIRECT_MESSAGING))) {
			// With "0" in the message id slot and no posted-comment listener, nothing on this
			// screen reloads once the message is sent.
			final OnMessageClickListener messageClickListener = new OnMessageClickListener(this, userId, "0", null);
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("label", getString(R.string.post_message));
			row.put("icon", R.drawable.messages_icon_light);
			row.put("action", new Runnable() {
				@Override
				public void run() {
					messageClickListener.execute();
				}
			});
			listItems.add(row);
		}
	}

	@Override
	void populateFriends() {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.friends));
		listItems.add(row);
		listItems.add(friendsRow(R.string.friends_following, item.getValue(R.string.K_FOLLOWING),
				confMan.getFriendsFollowingListUrl(userId)));
		listItems.add(friendsRow(R.string.friends_followers, item.getValue(R.string.K_FOLLOWERS),
				confMan.getFriendsFollowersListUrl(userId)));
	}

	/**
	 * A count of friends; it opens their list when it is not empty.
	 */
	private HashMap<String, Object> friendsRow(final int titleResId, String count, final String url) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("label", getString(titleResId));
		row.put("value", count);
		// Worked case: a count of "0", or an empty count, shows the row without an action, so the
		// adapter disables it.
		if (!Utils.isEmpty(count) && !"0".equals(count)) {
			row.put("action", new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, FriendsList.class);
					intent.putExtra(IntentExtras.get("url"), url);
					intent.putExtra(IntentExtras.get("edit"), "false");
					intent.putExtra(IntentExtras.get("title"), getString(titleResId));
					startActivity(intent);
				}
			});
		}
		return row;
	}

	/**
	 * The services the fan has linked, by the ids in the profile.
	 */
	@Override
	void populateAccounts(boolean isFresh) {
		// The two arrays are parallel: services[i] goes with idKeys[i], and the service name also
		// names its string and drawable resources.
		String[] services = { "twitter", "facebook", "foursquare", "weibo", "renren" };
		int[] idKeys = { R.string.K_TWITTER_ID, R.string.K_FACEBOOK_ID, R.string.K_FOURSQUARE_ID, R.string.K_WEIBO_ID,
				R.string.K_RENREN_ID };
		// The header is added on the first linked id, so a fan with no linked ids gets no accounts
		// section.
		HashMap<String, Object> header = null;
		for (int i = 0; i < services.length; i++) {
			if (Utils.isEmpty(item.getValue(idKeys[i])))
				continue;
			if (header == null) {
				header = new HashMap<String, Object>();
				header.put("header", getString(R.string.accounts));
				listItems.add(header);
			}
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("label", getString(getResources().getIdentifier(services[i], "string", getPackageName())));
			row.put("icon", getResources().getIdentifier(services[i], "drawable", getPackageName()));
			// Service logos keep their own colors instead of the theme tint.
			row.put("tintIcon", false);
			listItems.add(row);
		}
	}

	@Override
	Runnable getDataReady() {
		return new Runnable() {
			@Override
			public void run() {
				// A failed load leaves item null: the list stays as it was, but the running state
				// still clears and the screen counts as initialized.
				if (item != null) {
					configActionBar(item.getValue(R.string.K_NICKNAME));
					populateContent();
					listAdapter.setItems(listItems);
				}
				operationRunning(false);
				initialized = true;
			}
		};
	}
}
