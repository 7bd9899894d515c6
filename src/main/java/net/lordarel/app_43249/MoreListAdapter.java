/*
 * Builds one MoreButton per tab row for the More grid. Each button gets the section icon, the
 * display name, a launcher click handler bound to the row position, and a themed background.
 */
package net.lordarel.app_43249;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.lordarel.app_43249.home.OnLauncherClickListener;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoreButton;

class MoreListAdapter extends AbstractListAdapter {
    static final String TAG = MoreListAdapter.class.getName();

    MoreListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No convertView is reused: every call builds a new button, so each cell starts with fresh
        // state and its own listener.
        MoreButton button = new MoreButton(activity);

        DataRow tab = items.get(position);
        String controller = tab.getValue(R.string.K_TAB_CONTROLLER);
        String name = tab.getValue(R.string.K_TAB_DISPLAY_NAME);

        int iconResId = confMan.getSectionIconResId(controller);

        // If no resource was found, then set it to a default image.
        if (iconResId < 0)
            iconResId = R.drawable.icon;

        button.init(iconResId, name);

        button.setOnClickListener(new OnLauncherClickListener(activity, position));

        // An alpha of 170 out of 255 makes the buttons partly see-through when a background image
        // sits behind the grid; without an image they are fully opaque.
        int alpha = listHasBackground ? 170 : 255;
        button.setBackgroundDrawable(ThemeManager.FACTORY.newNavigationButtonStates(alpha, true));

        return button;
    }
}
