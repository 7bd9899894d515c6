package net.lordarel.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.lordarel.adnetwork.AdNetworkHelper;
import net.lordarel.adnetwork.IAdNetwork;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.Controllers;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.App;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.ShareActionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;

/**
 *         Base of the app's screens: the shared fields, the themed action bar, the section
 *         background image, the banner ad of the layout's ad container, the standard options and
 *         empty data callbacks.
 */
public abstract class AbstractActivityII extends SherlockFragmentActivity implements OnDataReadyListener {
	public final static String TAG_ABS_II = AbstractActivityII.class.getName();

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
	 * Ids of the options added after a screen's own (see onCreateOptionsMenu).
	 */
	static final int OPTION_SHARE = 1, OPTION_ACCOUNT = 3;

	private BitmapManager backgroundBitmapMgr;
	private IAdNetwork adNetwork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App must hold the context before PreferenceManager.get() and ConfigManager.get().
		App.set(getApplicationContext());
		context = this;
		prefMan = PreferenceManager.get();
		menuHelper = new MenuHelper(this);
		initConfigManager();
		processExtras();
	}

	protected void initConfigManager() {
		confMan = ConfigManager.get();
	}

	protected void processExtras() {
		extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString(IntentExtras.get("title"));
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	protected void hideActionBar() {
		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.hide();
	}

	/**
	 * Shows title in the action bar, coloured like the navigation bar, with an up button back to
	 * Home.
	 */
	protected void configActionBar() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(title);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setBackgroundDrawable(new ColorDrawable(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR)));
		}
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
		return !Utils.isEmpty(getBackgroundImageUrl());
	}

	/**
	 * Loads the background image into the layout's background_image view, if both exist.
	 */
	public void initBackground() {
		ImageView background = (ImageView) findViewById(R.id.background_image);
		if (background != null && hasBackgroundImage()) {
			if (backgroundBitmapMgr == null)
				backgroundBitmapMgr = new BitmapManager(getClass().getSimpleName());
			backgroundBitmapMgr.loadBitmap(new BitmapManager.Parameters(getBackgroundImageUrl(), background));
		}
	}

	/**
	 * Sets up the ad network configured for the app, when the layout has an ad container. Call it
	 * after setContentView.
	 */
	protected void initAdNetwork() {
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adNetwork != null)
			adNetwork.pause();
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
	 * Adds the options every screen shows after its own: share the app (mail or any app that
	 * takes text) and, when the configuration has the account section, the user account.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addStandardOptions(this, menu, confMan);
		return super.onCreateOptionsMenu(menu);
	}

	static void addStandardOptions(final Activity activity, Menu menu, ConfigManager confMan) {
		if (confMan == null)
			return;
		final String appId = confMan.getAppId();
		if (menu.findItem(OPTION_SHARE) == null) {
			menu.add(0, OPTION_SHARE, OPTION_SHARE, R.string.share).setIcon(R.drawable.ab_share_icon_light)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, ConfigManager.get().getAppName());
							intent.putExtra(Intent.EXTRA_TEXT, ShareActionHelper.makeShareEmailBody(""));
							activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
							ShareActionHelper.trackShare(appId, "Email");
							return true;
						}
					});
		}
		if (menu.findItem(OPTION_ACCOUNT) == null && confMan.hasSection(Controllers.MY_ACCOUNT)) {
			menu.add(0, OPTION_ACCOUNT, OPTION_ACCOUNT, R.string.accounts).setIcon(R.drawable.ab_account_icon_light)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							activity.startActivity(new Intent().setClassName(activity, Strings.build(activity.getPackageName(), ".user.UserAccount")));
							return true;
						}
					});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			upToHome(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The up button goes back to Home, reusing the Home below (as BackToHome does); on Home, or
	 * without a configuration, it just closes the screen. Home is named rather than referenced,
	 * since it is itself a screen built on this class.
	 */
	static void upToHome(Activity activity) {
		String home = Strings.build(activity.getPackageName(), ".home.Home");
		if (!activity.getClass().getName().equals(home) && ConfigManager.get() != null) {
			Intent intent = new Intent().setClassName(activity, home);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		} else {
			activity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
