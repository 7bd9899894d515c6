package net.lordarel.app_43249.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.OnAvatarClickListener;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.SimpleAvatarRowViewHolder;
import net.lordarel.views.ProgressView;

/**
 * A list of fans (the "users" of the feed in the "url" extra: whom a fan follows, their followers
 * or those they blocked); a row opens that fan's profile.
 */
public class FriendsList extends AbstractListActivityII {
	public static final String TAG = FriendsList.class.getName();

	private ProgressView progress;
	List<DataRow> items = new ArrayList<DataRow>();
	FriendsListAdapter listAdapter;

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
		progress.setVisibility(View.VISIBLE);
		serviceUrl = getFriendsUrl();
		DataAccess.newInstance().getFreshData(serviceUrl, "Friends", this);
	}

	private Runnable friendsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataReady(Object data) {
		FriendsModel dataModel = (FriendsModel) data;
		items.clear();
		items.addAll(dataModel.getData());
		handler.post(friendsReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = items.get(position);
		new OnAvatarClickListener(this, row.getValue(R.string.K_DEVICE_ID)).onItemClick(parent, view, position, id);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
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
			View rowView = simpleAvatarRow(convertView, parent);
			SimpleAvatarRowViewHolder holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			DataRow row = items.get(position);
			holder.avatar.setImageUrl(row.getValue(R.string.K_PROFILE_IMAGE));
			ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME));
			return ViewBuilder.listViewRow(rowView, position, listHasBackground);
		}
	}
}
