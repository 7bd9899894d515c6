/*
 * Holds the adapter for subclasses to create and set, and adds nothing else.
 */
package net.lordarel.framework;

/**
 * Base of the screens that page through images in a gallery.
 */
public abstract class AbstractGalleryActivity extends AbstractActivityII {

	protected AbstractGalleryAdapter galleryAdapter;
}
