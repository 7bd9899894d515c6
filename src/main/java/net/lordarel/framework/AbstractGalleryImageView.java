/*
 * Wraps a TouchImageView in a RelativeLayout; getImageView returns null until the subclass's init
 * has set imageView.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.lordarel.views.TouchImageView;

/**
 * A gallery page holding one zoomable image. Subclasses lay it out in init(), which their
 * constructor calls, and set imageView there.
 */
public abstract class AbstractGalleryImageView extends RelativeLayout {

	protected TouchImageView imageView;

	public AbstractGalleryImageView(Activity activity) {
		super(activity);
	}

	protected abstract void init();

	public ImageView getImageView() {
		return imageView;
	}
}
