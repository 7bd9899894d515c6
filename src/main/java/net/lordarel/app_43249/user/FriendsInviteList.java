/*
 * Runs the invite screen on top of FriendsList, with the friends feed URL chosen by the social
 * service named in the intent. A tap posts an invite for that friend's device id on a background
 * thread. The handler then either removes the friend from the list, when the reply is "true", or
 * shows a retry toast.
 */
package net.lordarel.app_43249.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.models.DataRow;

import org.apache.http.NameValuePair;

/**
 * The user's friends on a social service (the "accountType" extra, e.g. "facebook"); a tap invites
 * that friend to the app through the server, and the friend leaves the list.
 */
public class FriendsInviteList extends FriendsList {
	public static final String TAG = FriendsInviteList.class.getName();

	private String accountType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// accountType is set before super.onCreate, so it is already there if the base class
		// builds the friends URL while creating the screen.
		accountType = getIntent().getStringExtra(IntentExtras.get("accountType"));
		super.onCreate(savedInstanceState);
		configActionBar(getString(R.string.invite_friends));
	}

	@Override
	String getFriendsUrl() {
		return confMan.getFriendsInviteListUrl(accountType);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final DataRow friend = items.get(position);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				String url = confMan.getFriendsInvitePostUrl(accountType, friend.getValue(R.string.K_DEVICE_ID));
				// The parameter list is empty: the service and the friend are named in the URL
				// only.
				final String result = HttpClient.get().postRequest(url, new ArrayList<NameValuePair>());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only the exact reply "true" counts as sent; any other text, null
						// included, leads to the retry toast.
						if ("true".equals(result)) {
							MoroToast.makeText(R.string.invite_sent, Toast.LENGTH_SHORT);
							// The row captured at the tap is removed as an object, not by
							// position, so other changes to the list in the meantime do not
							// matter.
							items.remove(friend);
							listAdapter.setItems(items);
						} else {
							MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}, Strings.build(new String[] { TAG, "->", "invite()" })).start();
	}
}
