/*
 * Turns a link string into an Intent and starts it from the given activity. run() picks the moro
 * path or the web path. moroIntent() parses the controller, guid and query values, checks the
 * in-app purchase lock through ConfigManager and ContentManager, and maps the controller to an
 * activity class by name. Every failure along the way, including a missing class or an activity
 * the system cannot find, ends in run()'s catch, which logs it and shows the toast.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.R;

import java.util.Arrays;

import net.lordarel.config.ConfigManager;
import net.lordarel.constants.AppSections;
import net.lordarel.constants.IntentExtras;
import net.lordarel.models.DataRow;

/**
 * Opens a link the way the app's content gives it:
 * <ul>
 * <li>a moro url, moro://&lt;controller&gt;[/&lt;guid&gt;][?category_id=..&amp;guid=..&amp;type=..]
 * (see UrlUtils.buildMoroUrl), opens the section screen of the controller (a section name is
 * taken too), with the title, the guid, the category and the type, and the source section as the
 * initiator;</li>
 * <li>an http(s) url opens in WebActivity under the title;</li>
 * <li>any other url (market:, tel:, mailto:, ...) goes to the app that views it.</li>
 * </ul>
 * A section locked behind an in-app purchase opens InAppPurchaseList instead. An empty url, an
 * unknown controller or a section screen that does not exist shows the link_dead toast.
 */
public class LaunchActionHelper implements Runnable {
	public static final String TAG = LaunchActionHelper.class.getName();

	/**
	 * Its length is also the number of characters moroIntent() strips from the front of the url.
	 */
	private static final String MORO_SCHEME = "moro://";

	private Activity activity;
	private String url, source, title;

	public LaunchActionHelper(Activity activity, String url, String source) {
		this(activity, url, source, null);
	}

	public LaunchActionHelper(Activity activity, String url, String source, String title) {
		this.activity = activity;
		this.url = url;
		this.source = source;
		this.title = title;
	}

	@Override
	public void run() {
		try {
			if (Utils.isEmpty(url))
				throw new IllegalArgumentException("No url");
			// Both intents are built inside the try, so parse errors, a missing class and a start
			// the system rejects all reach the same toast.
			activity.startActivity(UrlUtils.isMoroUrl(url) ? moroIntent() : webIntent());
		} catch (Exception e) {
			Log.e(TAG, Strings.build("Cannot open ", url), e);
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		}
	}

	private Intent moroIntent() throws ClassNotFoundException {
		String[] parts = Strings.removeSpaces(url.substring(MORO_SCHEME.length())).split("\\?", 2);
		String[] path = parts[0].split("/");
		String controller = path[0];
		String guid = path.length > 1 ? path[1] : null;
		String categoryId = null, type = null;
		if (parts.length > 1) {
			for (String pair : parts[1].split("&")) {
				String[] kv = pair.split("=", 2);
				// A query item without '=' is ignored; a guid in the query overrides the one in
				// the path.
				if (kv.length < 2)
					continue;
				if ("guid".equals(kv[0]))
					guid = kv[1];
				else if ("category_id".equals(kv[0]))
					categoryId = kv[1];
				else if ("type".equals(kv[0]))
					type = kv[1];
			}
		}

		ConfigManager confMan = ConfigManager.get();
		if (isLocked(confMan, controller, categoryId))
			return sectionIntent(AppSections.INAPPPURCHASELIST);

		String section = confMan.getControllerToSectionMap().get(controller);
		// A controller missing from the map is still accepted when it is itself a known section
		// name.
		if (section == null && Arrays.asList(SectionHelper.buildActivityArray()).contains(controller))
			section = controller;
		if (section == null)
			throw new ClassNotFoundException(Strings.build("No section for ", controller));
		// A section containing a dot is taken as a full class name; otherwise it is resolved under
		// the app's package.
		String className = section.indexOf('.') >= 0 ? section
				: Strings.build(activity.getPackageName(), ".", Utils.prependSubPkgName(section));

		Intent intent = new Intent(activity, Class.forName(className));
		if (!Utils.isEmpty(title))
			intent.putExtra(IntentExtras.get("title"), title);
		if (!Utils.isEmpty(source))
			intent.putExtra(IntentExtras.get("initiator"), source);
		if (!Utils.isEmpty(categoryId)) {
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			// As from the launcher: a category without an item is opened under the category's id.
			if (Utils.isEmpty(guid))
				guid = categoryId;
		}
		if (!Utils.isEmpty(guid))
			intent.putExtra(IntentExtras.get("guid"), guid);
		if (!Utils.isEmpty(type))
			intent.putExtra(IntentExtras.get("type"), type);
		return intent;
	}

	/**
	 * As on the launcher: a section bought in the app (listed under K_IA_PURCHASE_ANDROID by its
	 * moro url, moro://&lt;controller&gt;[?category_id=..]) stays locked until its product is paid.
	 */
	private static boolean isLocked(ConfigManager confMan, String controller, String categoryId) {
		DataRow iaPurchase = confMan.getData(R.string.K_IA_PURCHASE_ANDROID);
		if (iaPurchase == null)
			return false;
		String key = Utils.isEmpty(categoryId) ? Strings.build(MORO_SCHEME, controller)
				: Strings.build(MORO_SCHEME, controller, "?category_id=", categoryId);
		DataRow row = iaPurchase.getChild(key);
		return row != null && !ContentManager.newInstance().isIapUnlocked(row.getValue(R.string.K_PRODUCT), row.getValue(R.string.K_TERM));
	}

	/**
	 * The screen of a section of the app's own, by name like the sections of moro links.
	 */
	private Intent sectionIntent(String section) {
		return new Intent().setClassName(activity, Strings.build(activity.getPackageName(), ".", Utils.prependSubPkgName(section)));
	}

	private Intent webIntent() {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Intent intent = sectionIntent(AppSections.WEB_ACTIVITY);
			intent.putExtra(IntentExtras.get("url"), url);
			intent.putExtra(IntentExtras.get("title"), title);
			return intent;
		}
		// Covers market:, tel:, mailto: and similar; when no app handles it, startActivity throws
		// and run() shows the toast.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
