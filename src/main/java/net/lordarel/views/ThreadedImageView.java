/*
 * Shows an image inside a RelativeLayout, with a small spinner and an optional child image over
 * it. build creates the three child views once, and init or initFillHorizontal attaches them,
 * clearing any earlier ones. setImageUrl hides the image and shows the spinner, fetches the bitmap
 * on a new thread, and posts the result back through a main-looper Handler. A counter makes sure
 * only the latest request's result is shown. setChildImage only stores the drawable;
 * processChildImage, which attach also calls, places it.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.helpers.Anims;
import net.lordarel.helpers.ThreadFactory;

/**
 * An image with a spinner and an optional child image (a play or lock icon) drawn over it. The
 * image comes from setImageUrl, loaded off the UI thread, or from whoever fills getImageView().
 * The children are attached by init; until then the view shows nothing.
 */
public class ThreadedImageView extends RelativeLayout {

	public static final String TAG = ThreadedImageView.class.getName();

	/**
	 * One handler on the main looper, shared by all instances, so that worker threads can hand
	 * their results back to the UI thread.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private ImageView imageView;
	private ProgressBar progress;
	private ImageView childImageView;
	private Drawable childImage;
	/**
	 * Both stay WRAP_CONTENT until setChildImageSize changes them.
	 */
	private int childImageWidth = LayoutParams.WRAP_CONTENT;
	private int childImageHeight = LayoutParams.WRAP_CONTENT;
	private boolean fadeIn = true;
	/**
	 * Counts setImageUrl calls. Each load keeps its own number, and its result is applied only if
	 * that number still equals this count when the result is read back on the UI thread.
	 */
	private int loads;

	public ThreadedImageView(Context context) {
		super(context);
		build();
	}

	public ThreadedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}

	/**
	 * Only creates the views; attach adds them, so before init the layout has no children.
	 */
	private void build() {
		imageView = new ImageView(getContext());
		progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		childImageView = new ImageView(getContext());
	}

	public void init(Integer padding, Integer margin, Integer width, Integer height) {
		init(padding, margin, width, height, true);
	}

	/**
	 * Attaches the image, sized width by height (null: wrap its content), the spinner, shown until
	 * an image arrives, and the child image if one is set.
	 *
	 * @param padding padding on every side of this view, or null to keep it
	 * @param margin margin on every side of this view, or null to keep it
	 * @param fadeIn whether an image loaded through setImageUrl fades in
	 */
	public void init(Integer padding, Integer margin, Integer width, Integer height, boolean fadeIn) {
		this.fadeIn = fadeIn;
		// A null width or height becomes WRAP_CONTENT for the image.
		attach(padding, margin, width != null ? width : LayoutParams.WRAP_CONTENT,
				height != null ? height : LayoutParams.WRAP_CONTENT);
	}

	/**
	 * As init, with the image as wide as this view.
	 */
	public void initFillHorizontal(Integer padding, Integer margin, int height) {
		this.fadeIn = true;
		attach(padding, margin, LayoutParams.MATCH_PARENT, height);
	}

	private void attach(Integer padding, Integer margin, int width, int height) {
		// Makes init repeatable: the children are attached again, not duplicated.
		removeAllViews();
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		// The margin is applied only if the view already has margin-type layout params, which it
		// gets from its parent; otherwise the margin is ignored.
		if (margin != null && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(margin, margin, margin, margin);
		}
		LayoutParams lp = new LayoutParams(width, height);
		lp.addRule(CENTER_IN_PARENT);
		// The adding order sets the drawing order: image first, spinner over it, then the child
		// image on top.
		addView(imageView, lp);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(progress, lp);
		// Every init shows the spinner again until an image arrives.
		progress.setVisibility(VISIBLE);
		processChildImage();
	}

	/**
	 * Loads the image on a worker thread and shows it on the UI thread, or the default image when
	 * it cannot be had. A later call wins over an earlier load still running.
	 */
	public void setImageUrl(final String url) {
		// For example, call A gets 1 and call B gets 2; when A's bitmap arrives, loads is 2, so
		// A's result is dropped and only B's is shown, whichever finishes first.
		final int load = ++loads;
		// The image is hidden while loading so the previous picture does not show under the
		// spinner.
		imageView.setVisibility(INVISIBLE);
		progress.setVisibility(VISIBLE);
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; a null result is answered with the default drawable
				// below.
				final Bitmap bitmap = ImageAccess.newInstance().getImage(url);
				// Views must be changed on the UI thread, so the result is posted there.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (load != loads) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(R.drawable.default_image);
						}
						// Hiding the spinner also makes the image visible again.
						setProgressVisibility(INVISIBLE);
						// The fade plays only for a loaded bitmap, never for the default image.
						if (fadeIn && bitmap != null) {
							imageView.startAnimation(Anims.newFadeIn());
						}
					}
				});
			}
		}, TAG + "->setImageUrl: " + url).start();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}

	public void setImageVisible(int visibility) {
		imageView.setVisibility(visibility);
	}

	/**
	 * The spinner stands in for the image: hiding it shows the image again.
	 */
	public void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
		// Any hidden state, INVISIBLE or GONE, brings the image back.
		if (visibility != VISIBLE) {
			imageView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Takes effect at the next processChildImage or init.
	 */
	public void setChildImage(Drawable drawable) {
		childImage = drawable;
	}

	/**
	 * @param resId a drawable, or -1 for no child image
	 */
	@SuppressWarnings("deprecation")
	public void setChildImage(int resId) {
		// -1 clears the drawable, so the next processChildImage removes the child view.
		childImage = resId == -1 ? null : getResources().getDrawable(resId);
	}

	public void setChildImageSize(int width, int height) {
		childImageWidth = width;
		childImageHeight = height;
	}

	public void setChildImageVisible(int visibility) {
		childImageView.setVisibility(visibility);
	}

	/**
	 * Puts the child image, centred, over the image, or takes it away when there is none.
	 */
	public void processChildImage() {
		// Removing first means the child view is attached at most once, however often this runs.
		removeView(childImageView);
		if (childImage == null) {
			return;
		}
		childImageView.setImageDrawable(childImage);
		childImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		childImageView.setVisibility(VISIBLE);
		LayoutParams lp = new LayoutParams(childImageWidth, childImageHeight);
		lp.addRule(CENTER_IN_PARENT);
		// Added last, so it is drawn over both the image and the spinner.
		addView(childImageView, lp);
	}
}
