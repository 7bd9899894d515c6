/*
 * Styles itself entirely in code: 16sp bold single-line text in the theme's global text colour,
 * vertically centred, at least 36dp high, with 8dp side padding. The constructors taking only text
 * or XML attributes always add the strip; only the one with withStrip can leave it off.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;

/**
 * A section header: bold caption on one line, on a dark strip unless asked for without one.
 */
public class HeaderTextView extends TextView {

	/**
	 * A translucent black: alpha 0x99 of 0xff, with no red, green or blue.
	 */
	private static final int STRIP_COLOR = 0x99000000;

	public HeaderTextView(Context context, String text) {
		this(context, text, true);
	}

	/**
	 * @param withStrip false leaves the background to whatever is behind the header
	 */
	public HeaderTextView(Context context, String text, boolean withStrip) {
		super(context);
		init(withStrip);
		setText(text);
	}

	public HeaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Text set in XML comes through the attributes; the strip is always added on this path.
		init(true);
	}

	private void init(boolean withStrip) {
		float density = getResources().getDisplayMetrics().density;
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
		setSingleLine(true);
		setGravity(Gravity.CENTER_VERTICAL);
		// At density 1.5 the minimum height is 54 px; longer text is cut to one line rather than
		// growing the header.
		setMinHeight((int) (36 * density));
		int pad = (int) (8 * density);
		// Side padding only, so the height comes from the minimum height and the text.
		setPadding(pad, 0, pad, 0);
		if (withStrip) {
			setBackgroundColor(STRIP_COLOR);
		}
	}
}
