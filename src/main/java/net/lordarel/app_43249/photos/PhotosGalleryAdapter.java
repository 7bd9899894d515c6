/*
 * Builds the full-screen gallery pages for photo rows, using the items, urlKey, scaleType,
 * bitmapMgr, activity and currentView it inherits from the base class. For each position,
 * makeImageView asks the helper whether the row is locked. If it is not, the image loads through
 * bitmapMgr and the progress indicator hides when loading finishes. If it is, makeLockedView shows
 * the image under a dark overlay with a centered lock icon. handleLockedItem opens the
 * ContentUnlock screen for a row, so the hosting activity receives the outcome.
 */
package net.lordarel.app_43249.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.lordarel.app_43249.ContentUnlock;
import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractGalleryAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PhotosHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.views.GalleryImageView;

/**
 * Class for viewing Photos images full-screen size
 */
public class PhotosGalleryAdapter extends AbstractGalleryAdapter {
	public static final String TAG = PhotosGalleryAdapter.class.getName();
	/**
	 * Loaded on the first locked page and then reused by every later locked page this adapter
	 * builds.
	 */
	private BitmapDrawable lockIcon;
	private PhotosHelper helper;
	
	/**
	 * Constructor 
	 * @param activity any Activity
	 * @param helper method for determining if a item is "locked"
	 */
	public PhotosGalleryAdapter(Activity activity, PhotosHelper helper) {
		super(activity);
		this.helper = helper;
	}

	/**
	 * Returns a GalleryImageView loaded with the bitmap for the DataRow specified by position
	 * @param position	Gallery position
	 * @return GalleryImageView loaded with the bitmap
	 */
	@Override
	protected GalleryImageView makeImageView(int position) {
		GalleryImageView view;
		
		// The lock test runs before any loading, so locked rows never get the completion callback
		// set up below.
		if (helper.isLocked(items.get(position))) {
			view = makeLockedView(position);
		}
		else {
			view = new GalleryImageView(activity);
			DataRow photo = items.get(position);
			String imageUrl = photo.getValue(urlKey);
			BitmapManager.Parameters params = new BitmapManager.Parameters(imageUrl, view.getImageView());
			params.scaleType = scaleType;
			params.fadeImageIn = false;
			// This final copy lets the anonymous Runnable capture the view, so the spinner on this
			// page hides once its own bitmap finishes.
			final GalleryImageView progressView = view; 
			params.imageFinished = new Runnable() {
				@Override
				public void run() {
					progressView.setProgressVisibility(View.GONE);
				}
			};
			bitmapMgr.loadBitmap(params);
		}
		
		return view;
	}
	
	/**
	 * Create a view in which Photos images are "locked"
	 */
	private GalleryImageView makeLockedView(int position) {
		GalleryImageView view = new GalleryImageView(activity);
		// The progress indicator hides at once here because this load sets no completion callback
		// to hide it later.
		view.setProgressVisibility(View.GONE);
		DataRow photo = items.get(position);
		BitmapManager.Parameters params = new BitmapManager.Parameters(photo.getValue(urlKey), view.getImageView());
		params.scaleType = scaleType;
		bitmapMgr.loadBitmap(params);
		ShapeDrawable overlay = new ShapeDrawable(new RectShape());
		overlay.getPaint().setColor(Color.BLACK);
		// An alpha of 245 out of 255 keeps the photo only faintly visible behind the black layer.
		overlay.setAlpha(PhotosModel.LOCKED_PHOTO_ALPHA);
		RelativeLayout overlayLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.setMargins(0, 0, 0, 0);
		overlayLayout.setLayoutParams(lp);
		overlayLayout.setBackgroundDrawable(overlay);
		view.addView(overlayLayout);
		ImageView lockedImage = new ImageView(activity);
		// The lock icon gets a fixed 125 by 250 size in raw pixels and sits in the center of the
		// page.
		lp = new RelativeLayout.LayoutParams(125, 250);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lockedImage.setLayoutParams(lp);
		if (lockIcon == null) {
			lockIcon = (BitmapDrawable)App.get().getResources().getDrawable(R.drawable.lock);
		}
		lockedImage.setImageDrawable(lockIcon);
		view.addView(lockedImage);
		
		// Show the locked caption for this item
		photo.updateValue(R.string.K_CAPTION, App.get().getString(R.string.item_locked));
		
		return view;
	}
	
	
	/**
	 * Pop up content unlock screen
	 * 
	 * @param	row	DataRow 
	 */
	void handleLockedItem(DataRow row) {
		String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
		// A row with an empty or missing unlock method is treated as a "qr" unlock.
		if (Utils.isEmpty(lockType)) {
			lockType = "qr";
		}
		Context appCtx = App.get();
		Intent intent = new Intent(appCtx, ContentUnlock.class);
		populateIntent(intent, row, lockType);
		intent.putExtra(IntentExtras.get("dataRow"), row);
		// The activity must match request code 214 in its result handling to react when the unlock
		// screen closes.
		activity.startActivityForResult(intent, 214);
	}
	
	/**
	 * Populate the intent object with the item's content unlock info 
	 * 
	 * @param	intent	Intent to populate
	 */
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID)); 
		// The title extra reads the caption, so a row that has already shown a locked page sends
		// the locked caption text.
		intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_CAPTION));
		intent.putExtra(IntentExtras.get("image"), row.getValue(R.string.K_THUMBNAIL));
		intent.putExtra(IntentExtras.get("groupId"), row.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), "Photos");
	}
	
	@Override
	public GalleryImageView getCurrentView() {
		// The cast assumes the base class only ever stores a GalleryImageView in currentView.
		return (GalleryImageView)currentView;
	}
}
