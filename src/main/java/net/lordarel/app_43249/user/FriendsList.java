/*
 * Shows the fans read from the feed in the "url" extra and opens a fan's profile on a tap.
 * onCreate builds the adapter and hands it to the inherited initList before loading, so fetched
 * rows have a list to go into. getItems fills the inherited items list, which both the click
 * handler and the adapter read by position.
 */
package net.lordarel.app_43249.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.OnAvatarClickListener;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.SimpleAvatarRowViewHolder;

/**
 * A list of fans (the "users" of the feed in the "url" extra: whom a fan follows, their followers
 * or those they blocked); a row opens that fan's profile.
 */
public class FriendsList extends AbstractUserList {
	public static final String TAG = FriendsList.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new FriendsListAdapter(this);
		progress = initList(listAdapter);

		getFriends();
	}

	String getFriendsUrl() {
		return extras.getString(IntentExtras.get("url"));
	}

	/**
	 * Always fresh: the lists change as fans follow each other.
	 */
	void getFriends() {
		getItems(getFriendsUrl(), "Friends", true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same position lookup that getView uses, so the tapped row is the one drawn at that
		// place.
		DataRow row = items.get(position);
		// A listener is built per tap because each row carries a different device id.
		new OnAvatarClickListener(this, row.getValue(R.string.K_DEVICE_ID)).onItemClick(parent, view, position, id);
	}

	/**
	 * A fan's avatar beside their nickname.
	 */
	static class FriendsListAdapter extends AbstractListAdapter {

		FriendsListAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast relies on simpleAvatarRow leaving a SimpleAvatarRowViewHolder in the row
			// view's tag.
			View rowView = simpleAvatarRow(convertView, parent);
			SimpleAvatarRowViewHolder holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			DataRow row = items.get(position);
			holder.avatar.setImageUrl(row.getValue(R.string.K_PROFILE_IMAGE));
			ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME));
			return ViewBuilder.listViewRow(rowView, position, listHasBackground);
		}
	}
}
