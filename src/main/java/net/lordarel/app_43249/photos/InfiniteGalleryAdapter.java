/*
 * Builds each gallery page as a GalleryImageView whose bitmap is loaded by the inherited bitmap
 * manager from the URL stored under urlKey in the item's DataRow. The view is returned at once,
 * and the load callback hides its progress indicator when the image is done.
 */
package net.lordarel.app_43249.photos;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractInfiniteBaseAdapter;
import net.lordarel.models.DataRow;
import net.lordarel.views.GalleryImageView;

public class InfiniteGalleryAdapter extends AbstractInfiniteBaseAdapter {

	/**
	 * Stays null until setScaleType is called, and is handed to every load as it is.
	 */
	private ImageView.ScaleType scaleType;
	
	public InfiniteGalleryAdapter(Activity a) {
		super(a);
	}

	public void setScaleType(ImageView.ScaleType type){
		this.scaleType = type;
	}
	
	@Override
	protected View makeImageView(final int position) {
		final GalleryImageView view = new GalleryImageView(mActivity);
		DataRow photo = items.get(position);
		String imageUrl = photo.getValue(urlKey);
		BitmapManager.Parameters params = new BitmapManager.Parameters(imageUrl,
				view.getImageView());
		params.scaleType = scaleType;
		// Runs when the bitmap manager finishes the load.
		params.imageFinished = new Runnable() {
			public void run() {
				view.setProgressVisibility(View.GONE);
			}
		};
		bitmapMgr.loadBitmap(params);
		
		return view;
	}

}
