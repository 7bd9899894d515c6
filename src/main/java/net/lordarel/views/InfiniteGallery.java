/*
 * Adds nothing of its own beyond MoroGallery; both constructors only pass their arguments up.
 */
package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gallery of an infinite adapter (one that repeats its images), paging like a MoroGallery;
 * its users start it at the middle of the adapter's count.
 */
public class InfiniteGallery extends MoroGallery {

	public InfiniteGallery(Context context) {
		super(context);
	}

	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
