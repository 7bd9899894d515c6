/*
 * Shows a user's badges as rows of icon and title. onCreate shows a spinner and asks DataAccess
 * for the badges URL of the "userId" extra, with this screen as the callback. onDataReady and
 * onDataError post their UI changes through the handler. Data replaces the adapter's items and
 * hides the spinner; an error only hides the spinner. The embedded media player is reattached on
 * resume and cleaned up, along with the adapter, on destroy.
 */
package net.lordarel.app_43249.badges;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.SimpleAvatarRowViewHolder;

/**
 * The badges of the user whose profile opened it ("userId"): each badge's icon and title.
 */
public class Badges extends AbstractActivityII {

	public static final String TAG = Badges.class.getName();

	private BadgesListAdapter listAdapter;
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		// An empty title from the launch falls back to the "badges" string.
		configActionBar(Utils.isEmpty(title) ? getString(R.string.badges) : title);
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new BadgesListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage());
		progress.setVisibility(View.VISIBLE);
		// With no extras at all, getBadgesUrl receives null as the user id.
		serviceUrl = confMan.getBadgesUrl(extras == null ? null : extras.getString(IntentExtras.get("userId")));
		DataAccess.newInstance().getData(serviceUrl, "Badges", this);
	}

	private ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		listAdapter.destroy();
	}

	@Override
	public void onDataReady(final Object data) {
		// The cast assumes DataAccess built a BadgesModel for the "Badges" type. The rows are
		// taken here and applied in the posted task.
		final List<DataRow> badges = ((BadgesModel) data).getData();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listAdapter.setItems(badges);
				progress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDataError(final Exception e) {
		// On error the list keeps whatever it held, which is nothing on the first load.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A badge a row: its icon (thumbnail_img / urls / one_x, as the profile shows it) and title.
	 */
	private static class BadgesListAdapter extends AbstractListAdapter {

		BadgesListAdapter(final Activity activity) {
			super(activity);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View rowView = simpleAvatarRow(convertView, parent);
			SimpleAvatarRowViewHolder holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			DataRow badge = items.get(position);
			DataRow thumb = badge.getChild(R.string.K_THUMBNAIL_IMG);
			// Each level of thumbnail_img, urls and one_x may be missing; any missing level gives
			// the avatar a null URL instead of throwing.
			DataRow urls = thumb == null ? null : thumb.getChild(R.string.K_URLS);
			holder.avatar.setImageUrl(urls == null ? null : urls.getValue(R.string.K_ONE_X));
			ViewBuilder.titleText(holder.title, badge.getValue(R.string.K_TITLE));
			// The row is styled by its position and by the background flag that onCreate set on
			// the adapter.
			return ViewBuilder.listViewRow(rowView, position, listHasBackground);
		}
	}
}
