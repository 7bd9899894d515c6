/*
 * Adds a flag to ViewPager that both touch hooks check before handing on to ViewPager. While
 * swipeEnabled is false, the pager neither intercepts nor handles touches, so it stays on its
 * page.
 */
package net.lordarel.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of an infinite adapter (one that repeats its pages), whose swiping can be turned off,
 * for instance when there is only one page to repeat.
 */
public class MoroInfiniteViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public MoroInfiniteViewPager(Context context) {
		super(context);
	}

	public MoroInfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With swiping off, the && short-circuits and super is never called, so ViewPager never
		// starts to track a drag.
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled && super.onTouchEvent(event);
	}
}
