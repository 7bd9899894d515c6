/*
 * Shared base of the action-bar screens. onCreate stores the application context in App, then
 * builds the preference manager, menu helper and configuration manager, and reads title and
 * category from the extras. The background image, action bar, standard options, up button and
 * session all go through ScreenHelper. A subclass calls initAdNetwork after setContentView; the ad
 * network and session then follow the lifecycle: resumed and started in onResume, paused and
 * stopped in onPause. The ad network and background loader are destroyed in onDestroy.
 */
package net.lordarel.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.lordarel.adnetwork.AdNetworkHelper;
import net.lordarel.adnetwork.IAdNetwork;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.App;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.session.Session;
import net.lordarel.helpers.Utils;

/**
 *         Base of the app's screens: the shared fields, the themed action bar, the section
 *         background image, the banner ad of the layout's ad container, the standard options and
 *         empty data callbacks.
 */
public abstract class AbstractActivityII extends SherlockFragmentActivity implements OnDataReadyListener {
	protected Context context;
	/**
	 * The intent's extras, or null when it has none.
	 */
	protected Bundle extras;
	protected PreferenceManager prefMan;
	/**
	 * Null until a configuration has been saved; Main clears it and sets it again through
	 * initConfigManager().
	 */
	protected ConfigManager confMan;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected MenuHelper menuHelper;
	/**
	 * Set by subclasses once their content has loaded.
	 */
	protected boolean initialized;
	/**
	 * From the extras: the section title, its category and the feed it was loaded from.
	 */
	protected String title, categoryId, serviceUrl;

	/**
	 * Replaced by whatever ScreenHelper.initBackground returns, and destroyed in onDestroy.
	 */
	private BitmapManager backgroundBitmapMgr;
	private IAdNetwork adNetwork;
	/**
	 * Held only from onResume to onPause.
	 */
	private Session session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App must hold the context before PreferenceManager.get() and ConfigManager.get().
		App.set(getApplicationContext());
		context = this;
		prefMan = PreferenceManager.get();
		menuHelper = new MenuHelper(this);
		initConfigManager();
		// Runs after initConfigManager; both may be overridden, and processExtras also sets
		// extras.
		processExtras();
	}

	protected void initConfigManager() {
		confMan = ConfigManager.get();
	}

	protected void processExtras() {
		extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString(IntentExtras.get("title"));
			// Absent keys leave the field null.
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	protected void hideActionBar() {
		ActionBar ab = getSupportActionBar();
		// Null when the theme has no action bar.
		if (ab != null)
			ab.hide();
	}

	/**
	 * Shows title in the action bar, coloured like the navigation bar, with an up button back to
	 * Home.
	 */
	protected void configActionBar() {
		ScreenHelper.configActionBar(getSupportActionBar(), title);
	}

	protected void configActionBar(String pTitle) {
		title = pTitle;
		configActionBar();
	}

	/**
	 * The section's background image URL; null for none.
	 */
	protected String getBackgroundImageUrl() {
		return null;
	}

	public boolean hasBackgroundImage() {
		// A null or empty URL means no background; the default URL is null, so only subclasses
		// overriding getBackgroundImageUrl get one.
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	/**
	 * Loads the background image into the layout's background_image view, if both exist.
	 */
	public void initBackground() {
		backgroundBitmapMgr = ScreenHelper.initBackground(this, hasBackgroundImage(), getBackgroundImageUrl(), backgroundBitmapMgr);
	}

	/**
	 * Sets up the ad network configured for the app, when the layout has an ad container. Call it
	 * after setContentView.
	 */
	protected void initAdNetwork() {
		// May stay null, which requestAd, onResume, onPause and onDestroy check for.
		adNetwork = AdNetworkHelper.getAdNetwork(this);
	}

	protected void requestAd() {
		if (adNetwork != null)
			adNetwork.requestAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adNetwork != null)
			adNetwork.resume();
		// A new session on each resume, with serviceUrl, which this class never assigns; a
		// subclass sets it before onResume.
		session = ScreenHelper.startSession(this, serviceUrl);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adNetwork != null)
			adNetwork.pause();
		ScreenHelper.stopSession(session);
		// Cleared so a paused screen holds no ended session.
		session = null;
	}

	/**
	 * Called after the orientation or another configuration value changed.
	 */
	protected void handleConfigurationChange() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleConfigurationChange();
	}

	/**
	 * Adds the options every screen shows after its own (see ScreenHelper.addStandardOptions).
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A subclass that adds its own options and then calls super gets the standard ones after
		// its own.
		ScreenHelper.addStandardOptions(this, menu, confMan);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The up button goes back to Home (see ScreenHelper.upToHome).
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the id the action bar gives its home or up button.
		if (item.getItemId() == android.R.id.home) {
			ScreenHelper.upToHome(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background loader and ad network exist only if initBackground and initAdNetwork ran,
		// hence the checks.
		if (backgroundBitmapMgr != null)
			backgroundBitmapMgr.destroy();
		if (adNetwork != null)
			adNetwork.destroy();
	}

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
