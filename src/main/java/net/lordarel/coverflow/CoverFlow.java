/*
 * Draws a horizontal gallery in perspective. For every child the platform asks
 * getChildStaticTransformation for a matrix, which pushes the child back and turns it in
 * proportion to how far its centre lies from the gallery's middle, capped at one image width.
 * getChildDrawingOrder then reorders drawing so that children nearer the selected one are drawn
 * later and end up on top. Both hooks take effect only because init enables them.
 */
package net.lordarel.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A gallery drawn as a cover flow: the image in the middle faces the viewer, the ones beside it
 * turn away about their vertical axis and recede, the more the further they are from the middle.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	/** The size, in pixels, that cover images are asked for. */
	public static final Point DEFAULT_SIZE = new Point(300, 300);

	private static final float MAX_ROTATION = 60f;
	private static final float MAX_DEPTH = 150f;

	/**
	 * Shared by all children; save and restore keep one child's moves from adding to the next
	 * child's.
	 */
	private final Camera camera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
	}

	private int getCentre() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		// A child not laid out yet has no width to divide by, so it is drawn untransformed.
		if (width == 0) {
			return false;
		}
		// -1 a whole image left of the middle or further, 1 a whole image right of it or further
		float offset = (child.getLeft() + width / 2f - getCentre()) / width;
		// Example: a 300-pixel child whose centre is 150 pixels right of the middle gives 0.5, so
		// it is pushed 75 units back and turned by 30 degrees; a child two widths away still
		// counts as 1.
		offset = Math.max(-1f, Math.min(1f, offset));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0f, 0f, Math.abs(offset) * MAX_DEPTH);
		camera.rotateY(-offset * MAX_ROTATION);
		camera.getMatrix(matrix);
		camera.restore();
		// The camera turns about the top-left corner; shifting before and after makes the child
		// turn about its own centre.
		matrix.preTranslate(-width / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(width / 2f, child.getHeight() / 2f);
		return true;
	}

	/**
	 * Draws from the sides in, so that the image in the middle lies over its neighbours.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The selected child's index among the children on screen. Example with five children and
		// the third selected (2): the order is 0, 1, 4, 3, 2.
		int selected = getSelectedItemPosition() - getFirstVisiblePosition();
		// With no selected child on screen, the plain order is used.
		if (selected < 0 || selected >= childCount) {
			return i;
		}
		if (i < selected) {
			return i;
		}
		if (i == childCount - 1) {
			return selected;
		}
		// after the ones left of the middle, the ones right of it, the furthest first
		return childCount - 1 - (i - selected);
	}
}
