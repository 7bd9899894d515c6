/*
 * The caption colour comes from a ColorStateList keyed on the selected state, and onDraw adds the
 * bar while selected, so both follow setSelected with no further code. setStyle sets the text
 * size, minimum height and padding; subclasses call it again to resize.
 */
package net.lordarel.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab indicator: the tab's caption, white with a bar under it while the tab is the selected
 * one (the TabWidget marks it so), grey otherwise.
 */
public class TabView extends TextView {

	static final int SELECTED_COLOR = 0xffffffff;
	static final int UNSELECTED_COLOR = 0xff999999;
	static final int BAR_COLOR = 0xffffffff;

	private final Paint barPaint = new Paint();
	/**
	 * Cached in the constructor, since setStyle and onDraw both turn dp into pixels with it.
	 */
	private final float density;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		barPaint.setColor(BAR_COLOR);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		// The first matching state wins: selected gets white, and the empty set gives grey to
		// everything else.
		setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[] {} },
				new int[] { SELECTED_COLOR, UNSELECTED_COLOR }));
		setStyle(15, 48);
	}

	/**
	 * @param textSize in sp
	 * @param height in dp
	 */
	void setStyle(int textSize, int height) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// A minimum only, so longer text can still grow the tab; 48dp at density 2 is 96 px.
		setMinHeight((int) (height * density));
		int pad = (int) (12 * density);
		setPadding(pad, 0, pad, 0);
	}

	public void init(String caption) {
		setText(caption);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			// A 3dp bar along the full width of the bottom edge, drawn after the text and so over
			// it.
			float bar = 3 * density;
			canvas.drawRect(0, getHeight() - bar, getWidth(), getHeight(), barPaint);
		}
	}
}
