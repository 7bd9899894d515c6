/*
 * Styles itself in build(), which both constructors run, and gets its icon and label only from
 * init(); until init is called it shows neither.
 */
package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;

/**
 * A section's launcher button: its icon over its name.
 */
public class MoreButton extends TextView {

	public MoreButton(Context context) {
		super(context);
		build();
	}

	public MoreButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}

	private void build() {
		float density = getResources().getDisplayMetrics().density;
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
		// Long section names wrap to at most two lines under the icon.
		setMaxLines(2);
		int pad = (int) (6 * density);
		setPadding(pad, pad, pad, pad);
		// Half the padding separates the icon from the text: 6dp padding leaves a 3dp gap.
		setCompoundDrawablePadding(pad / 2);
		setClickable(true);
	}

	/**
	 * @param iconResId the section's icon
	 * @param name the section's name
	 */
	public void init(int iconResId, String name) {
		// The icon goes in the top slot so it sits above the text; 0 leaves the left, right and
		// bottom slots empty.
		setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		setText(name);
	}
}
