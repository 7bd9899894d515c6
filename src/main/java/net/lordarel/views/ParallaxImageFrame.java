/*
 * Lays out a header image with a black tint over it. onMeasure sizes the frame to the image's
 * natural height, shifted by imageOffset and shortened by viewOffset. place moves the image by
 * translation alone, so the scroll updates its owners send through setScroll need no new layout.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The image behind a parallax view. It sits imageOffset below the frame's top (above it when
 * negative), the frame cuts it off viewOffset before its bottom, and it moves by half of what
 * its owner has scrolled, so that it trails the content scrolling over it.
 */
class ParallaxImageFrame extends FrameLayout {

	private final ThreadedImageView image;
	private final View tint;
	private int imageOffset;
	private int viewOffset;
	private int scroll;

	ParallaxImageFrame(Context context) {
		super(context);
		image = new ThreadedImageView(context);
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		tint = new View(context);
		addView(tint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	ThreadedImageView getImage() {
		return image;
	}

	void setImageOffset(int offset) {
		imageOffset = offset;
		place();
		// imageOffset changes both the translation and the measured height, so this needs place
		// and a new layout.
		requestLayout();
	}

	void setViewOffset(int offset) {
		viewOffset = offset;
		requestLayout();
	}

	/**
	 * @param alpha of the black laid over the image, 0 to 255
	 */
	void setTint(int alpha) {
		tint.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
	}

	/**
	 * @param scroll how far the owner's content has scrolled up, in pixels
	 */
	void setScroll(int scroll) {
		this.scroll = scroll;
		place();
	}

	private void place() {
		// Integer division halves the scroll, rounding toward zero: a scroll of 101 moves the
		// image 50 px, plus imageOffset.
		image.setTranslationY(imageOffset + scroll / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The image is measured at most as wide as the frame, with its height unbounded, so it
		// keeps its natural height.
		image.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The frame's height is the image height plus imageOffset minus viewOffset, never below
		// zero. For example, an image of 300 with offset -20 and viewOffset 80 gives 200.
		// Translation takes no part in this, so scrolling never changes the height.
		int height = Math.max(0, image.getMeasuredHeight() + imageOffset - viewOffset);
		// The tint is measured to exactly the frame's size, so the black covers all of the visible
		// image.
		tint.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}
}
