/*
 * After TabView's constructor applies its 15sp/48dp style, this constructor replaces it with 13sp
 * text and a 36dp minimum height. It also paints the background in the theme's navigation bar
 * colour.
 */
package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;

/**
 * A smaller tab indicator for tabs inside a tabbed screen, on the navigation bar colour as the
 * screen's own tabs are. It selects like a TabView.
 */
public class SubTabView extends TabView {

	public SubTabView(Context context) {
		this(context, null);
	}

	public SubTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(13, 36);
		setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
	}
}
