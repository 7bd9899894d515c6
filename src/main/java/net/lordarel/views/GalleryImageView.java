/*
 * Fills the inherited imageView with a TouchImageView in gallery mode and places a large spinner,
 * centred, over it. Both are built once, through the init call in the constructor.
 */
package net.lordarel.views;

import android.app.Activity;
import android.widget.ProgressBar;

import net.lordarel.framework.AbstractGalleryImageView;

/**
 * A gallery page: the image, filling the page, with a spinner over it until whoever loads the
 * image hides it.
 */
public class GalleryImageView extends AbstractGalleryImageView {

	private ProgressBar progress;

	public GalleryImageView(Activity activity) {
		super(activity);
		// Runs init after the superclass is constructed, so imageView and the spinner exist before
		// anyone calls setProgressVisibility.
		init();
	}

	@Override
	protected void init() {
		imageView = new TouchImageView(getContext());
		imageView.setInGallery(true);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// Added after the image, so it is drawn on top of it.
		addView(progress, lp);
	}

	/**
	 * Takes the View visibility constants, such as View.GONE once the image has loaded.
	 */
	public void setProgressVisibility(int visibility) {
		progress.setVisibility(visibility);
	}
}
