/*
 * Loads the category's music feed through DataAccess under the type "Music". onDataReady stores
 * the MusicModel and posts dataReady to the handler, so the tabs are built on the handler's
 * thread. createTabs groups the rows by K_ALBUM and adds one MusicList fragment per group, each
 * given a copy of its rows and the categoryId. The media player is reattached on every resume and
 * cleaned up on destroy. A result code of 127 makes every MusicList tab refresh.
 */
package net.lordarel.app_43249.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractFragmentTabPagerActivity;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.views.TabView;

/**
 * The music section: the category's tracks, one MusicList tab per album in feed order. A single
 * album shows no tab bar. The tracks play in the media player at the bottom.
 */
public class Music extends AbstractFragmentTabPagerActivity {

	public static final String TAG = Music.class.getName();

	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;
	/**
	 * Written by onDataReady before dataReady is posted, and read only in createTabs.
	 */
	private MusicModel model;

	/**
	 * The tabs are made from the first delivery only; a later one just hides the spinner.
	 */
	private final Runnable dataReady = new Runnable() {
		public void run() {
			// initialized is inherited. It is set only after the first successful delivery, so a
			// repeated delivery does not add the tabs a second time.
			if (!initialized) {
				createTabs();
			}
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};

	private final Runnable error = new Runnable() {
		public void run() {
			// A failed load only hides the spinner: no tabs are built and no retry is made.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		initAdNetwork();
		getMusic();
	}

	private void getMusic() {
		progress.setVisibility(View.VISIBLE);
		// serviceUrl and confMan are inherited. The url depends only on categoryId.
		serviceUrl = confMan.getMusicUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Music", this);
	}

	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		// Cleared first so the adapter only ever holds tabs from this model.
		mTabsAdapter.clearTabs();
		TabView first = null;
		// Tab order is the iteration order of the grouped map.
		for (Map.Entry<String, List<DataRow>> album : model.buildGroupedData(R.string.K_ALBUM).entrySet()) {
			Bundle args = new Bundle();
			// Copied into an ArrayList because putSerializable needs a Serializable value, and the
			// List type alone does not promise one.
			args.putSerializable(IntentExtras.get("items"), new ArrayList<DataRow>(album.getValue()));
			args.putString(IntentExtras.get("categoryId"), categoryId);
			TabView tabView = new TabView(this);
			// Rows with an empty album value get the activity's title as their tab caption.
			String caption = Utils.isEmpty(album.getKey()) ? title : album.getKey();
			tabView.init(caption);
			// The caption also serves as the tab's tag.
			TabHost.TabSpec spec = mTabHost.newTabSpec(caption).setIndicator(tabView);
			mTabsAdapter.addTab(spec, MusicList.class, args);
			if (first == null) {
				first = tabView;
			}
		}
		// When the model yields no albums the count is 0 and this branch is skipped, so first,
		// which stays null in that case, is never used.
		if (mTabsAdapter.getCount() == 1) {
			first.setVisibility(View.GONE);
		}
		mTabHost.setCurrentTab(0);
		// The ad is requested only once the tabs exist.
		requestAd();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MUSIC_BG);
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
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 127: a track was unlocked, so every list shows the lock states again.
		if (resultCode == 127) {
			for (int i = 0; i < mTabsAdapter.getCount(); i++) {
				// Each fragment is looked up by the name the adapter gave it. Tabs whose fragment
				// has not been created yet are skipped.
				Fragment fragment = fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(i));
				if (fragment instanceof MusicList) {
					((MusicList) fragment).refreshView();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDataReady(final Object data) {
		model = (MusicModel) data;
		// Posted so that all view work happens on the handler's thread, whatever thread DataAccess
		// calls back on.
		handler.post(dataReady);
	}

	@Override
	public void onDataError(final Exception e) {
		handler.post(error);
	}
}
