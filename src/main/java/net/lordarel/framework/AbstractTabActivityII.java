/*
 * Routes a TabActivity through ActionBarSherlock. A lazily made delegate wrapper receives the
 * content view, the menu calls and the lifecycle calls. Its panel callbacks come back through
 * onCreatePanelMenu, onPreparePanel and onMenuItemSelected, which pass only the options panel on
 * to the Sherlock-typed menu methods. onCreate fills the shared fields from the intent extras;
 * subclasses then set their content, call initTabHost and configActionBar. A background image
 * loads only when getBackgroundImageUrl returns a non-empty address, and its bitmap manager is
 * destroyed with the activity.
 */
package net.lordarel.framework;

import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.App;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;

/**
 *         Base of the screens that host activities in tabs: AbstractActivityII's fields and
 *         behaviour on a TabActivity, with ActionBarSherlock's action bar and menus. It is also
 *         the content factory of tabs that need no content of their own.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractTabActivityII extends TabActivity implements OnCreatePanelMenuListener, OnPreparePanelListener,
		OnMenuItemSelectedListener, TabHost.TabContentFactory, OnDataReadyListener {
	protected Context context;
	protected Bundle extras;
	protected PreferenceManager prefMan;
	protected ConfigManager confMan;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected MenuHelper menuHelper;
	protected boolean initialized;
	protected String title, categoryId, serviceUrl;
	/**
	 * Set by initTabHost(), after setContentView with a layout holding android:id/tabhost.
	 */
	protected TabHost mTabHost;

	private ActionBarSherlock mSherlock;
	/**
	 * Null until initBackground loads an image. It is kept so later calls reuse the same manager
	 * and onDestroy can release it.
	 */
	private BitmapManager backgroundBitmapMgr;

	private ActionBarSherlock getSherlock() {
		if (mSherlock == null) {
			// FLAG_DELEGATE means the activity forwards each call itself, as the overrides below
			// do. The wrapper is made by whichever of them runs first.
			mSherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		}
		return mSherlock;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App must hold the context before PreferenceManager.get() and ConfigManager.get().
		App.set(getApplicationContext());
		context = this;
		prefMan = PreferenceManager.get();
		menuHelper = new MenuHelper(this);
		confMan = ConfigManager.get();
		// Null when the intent has no extras; title and categoryId then stay null.
		extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString(IntentExtras.get("title"));
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	protected void initTabHost() {
		mTabHost = getTabHost();
	}

	/**
	 * An empty view, for tabs that only select.
	 */
	@Override
	public View createTabContent(String tag) {
		// Each call makes a fresh empty View, so no two tabs share one.
		return new View(this);
	}

	// ACTION BAR

	public ActionBar getSupportActionBar() {
		return getSherlock().getActionBar();
	}

	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		getSherlock().setProgressBarIndeterminateVisibility(visible);
	}

	/**
	 * As in AbstractActivityII.
	 */
	protected void configActionBar() {
		// Uses the title field as it stands, which is null when no title extra was given.
		ScreenHelper.configActionBar(getSupportActionBar(), title);
	}

	protected void configActionBar(String pTitle) {
		// Stored so that later calls to configActionBar() keep this title.
		title = pTitle;
		configActionBar();
	}

	// BACKGROUND

	protected String getBackgroundImageUrl() {
		// Null means no background; subclasses with an image return its address.
		return null;
	}

	public boolean hasBackgroundImage() {
		// Utils.isEmpty decides, so null, or anything it counts as empty, gives false.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	public void initBackground() {
		// The old manager is passed back in, so a second call reuses it instead of making another.
		// The result is kept for onDestroy.
		backgroundBitmapMgr = ScreenHelper.initBackground(this, hasBackgroundImage(), getBackgroundImageUrl(), backgroundBitmapMgr);
	}

	// MENUS

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Final so the framework's menu calls always go to the Sherlock delegate. It calls back
		// onCreatePanelMenu, which reaches the Sherlock-typed onCreateOptionsMenu below.
		return getSherlock().dispatchCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return getSherlock().dispatchPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return getSherlock().dispatchOptionsItemSelected(item);
	}

	@Override
	public final boolean onMenuOpened(int featureId, android.view.Menu menu) {
		// When Sherlock handles the opening itself, the platform's handling is skipped.
		if (getSherlock().dispatchMenuOpened(featureId, menu)) {
			return true;
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, android.view.Menu menu) {
		getSherlock().dispatchPanelClosed(featureId, menu);
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		// Other panel features give false. For the options panel the call resolves to the
		// Sherlock-typed overload, because menu is a Sherlock Menu.
		return featureId == Window.FEATURE_OPTIONS_PANEL && onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return featureId == Window.FEATURE_OPTIONS_PANEL && onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return featureId == Window.FEATURE_OPTIONS_PANEL && onOptionsItemSelected(item);
	}

	/**
	 * The screen's own options come first, then the standard ones (see ScreenHelper).
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// ScreenHelper skips ids already in the menu, so a menu built again gets no duplicates.
		ScreenHelper.addStandardOptions(this, menu, confMan);
		// True so the menu shows even when only the standard options were added.
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button. Other items return false and are left to the subclass's
		// override.
		if (item.getItemId() == android.R.id.home) {
			ScreenHelper.upToHome(this);
			return true;
		}
		return false;
	}

	// CONTENT AND LIFECYCLE, handed to ActionBarSherlock

	@Override
	public void setContentView(int layoutResId) {
		// Content goes through Sherlock so it can place it beneath its action bar.
		getSherlock().setContentView(layoutResId);
	}

	@Override
	public void setContentView(View view) {
		getSherlock().setContentView(view);
	}

	@Override
	public View findViewById(int id) {
		// Sherlock's decor is installed before any lookup, so ids inside the content it wraps
		// resolve.
		getSherlock().ensureActionBar();
		return super.findViewById(id);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Sherlock sees each key first; only keys it leaves unhandled reach the platform.
		return getSherlock().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getSherlock().dispatchConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		getSherlock().dispatchPostCreate(savedInstanceState);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getSherlock().dispatchPostResume();
	}

	@Override
	protected void onTitleChanged(CharSequence pTitle, int color) {
		getSherlock().dispatchTitleChanged(pTitle, color);
		super.onTitleChanged(pTitle, color);
	}

	@Override
	protected void onPause() {
		getSherlock().dispatchPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		getSherlock().dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getSherlock().dispatchDestroy();
		super.onDestroy();
		// Runs after super. The null check covers a screen that never loaded a background, where
		// no manager was made.
		if (backgroundBitmapMgr != null)
			backgroundBitmapMgr.destroy();
	}

	// DATA CALLBACKS, empty so that subclasses override only the ones they need

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String requestID) {
	}

	@Override
	public void onDataError(Exception e, String requestID, Object plusOneVals) {
	}

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataReady(Object data, String requestID) {
	}

	@Override
	public void onDataReady(Object data, String requestID, Object plusOneVals) {
	}
}
