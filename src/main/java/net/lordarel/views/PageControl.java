/*
 * Shows page dots. setPageCount rebuilds one child view per page, each backed by a
 * selected/unselected state drawable, and setCurrentPage sets each child's selected flag.
 * currentPage is remembered so that a rebuild lights the same page again.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one a page, with the current page's dot lit.
 */
public class PageControl extends LinearLayout {

	/**
	 * Opaque white for the lit dot; OTHER_COLOR is the same white at alpha 0x66, about 40% opaque.
	 */
	static final int CURRENT_COLOR = 0xffffffff;
	static final int OTHER_COLOR = 0x66ffffff;

	private int currentPage;

	public PageControl(Context context) {
		super(context);
		init();
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setPageCount(int count) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		// Dots are 7dp across with a 4dp margin on each side, so neighbours sit 8dp apart: at
		// density 2 that is 14 px dots with 16 px between them.
		int size = (int) (7 * density);
		int gap = (int) (4 * density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			dot.setBackgroundDrawable(newDot());
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(gap, gap, gap, gap);
			addView(dot, lp);
		}
		// Reapplies the remembered page to the new dots; if that page is now beyond the count, no
		// dot is lit.
		setCurrentPage(currentPage);
	}

	/**
	 * Lights the dot of the given page, 0 being the first, and no other.
	 */
	public void setCurrentPage(int page) {
		currentPage = page;
		for (int i = 0; i < getChildCount(); i++) {
			// A page that is negative or at least the child count matches no index, so no dot is
			// lit.
			getChildAt(i).setSelected(i == page);
		}
	}

	private static StateListDrawable newDot() {
		StateListDrawable dot = new StateListDrawable();
		// The selected state is listed first; the empty set is the fallback for every other dot.
		dot.addState(new int[] { android.R.attr.state_selected }, oval(CURRENT_COLOR));
		dot.addState(new int[] {}, oval(OTHER_COLOR));
		return dot;
	}

	private static GradientDrawable oval(int color) {
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(color);
		return oval;
	}
}
