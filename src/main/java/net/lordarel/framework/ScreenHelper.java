/*
 * Static helpers that both activity bases call so they behave the same way. They cover session
 * timing by feed address, action bar setup, background loading with a reused BitmapManager, the
 * standard share and account options, and up navigation. Nothing is kept here. The bitmap manager
 * is returned for the caller to hold and destroy.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.Controllers;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.helpers.ShareActionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.session.Session;
import net.lordarel.session.SessionTracker;

/**
 * What AbstractActivityII and AbstractTabActivityII share: the themed action bar, the section
 * background image, the options every screen shows after its own and the up button.
 */
final class ScreenHelper {

	/**
	 * Ids of the options added after a screen's own (see addStandardOptions).
	 */
	static final int OPTION_SHARE = 1, OPTION_ACCOUNT = 3;

	private ScreenHelper() {
	}

	/**
	 * Starts SessionTracker's timing of a visit to the screen's feed: null for a screen without a
	 * feed, or before there is a configuration (SessionTracker reads it when it is first used).
	 */
	static Session startSession(Activity activity, String serviceUrl) {
		if (Utils.isEmpty(serviceUrl) || ConfigManager.get() == null)
			return null;
		return SessionTracker.get().newSession(serviceUrl, activity.getClass());
	}

	static void stopSession(Session session) {
		// Accepts the null that startSession can return, so callers need no check of their own.
		if (session != null)
			SessionTracker.get().stopSession(session);
	}

	/**
	 * Shows title in the action bar, coloured like the navigation bar, with an up button back to
	 * Home.
	 */
	static void configActionBar(ActionBar ab, String title) {
		// A null bar leaves the screen untouched.
		if (ab != null) {
			ab.setTitle(title);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setBackgroundDrawable(new ColorDrawable(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR)));
		}
	}

	/**
	 * Loads url into the activity's background_image view, if it has one and show is set.
	 *
	 * @return bitmapMgr, or the manager made for the screen when it had none yet
	 */
	static BitmapManager initBackground(Activity activity, boolean show, String url, BitmapManager bitmapMgr) {
		ImageView background = (ImageView) activity.findViewById(R.id.background_image);
		// A screen without the view, or with show false, loads nothing and gets bitmapMgr back
		// unchanged, possibly null.
		if (background != null && show) {
			if (bitmapMgr == null)
				bitmapMgr = new BitmapManager(activity.getClass().getSimpleName());
			bitmapMgr.loadBitmap(new BitmapManager.Parameters(url, background));
		}
		return bitmapMgr;
	}

	/**
	 * Adds the options every screen shows after its own: share the app (mail or any app that
	 * takes text) and, when the configuration has the account section, the user account.
	 */
	static void addStandardOptions(final Activity activity, Menu menu, ConfigManager confMan) {
		// Without a configuration no standard option is added.
		if (confMan == null)
			return;
		// Read once here and captured by the share listener, so the tracked id is the one current
		// when the menu was built.
		final String appId = confMan.getAppId();
		// These findItem checks keep a menu built again from gaining a second copy of an option.
		if (menu.findItem(OPTION_SHARE) == null) {
			menu.add(0, OPTION_SHARE, OPTION_SHARE, R.string.share).setIcon(R.drawable.ab_share_icon_light)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							// The subject reads ConfigManager.get() again at click time, while
							// appId was captured when the menu was built.
							intent.putExtra(Intent.EXTRA_SUBJECT, ConfigManager.get().getAppName());
							intent.putExtra(Intent.EXTRA_TEXT, ShareActionHelper.makeShareEmailBody(""));
							activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
							// Recorded as "Email" whichever app the user picks. It is recorded as
							// soon as the chooser opens, because startActivity returns before
							// anything is shared.
							ShareActionHelper.trackShare(appId, "Email");
							return true;
						}
					});
		}
		// Shown only when the configuration has the MY_ACCOUNT section.
		if (menu.findItem(OPTION_ACCOUNT) == null && confMan.hasSection(Controllers.MY_ACCOUNT)) {
			menu.add(0, OPTION_ACCOUNT, OPTION_ACCOUNT, R.string.accounts).setIcon(R.drawable.ab_account_icon_light)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// The target is named by package name plus class suffix, not by class
							// reference.
							activity.startActivity(new Intent().setClassName(activity, Strings.build(activity.getPackageName(), ".user.UserAccount")));
							return true;
						}
					});
		}
	}

	/**
	 * The up button goes back to Home, reusing the Home below (as BackToHome does); on Home, or
	 * without a configuration, it just closes the screen. Home is named rather than referenced,
	 * since it is itself a screen built on AbstractActivityII.
	 */
	static void upToHome(Activity activity) {
		// Compared by full class name, so only that exact class counts as Home; a subclass of it
		// does not.
		String home = Strings.build(activity.getPackageName(), ".home.Home");
		if (!activity.getClass().getName().equals(home) && ConfigManager.get() != null) {
			Intent intent = new Intent().setClassName(activity, home);
			// CLEAR_TOP finishes the screens above an existing Home. SINGLE_TOP hands the intent
			// to that Home instead of starting a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		} else {
			activity.finish();
		}
	}
}
