/*
 * Draws the image with drawMatrix, the product of baseMatrix and zoomMatrix. baseMatrix is set by
 * fit to centre the whole image in the view, and zoomMatrix is changed by pinches and drags. Every
 * change passes through apply, which shifts zoomMatrix so the image stays centred along an axis
 * where it is smaller than the view and leaves no gap where it is larger. fit runs on each new
 * image or size and throws the zoom away. scale tracks zoomMatrix's factor, kept between 1 and
 * MAX_SCALE.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view, which, with zoom enabled, pinches up to MAX_SCALE times that and
 * drags about while zoomed in. In a gallery an image that is not zoomed in leaves touches to the
 * gallery, so that it swipes.
 */
public class TouchImageView extends ImageView {

	/**
	 * Relative to the fitted size, so 4 means four times the size at which the whole image fits.
	 */
	static final float MAX_SCALE = 4f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private boolean zoomEnabled;
	private boolean inGallery;
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// MATRIX makes ImageView draw with the matrix passed to setImageMatrix.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamping: a scale of 3.5 with a factor of 1.5 would give 5.25, so it is held at
				// 4. The factor then becomes 4 / 3.5 ≈ 1.143, and the matrix grows only that much.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				// Scales about the fingers' focus point, so the spot under them stays in place.
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
		if (!enabled) {
			resetZoom();
		}
	}

	public void setInGallery(boolean inGallery) {
		this.inGallery = inGallery;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Fits the whole image, centred, into the view and forgets any zoom. */
	private void fit() {
		Drawable d = getDrawable();
		// Waits until there is a sized drawable and a laid-out view; a later onSizeChanged or new
		// image calls fit again.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER scales evenly to fit inside the view: a 1000x500 image in a 500x500 view gets
		// 0.5, becoming 500x250 with its top at 125.
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		resetZoom();
	}

	private void resetZoom() {
		scale = 1f;
		zoomMatrix.reset();
		apply();
	}

	/** Keeps the zoomed image over the view: no gap shows at an edge it could cover. */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(r);
			// Maps the image through the combined matrix to find where it would land, then shifts
			// zoomMatrix by the correction. The matrix is combined again below so the shift takes
			// effect.
			zoomMatrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}

	/**
	 * Works on one axis. If the image fits, it is centred: a size of 500 and a span of 250
	 * starting at 200 gives (500 - 250) / 2 - 200 = -75, moving the start to 125. If it is larger,
	 * a gap at the start pulls it back to 0 and a gap at the end pushes its end to size.
	 */
	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the plain ImageView when zoom is off, or in a gallery at scale 1 with one
		// finger, so the gallery can swipe; a second finger brings pinching here.
		if (!zoomEnabled || (inGallery && scale == 1f && event.getPointerCount() == 1)) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only with one finger, outside a pinch, and only while zoomed in.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
				zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				apply();
			}
			// Updated even when no drag happens, so the next move does not jump.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left down goes on dragging from where it is
			int left = event.getActionIndex() == 0 ? 1 : 0;
			// With two fingers, index 1 is the one left down when index 0 lifts, and index 0
			// otherwise.
			lastX = event.getX(left);
			lastY = event.getY(left);
			break;
		}
		// While zoomed in, asks the parents, such as a gallery or pager, not to take the touch
		// stream, so drags pan the image instead of swiping.
		if (scale > 1f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
