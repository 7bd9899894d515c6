/*
 * A RelativeLayout holding one large indeterminate ProgressBar, created in init and kept centred
 * by CENTER_IN_PARENT at any size the view is given.
 */
package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A large spinner centred in the area that this view covers, shown while a screen loads. Screens
 * show and hide it with setVisibility.
 */
public class ProgressView extends RelativeLayout {

	public ProgressView(Context context) {
		super(context);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The third argument picks the platform's large spinner style attribute.
		ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(spinner, lp);
	}
}
