/*
 * Reads the tab list from ConfigManager and turns up to five entries, in tab order, into equally
 * wide MoreButtons. Each button takes its icon from the tab's controller and its label from the
 * tab's display name, and its clicks go to an OnLauncherClickListener holding the activity and the
 * tab's index. init must be called after construction and may be called again to rebuild.
 */
package net.lordarel.views;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.LinearLayout;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.config.ConfigManager;
import net.lordarel.models.DataRow;

/**
 * The bar of launcher buttons along the bottom of a core app's screens: the first MAX_BUTTONS
 * configured sections, each opening its section, the one on screen marked as selected.
 */
public class BottomNavigation extends LinearLayout {

	static final int MAX_BUTTONS = 5;

	private Activity activity;

	public BottomNavigation(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds the buttons. It may run off the UI thread, as long as the bar is not on screen yet.
	 *
	 * @param section the section on screen, e.g. "Home"
	 */
	public void init(String section) {
		// Clears earlier buttons so a repeated init does not add a second row of them.
		removeAllViews();
		ConfigManager confMan = ConfigManager.get();
		List<DataRow> tabs = confMan.getTabData();
		// The first matching state set wins, so selected buttons get white text and all others
		// grey.
		ColorStateList textColors = new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} },
				new int[] { 0xffffffff, 0xffaaaaaa });
		for (int i = 0; i < tabs.size() && i < MAX_BUTTONS; i++) {
			String controller = tabs.get(i).getValue(R.string.K_TAB_CONTROLLER);
			int iconResId = confMan.getSectionIconResId(controller);
			// A negative id means the controller has no section icon, so the app icon is shown
			// instead.
			if (iconResId < 0) {
				iconResId = R.drawable.icon;
			}
			MoreButton button = new MoreButton(activity);
			button.init(iconResId, tabs.get(i).getValue(R.string.K_TAB_DISPLAY_NAME));
			button.setTextColor(textColors);
			// A button is selected when the tab's controller maps to the given section name; a
			// null section selects none.
			button.setSelected(section != null && section.equals(confMan.getControllerToSectionMap().get(controller)));
			button.setOnClickListener(new OnLauncherClickListener(activity, i));
			// Width 0 with weight 1 gives each button an equal share, so four buttons each take a
			// quarter.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
