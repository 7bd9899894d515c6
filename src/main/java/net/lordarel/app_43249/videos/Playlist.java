/*
 * List screen of video playlists. onCreate builds the layout, background, ad network and adapter,
 * then requests playlist data through DataAccess. onDataReady keeps one representative row per
 * playlist id and posts playlistReady, which fills the adapter, hides the spinner and asks for an
 * ad. Tapping a row opens Videos for that playlist's id and title.
 */
package net.lordarel.app_43249.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

public class Playlist extends AbstractListActivityII {

	public static final String TAG = Playlist.class.getName();

	private PlaylistListAdapter listAdapter;
	private RelativeLayout progress;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		initAdNetwork();
		listAdapter = new PlaylistListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, this, hasBackgroundImage(), false);
		// The data request comes last because playlistReady uses listAdapter, which must exist by
		// the time the data arrives.
		getPlaylist();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_VIDEOS_BG);
	}

	private void getPlaylist() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getPlaylistUrl();
		DataAccess.newInstance().getData(serviceUrl, "Playlist", this);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Intent intent = new Intent(context, Videos.class);
		// position indexes the activity's own items list, which is the same list handed to the
		// adapter in playlistReady.
		DataRow row = items.get(position);
		intent.putExtra(IntentExtras.get("groupId"), row.getValue(PlaylistModel.K_PLAYLIST_ID));
		intent.putExtra(IntentExtras.get("displayBackground"), true);
		intent.putExtra(IntentExtras.get("hideTabs"), true);
		intent.putExtra(IntentExtras.get("title"), row.getValue(PlaylistModel.K_PLAYLIST_TITLE));
		startActivity(intent);
	}

	/**
	 * Clean up the list adapter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is destroyed after the superclass teardown.
		listAdapter.destroy();
	}

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// On error the list stays empty and only the spinner is hidden.
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable playlistReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			// An ad is requested only after the playlist data has arrived.
			requestAd();
		}
	};

	private List<DataRow> items = new ArrayList<DataRow>();

	public void onDataError(final Exception e) {
		handler.post(error);
	}

	public void onDataReady(final Object data) {
		PlaylistModel model = (PlaylistModel) data;
		// items is cleared before refilling so that repeated deliveries replace the rows rather
		// than adding to them.
		items.clear();
		items.addAll(model.getPlaylistGroups());
		handler.post(playlistReady);
	}

}
