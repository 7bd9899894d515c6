/*
 * Static bitmap and colour helpers that each return a new bitmap, drawable or colour.
 * darkenImageView is the exception: it sets a filter on the view it is given.
 */
package net.lordarel.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Bitmap and colour operations.
 */
public final class GraphicsHelper {

	private GraphicsHelper() {}

	/**
	 * A new bitmap turned clockwise by the degrees; the source is left as it is.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int degrees) {
		Matrix matrix = new Matrix();
		// postRotate with positive degrees turns clockwise on screen. createBitmap with filtering
		// smooths the result and sizes it to the rotated bounds.
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * The photocard: a new bitmap of the frame's size with the photo filling it (centred, cut to
	 * the frame's shape) and the frame drawn over it. Without a frame, a copy of the photo.
	 */
	public static Bitmap compositePhotocardBitmaps(Bitmap photo, Bitmap frame) {
		if (frame == null)
			return photo.copy(Bitmap.Config.ARGB_8888, true);
		int width = frame.getWidth();
		int height = frame.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The larger ratio makes the photo cover the frame in both directions. For example, with a
		// frame of 600x400 and a photo of 1200x1200, scale is max(0.5, 0.333) = 0.5. The source is
		// then 1200x800 with left 0 and top 200, so a centred band of the photo fills the frame.
		float scale = Math.max((float) width / photo.getWidth(), (float) height / photo.getHeight());
		int srcWidth = Math.round(width / scale);
		int srcHeight = Math.round(height / scale);
		int left = (photo.getWidth() - srcWidth) / 2;
		int top = (photo.getHeight() - srcHeight) / 2;
		// Filtering smooths the photo as it is scaled.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(photo, new Rect(left, top, left + srcWidth, top + srcHeight), new Rect(0, 0, width, height), paint);
		// Drawn second, so the frame's opaque parts cover the photo.
		canvas.drawBitmap(frame, 0, 0, paint);
		return result;
	}

	/**
	 * Lays the colour (normally a translucent black such as 0x9F000000) over the image.
	 */
	public static void darkenImageView(ImageView imageView, int color) {
		// SRC_ATOP colours only where the image has pixels, so transparent parts stay clear.
		imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * The colour with its brightness (HSV value) moved by the change, e.g. -0.3f for darker,
	 * kept within 0..1; the alpha stays.
	 */
	public static int getHsvChange(int color, float change) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// For example, value 0.8 with change -0.3 gives 0.5, and 0.2 with -0.3 is clamped to 0,
		// which is black.
		hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + change));
		// colorToHSV drops alpha, so the alpha is taken from the input colour.
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/**
	 * The drawable resource with every visible pixel painted in the colour.
	 */
	public static BitmapDrawable tintDrawableResource(int resId, int color) {
		Resources res = App.get().getResources();
		// Decoded afresh on each call. The tint goes into a new bitmap, and the decoded source
		// stays untouched.
		Bitmap source = BitmapFactory.decodeResource(res, resId);
		Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps the source's alpha and replaces its colour, so the shape stays and only the
		// colour changes.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(tinted).drawBitmap(source, 0, 0, paint);
		return new BitmapDrawable(res, tinted);
	}
}
