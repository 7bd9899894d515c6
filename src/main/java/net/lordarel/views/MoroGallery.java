/*
 * Replaces Gallery's fling, which could travel several items, with one simulated D-pad key press,
 * so each fling steps exactly one image. Returning true marks the fling as handled.
 */
package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A gallery of page-sized images: a fling moves one image on or back, not several.
 */
@SuppressWarnings("deprecation")
public class MoroGallery extends Gallery {

	public MoroGallery(Context context) {
		super(context);
	}

	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right brings the previous image.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
