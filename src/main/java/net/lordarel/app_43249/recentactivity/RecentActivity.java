/*
 * Shows recent activity as one or two swipeable tabs of lists, with a refresh button in the action
 * bar. onCreate builds the views and then requests the data, passing itself as the callback.
 * onDataReady stores the model and posts dataReady to the handler. On the first load dataReady
 * builds the tabs. On later loads it makes each existing list fragment re-read the model. The
 * `initialized` flag decides two things: whether a load builds tabs or refreshes them, and whether
 * the full-screen spinner is shown alongside the action-bar spinner.
 */
package net.lordarel.app_43249.recentactivity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractFragmentTabPagerActivity;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.Versions;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.views.TabView;

public class RecentActivity extends AbstractFragmentTabPagerActivity {

	public static final String TAG = RecentActivity.class.getName();

	private OnRefreshClickListener refreshClickListener;
	private NotificationManager noteMan;
	private RecentActivityModel dataModel;
	private MediaPlayerLayout mediaPlayer;
	private RelativeLayout progress;
	private BitmapManager bitmapMgr;

	private int totalTabCount;

	/**
	 * Runs on the handler's thread because onDataReady posts it there. By that time dataModel has
	 * been set, which createTabs and the fragments depend on.
	 */
	private Runnable dataReady = new Runnable() {
		public void run() {

			if (!initialized) {
				createTabs();
			} else {

				// Walks only the tabs that createTabs counted. A fragment that the pager has not
				// created yet is not found, fails the instanceof test and is skipped. It reads the
				// model itself when its view is created.
				for (int i = 0; i < totalTabCount; i++) {
					String fragmentId = mTabsAdapter.getFragmentName(i);
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentId);
					if (fragment instanceof RecentActivityList) {
						RecentActivityList fragmentInst = (RecentActivityList) fragment;
						fragmentInst.getRecentActivity();
					}
				}

			}

			// This is called before initialized becomes true, so the first load still hides the
			// large progress layout. After that, only the action-bar spinner is toggled.
			operationRunning(false);
			initialized = true;
		}
	};

	/**
	 * Posted by onDataError, so a failed load stops both spinners and leaves the tabs as they are.
	 */
	private Runnable hideProgress = new Runnable() {
		public void run() {
			if (progress != null) {
				operationRunning(false);
			}
		}
	};

	/**
	 * One BitmapManager per activity is shared with every list fragment through getBitmapManager
	 * and released in onDestroy.
	 */
	public RecentActivity() {
		bitmapMgr = new BitmapManager("Recent Activity Lists");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs_pager);
		configActionBar(getString(R.string.recent_activity));

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		if (Debug.MUSIC_ENABLED) {
			mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		}

		noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification posted under the id TAG.hashCode().
		noteMan.cancel(TAG.hashCode());

		// Must come before getRecentActivity. operationRunning calls setRefreshProgressVisibility,
		// which dereferences refreshClickListener.
		createRefreshListener();
		initAdNetwork();

		getRecentActivity(false);

	}

	/**
	 * isFresh chooses getFreshData over getData. The refresh button passes true, while the initial
	 * load in onCreate passes false.
	 */
	public void getRecentActivity(boolean isFresh) {
		operationRunning(true);
		serviceUrl = confMan.getRecentActivityUrl();

		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, "RecentActivity", this, null);
		} else {
			DataAccess.newInstance().getData(serviceUrl, "RecentActivity", this);
		}

	}

	/**
	 * Called only from dataReady, so dataModel is non-null here. Example: if the model has no user
	 * activity, totalTabCount stays 1 and the official tab's indicator is hidden. If it has user
	 * activity and SOCIAL_ENABLED is set, the count is 2 and both indicators show.
	 */
	private void createTabs() {

		totalTabCount = 0;
		super.initTabHost();

		if (Versions.preHoneycomb()) {
			ViewBuilder.tabView(mTabHost.getTabWidget());
		}

		// Clears old tabs so that re-running createTabs does not add duplicates.
		mTabsAdapter.clearTabs();

		Bundle officialArgs = new Bundle();
		officialArgs.putString(IntentExtras.get("type"), "official");
		TabView officialTabView = new TabView(this);
		String caption = getString(R.string.official);
		officialTabView.init(caption);

		TabHost.TabSpec officialTabSpec = mTabHost.newTabSpec(caption).setIndicator(officialTabView);
		mTabsAdapter.addTab(officialTabSpec, RecentActivityList.class, officialArgs);
		totalTabCount++;

		if (dataModel.hasUserActivity()) {

			if (Debug.SOCIAL_ENABLED) {
				Bundle userArgs = new Bundle();
				userArgs.putString(IntentExtras.get("type"), "users");
				TabView userTabView = new TabView(this);
				caption = getString(R.string.user);
				userTabView.init(caption);

				TabHost.TabSpec userTabSpec = mTabHost.newTabSpec(caption).setIndicator(userTabView);
				mTabsAdapter.addTab(userTabSpec, RecentActivityList.class, userArgs);
				totalTabCount++;
			}

		}

		// hide tab display if only official activity
		if (totalTabCount == 1) {
			officialTabView.setVisibility(View.GONE);
		}

		requestAd();

	}

	@Override
	public String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}

	/**
	 * The large progress layout is only touched before the first successful load. The action-bar
	 * spinner follows isRunning on every call.
	 */
	private void operationRunning(boolean isRunning) {

		if (!initialized) {
			progress.setVisibility(isRunning ? View.VISIBLE : View.GONE);
		}

		setRefreshProgressVisibility(isRunning);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}

		bitmapMgr.destroy();
	}

	//
	// getters
	//
	public RecentActivityModel getRecentActivityModel() {
		return dataModel;
	}

	// implement interface methods
	@Override
	public void onDataReady(Object data) {
		// The data passed here must be a RecentActivityModel, or the cast throws.
		dataModel = (RecentActivityModel) data;
		handler.post(dataReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(hideProgress);
	}

	private void createRefreshListener() {

		if (refreshClickListener == null) {
			refreshClickListener = new OnRefreshClickListener();
		}

	}

	public BitmapManager getBitmapManager() {
		return bitmapMgr;
	}

	public void setRefreshProgressVisibility(boolean isEnabled) {
		// Does nothing visible until onCreateOptionsMenu has given the listener its menu item.
		refreshClickListener.setRefreshProgressVisibility(isEnabled);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem infoOption = new MoroMenuItem(getString(R.string.info), MenuHelper.getResId("ab_info_icon"),
				new OnInfoClickListener());

		if (Debug.SOCIAL_ENABLED) {
			menuHelper.addMenuOption(menu, infoOption);
		}

		// Only creates a listener if none exists, so the one from onCreate is kept and the spinner
		// state stays tied to it.
		createRefreshListener();
		MoroMenuItem refreshOption = new MoroMenuItem(getString(R.string.refresh), MenuHelper.getResId("ab_refresh_icon"),
				refreshClickListener);
		menuHelper.addMenuOption(menu, refreshOption);
		// Hands over the refresh item and inflates the spinner view that replaces the item's icon
		// while a load runs.
		refreshClickListener.setMenuItem(refreshOption.getMenuItem());

		return super.onCreateOptionsMenu(menu);
	}

	//
	// CLICK LISTENER INNER CLASSES
	//
	private class OnRefreshClickListener extends MoroActionListener {

		private RelativeLayout progressView;
		private MenuItem menuItem;

		public OnRefreshClickListener() {
			super(RecentActivity.this);
		}

		public void setMenuItem(MenuItem m) {
			this.menuItem = m;
			progressView = (RelativeLayout) LayoutInflater.from(RecentActivity.this).inflate(R.layout.progress_action_bar, null);
		}

		public void setRefreshProgressVisibility(boolean isEnabled) {
			// Before the menu exists, menuItem is null and the call is ignored.
			if (menuItem != null) {
				if (isEnabled) {
					menuItem.setActionView(progressView);
				} else {
					menuItem.setActionView(null);
				}
			}
		}

		@Override
		public void execute() {
			getRecentActivity(true);
		}

	}

	private class OnInfoClickListener extends MoroActionListener {

		public OnInfoClickListener() {
			super(RecentActivity.this);
		}

		@Override
		public void execute() {
			Intent intent = new Intent(context, RecentActivityHelp.class);
			startActivity(intent);
		}

	}

}
