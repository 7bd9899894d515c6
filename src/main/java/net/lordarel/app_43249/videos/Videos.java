/*
 * Shows videos in tabs, each tab a VideosList fragment configured by a Bundle of extras. onCreate
 * reads the hideTabs and groupId extras, sets up the tab host and calls getVideos. getVideos
 * fetches either a playlist or a category's videos, with this activity as the callback.
 * onDataReady stores the result as the shared VideosModel and posts dataReady, which builds the
 * tabs only the first time. Package-private getters expose the model and the shared BitmapManager,
 * and onActivityResult refreshes each tab's fragment.
 */
package net.lordarel.app_43249.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractFragmentTabPagerActivity;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.views.TabView;

public class Videos extends AbstractFragmentTabPagerActivity {
	public static final String TAG = Videos.class.getName();
	private MediaPlayerLayout mediaPlayer;
	private boolean hideTabs;
	private String groupId;
	private VideosModel model;
	private RelativeLayout progress;

	/**
	 * Posted by onDataError. It only hides the spinner, so no tabs are built.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	/**
	 * The inherited initialized flag makes later data arrivals skip tab creation and only hide the
	 * spinner.
	 */
	private Runnable dataReady = new Runnable() {
		public void run() {
			if (initialized == false) {
				createTabs();
			}
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};
	
	private BitmapManager bitmapMgr;
	
	/**
	 * The manager is created in the constructor, before onCreate runs, with a queue restriction of
	 * 7. onDestroy destroys it.
	 */
	public Videos() {
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
		bitmapMgr.setQueueRestriction(7);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_tabs_pager);
		
		// groupId is empty by default, so a launch without extras lists category videos and
		// hideTabs stays false.
		groupId = "";
		if (extras != null) {
			hideTabs = extras.getBoolean(IntentExtras.get("hideTabs"), false);
			groupId = extras.getString(IntentExtras.get("groupId"));
		}
		
		configActionBar();
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// The base background is set up only when the enhanced preview style is off.
		if(!isEnhancedView()){
			super.initBackground();
		}
		super.initTabHost();
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		initAdNetwork();
		
		getVideos();
	}
	
	private void getVideos() {
		progress.setVisibility(View.VISIBLE);
		String appSection;
		// A non-empty groupId selects the playlist URL and the Playlist section; otherwise the
		// category's videos are fetched.
		if (! Utils.isEmpty(groupId)) {
			serviceUrl = confMan.getPlaylistUrl();
			appSection = "Playlist";
		} else {
			serviceUrl = confMan.getVideosUrl(categoryId);
			appSection = "Videos";
		}
		DataAccess.newInstance().getData(serviceUrl, appSection, this);
	}
	
	/**
	 * Reads model, so this must run only after onDataReady has assigned it.
	 */
	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		
		mTabsAdapter.clearTabs();
		
		Bundle args = new Bundle();
		// In hideTabs mode only one tab is created, for the group, and its indicator is hidden.
		// Otherwise the tabs get sorting type 1 for recent, 2 for popular and 3 for featured, and
		// featured is added only when the model has featured videos.
		if (hideTabs) {
			args.putString(IntentExtras.get("groupId"), groupId);
		} else {
			args.putInt(IntentExtras.get("sortingType"), 1);
			args.putString(IntentExtras.get("categoryId"), categoryId);
		}
		TabView recent = createTab(R.string.recent, args);
		if (hideTabs) {
			recent.setVisibility(View.GONE);
		} else {
		
			// A fresh Bundle for each tab keeps every fragment's arguments separate.
			args = new Bundle();
			args.putInt(IntentExtras.get("sortingType"), 2);
			args.putString(IntentExtras.get("categoryId"), categoryId);
			createTab(R.string.popular, args);
	
			if (model.hasFeatured()) {
				args = new Bundle();
				args.putInt(IntentExtras.get("sortingType"), 3);
				args.putString(IntentExtras.get("categoryId"), categoryId);
				createTab(R.string.featured, args);
			}
		}
		
		// Tab 0 is the recent tab, because it is always added first.
		mTabHost.setCurrentTab(0);
		
		requestAd();
	}

	private TabView createTab(int titleResId, Bundle args) {
		TabView recentTabView = new TabView(this);
		String caption = getString(titleResId);
		recentTabView.init(caption);
		
		TabHost.TabSpec recentTabSpec = mTabHost.newTabSpec(caption)
			.setIndicator(recentTabView);
		mTabsAdapter.addTab(
			recentTabSpec,
			VideosList.class,
			args
		);
		return recentTabView;
	}
	
	BitmapManager getBitmapManager() {
		return bitmapMgr;
	}

	boolean isEnhancedView() {
		// Compares the configured preview style with the enhanced key, ignoring case.
		return confMan.getValue(R.string.K_MOVIE_PREVIEW_STYLE).equalsIgnoreCase(Keys.get(R.string.K_MOVIE_PREVIEW_ENHANCED));
	}
	
	VideosModel getVideosModel() {
		return model;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_VIDEOS_BG);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		bitmapMgr.destroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reattaches the media player each time the activity resumes.
		mediaPlayer.reattach();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// A playlist (groupId) arrives as the PlaylistModel that getVideos asked for: its group's
		// rows are listed.
		model = data instanceof PlaylistModel ? new VideosModel(((PlaylistModel) data).getPlaylist(groupId)) : (VideosModel) data;
		handler.post(dataReady);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 127 triggers a refresh. Each tab's fragment is looked up by its adapter
		// fragment name and told to refresh.
		if (resultCode == 127) {
			for (int i = 0; i < mTabsAdapter.getCount(); i++) {
				VideosList fragment = (VideosList)fragmentManager.findFragmentByTag(
					mTabsAdapter.getFragmentName(i)
				);
				fragment.refreshView();
			}
		}
	}

}
