/*
 * align works out a matrix that scales the drawable to cover the padded area and then places it.
 * It runs again whenever the drawable, the frame or the mode changes, since each one changes the
 * result.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that, given an AlignCrop, scales its image to cover the whole view and crops it
 * as that says. Without one it is a plain ImageView.
 */
public class ScaledImageView extends ImageView {

	public enum AlignCrop {
		/** Top edges together; what does not fit is cut off the bottom, and the sides evenly. */
		AlignTopCropBottom,
		/** Bottom edges together; what does not fit is cut off the top, and the sides evenly. */
		AlignBottomCropTop
	}

	private AlignCrop alignCrop;

	public ScaledImageView(Context context) {
		super(context);
	}

	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlignCrop(AlignCrop alignCrop) {
		this.alignCrop = alignCrop;
		// MATRIX makes ImageView draw with the matrix passed to setImageMatrix rather than one of
		// its own.
		setScaleType(ScaleType.MATRIX);
		align();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		align();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// setFrame is where the new size is known, so the alignment follows every layout change.
		align();
		return changed;
	}

	private void align() {
		Drawable d = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// There is nothing to align without a mode, a drawable, a positive padded size, or a
		// drawable with an intrinsic size. In that case the current matrix is left as it is.
		if (alignCrop == null || d == null || width <= 0 || height <= 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger of the two ratios makes both dimensions cover the area: a 400x300 area and a
		// 200x200 image give max(2, 1.5) = 2, so the image becomes 400x400.
		float scale = Math.max((float) width / dw, (float) height / dh);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Bottom alignment shifts the image up by the overflow: 300 - 400 = -100 cuts 100 px off
		// the top. Horizontally, (400 - 400) / 2 = 0 keeps it centred.
		float top = alignCrop == AlignCrop.AlignBottomCropTop ? height - dh * scale : 0;
		matrix.postTranslate((width - dw * scale) / 2, top);
		setImageMatrix(matrix);
	}
}
