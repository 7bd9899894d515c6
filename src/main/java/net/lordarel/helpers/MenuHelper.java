/*
 * Adds MoroMenuItems as ActionBarSherlock menu items and finds drawable ids by name at runtime
 * through Resources.getIdentifier, which gives 0 for a missing name.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.lordarel.config.ThemeManager;
import net.lordarel.models.MoroMenuItem;

/**
 * Puts MoroMenuItems into an activity's action bar and finds the icons of the options.
 */
public class MenuHelper {

	/**
	 * The activity is not kept; the helper has no state.
	 */
	public MenuHelper(Activity activity) {
	}

	/**
	 * Adds the option to the action bar, shown as an action when there is room. An icon given as
	 * a resource is drawn in the colour of the navigation item titles; a drawable is used as it
	 * is. An option with a view shows the view instead.
	 */
	public void addMenuOption(Menu menu, MoroMenuItem option) {
		MenuItem item = menu.add(option.getTitle());
		// A ready drawable takes precedence over a resource id; with neither, the option has no
		// icon.
		if (option.getIcon() != null) {
			item.setIcon(option.getIcon());
		} else if (option.getIconResId() > 0) {
			item.setIcon(ThemeManager.FACTORY.newActionBarIcon(option.getIconResId()));
		}
		if (option.getView() != null) {
			item.setActionView(option.getView());
		}
		if (option.getListener() != null) {
			item.setOnMenuItemClickListener(option.getListener());
		}
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Handed back so the option can reach its menu item later.
		option.setMenuItem(item);
	}

	/**
	 * The action bar icon of that name: the drawable "name_light"; 0 when there is none.
	 */
	public static int getResId(String name) {
		// "ab_like_icon" looks up the drawable "ab_like_icon_light".
		return drawable(Strings.build(name, "_light"));
	}

	/**
	 * The icon of a sign-in or sharing service by its lower-case name, e.g. "twitter"; 0 when
	 * there is none.
	 */
	public static int getSocialIconResId(String service) {
		return drawable(service);
	}

	private static int drawable(String name) {
		Context context = App.get();
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
