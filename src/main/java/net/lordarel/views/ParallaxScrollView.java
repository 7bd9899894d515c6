/*
 * The ScrollView's single child is a FrameLayout holding the image frame with a vertical column
 * over it. Every addView overload and removeView is sent to the column, so inflated children and
 * later additions land in the column. onScrollChanged feeds the vertical scroll to the image
 * frame, and overScrollBy can widen how far the content may be pulled past its ends.
 */
package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view whose content, its layout children and every view added later, stands in one
 * column over a parallax image. The image scrolls at half the content's speed and is cut off
 * where the caller says (setViewOffset), so that it shows only behind the content's header.
 */
public class ParallaxScrollView extends ScrollView {

	private LinearLayout column;
	private ParallaxImageFrame imageFrame;
	/**
	 * Stays zero until setOverscrollOffset; at zero the platform's own limit applies unchanged.
	 */
	private int overscrollOffset;

	public ParallaxScrollView(Context context) {
		super(context);
		build();
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}

	private void build() {
		// build runs in the constructor, before any children declared in the layout are added, so
		// the column already exists when the addView overrides receive them.
		FrameLayout content = new FrameLayout(getContext());
		imageFrame = new ParallaxImageFrame(getContext());
		content.addView(imageFrame, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		content.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Calls super so that this container becomes the ScrollView's one child; the overridden
		// addView would put it inside the column instead. -1 appends it.
		super.addView(content, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ThreadedImageView getParallaxImage() {
		return imageFrame.getImage();
	}

	/**
	 * @param offset where the image's top sits below the content's top; negative moves it up
	 */
	public void setParallaxImageOffset(int offset) {
		imageFrame.setImageOffset(offset);
	}

	/**
	 * @param offset how much of the image's bottom is cut off
	 */
	public void setViewOffset(int offset) {
		imageFrame.setViewOffset(offset);
	}

	/**
	 * @param offset how far, in pixels, the content can be pulled past its top or bottom
	 */
	public void setOverscrollOffset(int offset) {
		overscrollOffset = offset;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Takes the larger of the platform's maximum and overscrollOffset, so the setting can only
		// widen the allowed overscroll, never narrow it.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				Math.max(maxOverScrollY, overscrollOffset), isTouchEvent);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The content, and the frame with it, moves up by t while the frame moves the image down
		// by t/2, so the image moves up at half the content's speed.
		imageFrame.setScroll(t);
	}

	// Children go into the column.

	@Override
	public void addView(View child) {
		column.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		column.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		column.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		column.addView(child, index, params);
	}

	@Override
	public void addView(View child, int width, int height) {
		column.addView(child, width, height);
	}

	@Override
	public void removeView(View view) {
		column.removeView(view);
	}
}
