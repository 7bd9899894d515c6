/*
 * Lists the links for the current category and opens the tapped one through LaunchActionHelper.
 * The data callback refills items. With exactly one link it opens that link and finishes without
 * showing the list. Otherwise it posts linksReady, which gives the rows to the adapter, hides
 * progress and requests an ad.
 */
package net.lordarel.app_43249;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.models.LinksModel;

public class Links extends AbstractListActivityII {
	public static final String TAG = Links.class.getName();

	private RelativeLayout progress;

	/**
	 * Positions from onItemClick index this list, which matches the adapter's rows after
	 * linksReady.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private LinksListAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_media_player);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		listAdapter = new LinksListAdapter(this);
		ViewBuilder.listView(getListView(), listAdapter, this, hasBackgroundImage(), true);
		listAdapter.setListHasBackground(hasBackgroundImage());
		// Ads are set up here and are requested only after the links are shown.
		initAdNetwork();

		getLinks(); // autostart
	}

	private void getLinks() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getLinksUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Links", this);
	}

	private Runnable linksReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			requestAd();
		}
	};
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(final Exception e) {
		// A failure only hides progress; the list stays empty.
		handler.post(error);
	}

	@Override
	public void onDataReady(final Object data) {
		LinksModel dataModel = (LinksModel) data;
		items.clear();
		items.addAll(dataModel.getData());
		// Zero links still shows the empty list. A single link skips the list, and finish() closes
		// this screen after the link is launched.
		if (items.size() == 1) { // if there's only one link, then short-circuit to it
			viewLink(0);
			finish();
		} else {
			handler.post(linksReady);
		}
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		viewLink(position);
	}

	private void viewLink(final int position) {
		DataRow row = items.get(position);
		String linkUrl = row.getValue(R.string.K_LINK);
		String linkTitle = row.getValue(R.string.K_TITLE);
		LaunchActionHelper action = new LaunchActionHelper(this, linkUrl, "Links", linkTitle);
		action.run();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches the player view on every resume; onDestroy cleans it up.
		mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
	}
}
