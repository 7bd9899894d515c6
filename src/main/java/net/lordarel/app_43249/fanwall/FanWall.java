/*
 * Hosts the fan wall screen as a tab activity with a wall tab, an optional map tab and a photos
 * tab, each started from an Intent carrying categoryId. The action bar gets comment and refresh
 * items. Refresh and auto-refresh go to whichever child registered itself through
 * setActiveSubActivity, and the refresh item doubles as a progress spinner that children toggle
 * through setRefreshProgressVisibility. Activity results carrying a captured or returned image, or
 * a finished login, are handed back to the comment listener so it can continue posting. An
 * AutoRefresher is started or stopped on each resume according to a preference, and is stopped on
 * destroy.
 */
package net.lordarel.app_43249.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractTabActivityII;
import net.lordarel.helpers.LocationHelper;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.useractions.OnCommentClickListener;
import net.lordarel.useractions.OnShareClickListener;
import net.lordarel.useractions.OnUserActionCommentPost;
import net.lordarel.views.TabView;

public class FanWall extends AbstractTabActivityII implements OnUserActionCommentPost {

	public static final String TAG = FanWall.class.getName();

	private MediaPlayerLayout mediaPlayer;
	private OnCommentClickListener commentClickListener;
	private OnShareClickListener shareClickListener;
	private OnRefreshClickListener refreshClickListener;
	/**
	 * Child activity that refresh requests go to; it is null until a child calls
	 * setActiveSubActivity, and in that case refreshComments only logs.
	 */
	private Activity activeSubActivity;
	/**
	 * Created last in onCreate; onResume and onDestroy dereference it.
	 */
	private AutoRefresher autoRefresher;

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.tab_layout_full);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		super.initTabHost();
		shareClickListener = new OnShareClickListener(this, confMan.getAppId());
		// Created here so children can toggle its spinner before the menu is built; until
		// setMenuItem is called the toggle does nothing.
		createRefreshListener();
		createTabs();
		autoRefresher = new AutoRefresher();
	}

	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		// Fan Wall
		Intent intentWall = new Intent(this, FanWallActivity.class);
		intentWall.putExtra(IntentExtras.get("categoryId"), categoryId);
		TabView customIndicator = new TabView(this);
		String text = this.getString(R.string.wall);
		customIndicator.init(text);
		mTabHost.addTab(mTabHost.newTabSpec(text).setIndicator(customIndicator).setContent(intentWall));
		// Map
		if (LocationHelper.hasMapLibrary()) {
			Intent intentMap = new Intent(context, FanWallMaps.class);
			intentMap.putExtra(IntentExtras.get("categoryId"), categoryId);
			customIndicator = new TabView(this);
			text = this.getString(R.string.map);
			customIndicator.init(text);
			mTabHost.addTab(mTabHost.newTabSpec(text).setIndicator(customIndicator).setContent(intentMap));
		}
		// Photos
		Intent intentPhotos = new Intent(context, FanWallPhotos.class);
		intentPhotos.putExtra(IntentExtras.get("categoryId"), categoryId);
		customIndicator = new TabView(this);
		text = this.getString(R.string.photos);
		customIndicator.init(text);
		mTabHost.addTab(mTabHost.newTabSpec(text).setIndicator(customIndicator).setContent(intentPhotos));
		mTabHost.setCurrentTab(0);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Comments go to the category when one is set, else to the app; for example categoryId
		// "12" gives "12", while "" or "0" fall back to the app id.
		String commentId = confMan.getAppId();
		if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
			commentId = categoryId;
		}
		// Rebuilt each time the menu is created; onActivityResult and the lists' empty-view button
		// reach this instance through the field.
		commentClickListener = new OnCommentClickListener(this, commentId, "0", "fanwall", this);
		MoroMenuItem moroMenuComment = new MoroMenuItem(getString(R.string.comment), MenuHelper.getResId("ab_comment_icon"), commentClickListener);
		menuHelper.addMenuOption(menu, moroMenuComment);
		// Normally a no-op, since onCreate already made the listener.
		createRefreshListener();
		MoroMenuItem moroMenuRefresh = new MoroMenuItem(getString(R.string.refresh), MenuHelper.getResId("ab_refresh_icon"), refreshClickListener);
		menuHelper.addMenuOption(menu, moroMenuRefresh);
		// Must follow addMenuOption, because the MenuItem only exists once the option is added;
		// this is also what makes spinner toggling take effect.
		refreshClickListener.setMenuItem(moroMenuRefresh.getMenuItem());
		return super.onCreateOptionsMenu(menu);
	};

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_WALL_BG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
		// Auto-refresh is on unless the preference is explicitly false; start and stop are only
		// called on a state change, so repeated resumes don't create extra executors.
		boolean autoRefreshEnabled = prefMan.getBoolean("fanwallAutoRefreshEnabled", true);
		if (autoRefreshEnabled && !autoRefresher.isRunning()) {
			autoRefresher.start();
		} else if (!autoRefreshEnabled && autoRefresher.isRunning()) {
			autoRefresher.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		// Stops the scheduled refresh so no task fires after the activity is gone.
		if (autoRefresher.isRunning()) {
			autoRefresher.stop();
		}
		mTabHost.clearAllTabs();
		// Nulling the refresh listener also makes any auto-refresh post that is already queued
		// skip its work.
		refreshClickListener = null;
		commentClickListener = null;
		shareClickListener = null;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Each branch feeds the result back into the listener created with the comment menu item,
		// then calls execute to resume the posting flow.
		switch (requestCode) {
			// after executing camera with captured data
			case 117:
				// The camera writes to a Uri the listener created beforehand; it is converted to a
				// file path only when the capture succeeded, and execute runs even on cancel.
				Uri capturedImageURI = commentClickListener.getCapturedImageURI();
				if (resultCode == RESULT_OK && capturedImageURI != null) {
					commentClickListener.setUploadPictureUri(Strings.getRealPathFromURI(capturedImageURI, this));
				}
				commentClickListener.execute();
				break;
			case 118:
				// Here the image Uri comes from the returned Intent instead; a cancelled or empty
				// result still calls execute, without a picture.
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					commentClickListener.setUploadPictureUri(Strings.getRealPathFromURI(data.getData(), this));
				}
				commentClickListener.execute();
				break;
			case 207:
				if (Utils.isLoggedIn()) {
					// after user logged in, open comments to join
					commentClickListener.execute();
				}
				break;
			default:
				break;
		}
	}

	public OnCommentClickListener getCommentClickListener() {
		return commentClickListener;
	}

	/**
	 * Dispatches by the concrete type of the registered child: lists and the map reload comments,
	 * the photo grid reloads photos, each passing true to request fresh data; any other type is
	 * ignored.
	 */
	private void refreshComments() {
		if (activeSubActivity == null) {
			Log.e(TAG, "activeSubActivity is null - not supposed to be here");
		} else {
			if (activeSubActivity instanceof FanWallListAbstract) {
				Log.d(TAG, "Refresh request from FanWallList");
				((FanWallListAbstract) activeSubActivity).getComments(true);
			} else if (activeSubActivity instanceof FanWallPhotoGrid) {
				Log.d(TAG, "Refresh request from FanWallPhotoGrid");
				((FanWallPhotoGrid) activeSubActivity).getPhotos(true);
			} else if (activeSubActivity instanceof FanWallMaps) {
				Log.d(TAG, "Refresh request from FanWallMaps");
				((FanWallMaps) activeSubActivity).getComments(true);
			}
		}
	}

	private void createRefreshListener() {
		if (refreshClickListener == null) {
			refreshClickListener = new OnRefreshClickListener();
		}
	}

	/**
	 * Called by children around their loads; it does nothing before the menu exists, because the
	 * listener ignores it until it has a MenuItem.
	 */
	public void setRefreshProgressVisibility(boolean visible) {
		if (refreshClickListener != null) {
			refreshClickListener.setRefreshProgressVisibility(visible);
		}
	}

	/**
	 * Refresh menu action; besides triggering a refresh, it swaps the menu item's view for an
	 * inflated progress layout while a load runs.
	 */
	private class OnRefreshClickListener extends MoroActionListener {

		private MenuItem menuItem;
		private RelativeLayout progressView;

		public OnRefreshClickListener() {
			super(FanWall.this);
		}

		public void setMenuItem(MenuItem item) {
			menuItem = item;
			// Inflated once per menu item and reused for every spinner toggle.
			progressView = (RelativeLayout) LayoutInflater.from(FanWall.this).inflate(R.layout.progress_action_bar, null);
		}

		public void setRefreshProgressVisibility(boolean visible) {
			if (menuItem == null) {
				return;
			}

			if (visible) {
				menuItem.setActionView(progressView);
			} else {
				menuItem.setActionView(null);
			}

			// Disabled while loading, so no second refresh can be started until the spinner is
			// hidden.
			menuItem.setEnabled(!visible);
		}

		@Override
		public void execute() {
			refreshComments();
		}
	}

	public void setActiveSubActivity(final Activity activity) {
		this.activeSubActivity = activity;
	}

	@Override
	public void onCommentPostedSuccessfully(final String comment) {
		shareClickListener.execute("comment", comment);
		// The share action runs first; the list refresh follows 500 ms later through the activity
		// handler.
		handler.postDelayed(commentPosted, 500);
	}

	private final Runnable commentPosted = new Runnable() {
		@Override
		public void run() {
			FanWall.this.refreshComments();
		}
	};

	/**
	 * Periodically triggers the same refresh as the menu item, on a single-thread scheduled
	 * executor built in start and shut down in stop.
	 */
	private class AutoRefresher implements ThreadFactory, Runnable {

		private boolean running;
		private ScheduledExecutorService executor;

		private void start() {
			// The interval is in seconds; 0 or less leaves auto-refresh off with running false, so
			// the next onResume tries again. With 30, the first refresh fires after 30 s and then
			// every 30 s.
			int refreshInterval = confMan.getInt(R.string.K_FANWALL_AUTO_REFRESH);
			if (refreshInterval > 0) {
				executor = Executors.newSingleThreadScheduledExecutor();
				executor.scheduleAtFixedRate(this, refreshInterval, refreshInterval, TimeUnit.SECONDS);
				running = true;
			}
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public Thread newThread(final Runnable runnable) {
			Thread thread = net.lordarel.helpers.ThreadFactory.newThread(runnable, Strings.build("Fanwall Auto-Refresh Executor"));
			return thread;
		}

		@Override
		public void run() {
			Log.i(TAG, "Executing fanwall auto-refresh...");
			// The executor thread only posts to the handler, so the refresh itself runs on the
			// handler's thread.
			handler.post(new Runnable() {
				public void run() {
					// Only list children are auto-refreshed; the map and photo tabs are skipped,
					// and a null listener means onDestroy already ran.
					if (executor != null && refreshClickListener != null && activeSubActivity instanceof FanWallListAbstract) {
						refreshClickListener.execute();
					}
				}
			});
		}

		public void stop() {
			if (executor != null) {
				// shutdownNow cancels the periodic task; a new executor is built on the next
				// start.
				executor.shutdownNow();
			}
			running = false;
		}
	}

}
