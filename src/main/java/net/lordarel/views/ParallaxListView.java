/*
 * Stacks the image frame beneath a transparent ListView. Every movement of the list's rows calls
 * follow, which reads row 0's top to work out how far the list has scrolled. follow lifts the
 * whole frame by that distance and passes the same figure to the frame, which pushes the image
 * back down by half, so the image rises at half speed.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A list over a parallax image: the image follows the list's first row up at half its speed,
 * cut off where the caller says (setViewOffset), and leaves once that row has scrolled away.
 */
public class ParallaxListView extends FrameLayout {

	private ParallaxImageFrame imageFrame;
	private ListView listView;

	public ParallaxListView(Context context) {
		super(context);
		build();
	}

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}

	private void build() {
		imageFrame = new ParallaxImageFrame(getContext());
		addView(imageFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(getContext()) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				// AbsListView calls this whenever its rows move.
				super.onScrollChanged(l, t, oldl, oldt);
				follow();
			}
		};
		// A transparent background and cache colour hint let the image frame behind show through
		// the list.
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void follow() {
		View first = listView.getChildAt(0);
		// Once row 0 is off screen its top no longer gives the scroll distance, and the image
		// would be above the view anyway, so it is hidden.
		if (listView.getFirstVisiblePosition() > 0) {
			imageFrame.setVisibility(INVISIBLE);
			return;
		}
		// With row 0 first, its top is zero or negative: a top of -120 gives a scroll of 120. An
		// empty list has no child and counts as not scrolled.
		int scroll = first == null ? 0 : -first.getTop();
		imageFrame.setVisibility(VISIBLE);
		// The frame rises the full 120 while setScroll moves the image 60 down inside it, so the
		// image rises 60 px.
		imageFrame.setTranslationY(-scroll);
		imageFrame.setScroll(scroll);
	}

	public ListView getListView() {
		return listView;
	}

	public ThreadedImageView getParallaxImage() {
		return imageFrame.getImage();
	}

	/**
	 * @param offset where the image's top sits below the list's top; negative moves it up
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
	 * @param alpha of the black laid over the image, 0 to 255
	 */
	public void setTint(int alpha) {
		imageFrame.setTint(alpha);
	}
}
