package net.lordarel.app_43249.photos;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PhotosHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Adapter for photos in a grid (<code>GridView</code>)
 * 
 */
public class PhotosGridAdapter extends BaseAdapter {
	public static final String TAG = PhotosGridAdapter.class.getName();
	
	// Number of column to display
	public static int NUM_COLUMNS_HORIZONTAL = 5;
	public static int NUM_COLUMNS_VERTICAL = 3;

	// Spacing values between photos, in pixels
	public static int HORIZONTAL_SPACING = Utils.pix(3);
	public static int VERTICAL_SPACING = Utils.pix(3);
	
	private Activity activity;
	/**
	 * A Handler bound to the constructing thread's Looper, so posted refreshes run on that thread
	 * rather than the loader thread.
	 */
	private Handler handler = new Handler();
	private List<DataRow> photos = new ArrayList<DataRow>();
	private List<String> cachedBitmapPath = new ArrayList<String>();
	private int displayWidth = Utils.getDeviceWidth();
	private Runnable callback;
	private int loadGeneration;
	
	private Runnable imagesReady = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	private BitmapDrawable lockIcon;
	private PhotosHelper helper;
	private int orientation;
	
	// ========================================================================
	// Constructor
	// ========================================================================
	
	public PhotosGridAdapter(Activity activity, PhotosHelper helper) {
		this.activity = activity;
		this.helper = helper;
		
		// Data row specifying grid display size
		DataRow row = ConfigManager.get().getData(R.string.K_PHOTO_GRID_SIZE);
		if(row != null) {
			// Base the column counts on the pixel dimensions of the device
			int horizontalGridCount = pixelColumnCount(Utils.getDeviceHeight() - HORIZONTAL_SPACING, Utils.pix(row.getInt(R.string.K_WIDTH)));
			int verticalGridCount = pixelColumnCount(Utils.getDeviceWidth() - HORIZONTAL_SPACING, Utils.pix(row.getInt(R.string.K_WIDTH)));
			
			// Set to static default if we get something weird
			NUM_COLUMNS_HORIZONTAL = (horizontalGridCount > 0) ? horizontalGridCount : NUM_COLUMNS_HORIZONTAL;
			NUM_COLUMNS_VERTICAL = (verticalGridCount > 0) ? verticalGridCount : NUM_COLUMNS_VERTICAL;
		}
	}
	
	/**
	 * Determine how many columns can fit into the listed pixel width
	 * 
	 * @param pixelWidth	total available width in pixels
	 * @param colWidth		required column width in pixels
	 * @return				number of columns of required width which will fit into given pixel width
	 */
	private int pixelColumnCount(int pixelWidth, int colWidth) {
		// Integer division truncates. A colWidth of 0 throws ArithmeticException.
		int colCount = pixelWidth / colWidth;
		
		return colCount;
	}
	
	 /**
	  * Return a grid cell view for a photo
	  */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rval;
		
		// Catch if photos aren't loaded yet
		if (photos.isEmpty()) {
			// Placeholder cell shown until items are set.
			rval = new TextView(activity);
		}
		else {
			int numCol = NUM_COLUMNS_VERTICAL; // assume portrait
			// Portrait allows 10 px per gap. Example: width 480 with 3 columns gives (480 - 20) /
			// 3 = 153 px squares.
			int horizontalSpacingTotal = 10 * (numCol - 1);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				numCol = NUM_COLUMNS_HORIZONTAL;
				horizontalSpacingTotal = 7 * (numCol - 1); 
			}
			int winWidth = displayWidth - horizontalSpacingTotal;
			int imageWidth = winWidth / numCol;
			
			DataRow row = photos.get(position);
			ImageView imageView;
			
			// A TextView placeholder cannot be reused as an ImageView. Recycled ImageViews keep
			// the size they were created with.
			if (convertView == null || convertView instanceof TextView) {
				imageView = new ImageView(activity);
				rval = imageView;
				imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
				imageView.setAdjustViewBounds(false);
			}
			else {
				rval = convertView;
				imageView = (ImageView)convertView;
				// Clears the recycled cell's old bitmap so it doesn't show while the new one is
				// set.
				imageView.setImageBitmap(null);
			}
			
			// Reset on every bind because configureLockedView switches the scale type to CENTER.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			if (helper.isLocked(row)) {
				// Dim the thumbnail and place a lock icon on it
				configureLockedView(imageView, position);
			}
			else {
				imageView.setImageBitmap(ImageAccess.getImageByPath(cachedBitmapPath.get(position)));
			}
		}
		return rval;
	}

	@Override
	public int getCount() {
		// Counts paths cached so far, not photos, so the grid grows as the loader thread adds
		// entries and every position is valid in cachedBitmapPath.
		return cachedBitmapPath.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range return null instead of throwing.
		Object o = null;
		try {
			o = cachedBitmapPath.get(position);
		}
		catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setPhotosFinishedCallback(Runnable callback) {
		this.callback = callback;
	}
	
	/**
	 * Need to know orientation in order to display image at proper size
	 * 
	 * @param orientation
	 * 		Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE values
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		// Re-read because the device width changes with rotation.
		displayWidth = Utils.getDeviceWidth();
	}
	
	/**
	 * Create a view in which Photos images are "locked"
	 * 
	 * @param imageView	view to configure
	 * @param position	grid position
	 */
	private void configureLockedView(ImageView imageView, int position) {
		Resources rez = App.get().getResources();
		BitmapDrawable photo = new BitmapDrawable(rez, ImageAccess.getImageByPath(cachedBitmapPath.get(position)));
		ShapeDrawable overlayDrawable = new ShapeDrawable(new RectShape());
		overlayDrawable.getPaint().setColor(Color.BLACK);
		overlayDrawable.setAlpha(PhotosModel.LOCKED_PHOTO_ALPHA);
		
		// Cache lock icon
		if (lockIcon == null) {
			lockIcon = (BitmapDrawable)rez.getDrawable(R.drawable.lock_icon);
		}
		
		// The photo is drawn first with the dark overlay above it as the background; the lock icon
		// is the foreground at its own size.
		Drawable[] d = { photo, overlayDrawable };
		LayerDrawable lDrawable = new LayerDrawable(d);
		imageView.setBackgroundDrawable(lDrawable);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setImageDrawable(lockIcon);
	}

	/**
	 * Set the Photos to cache and display
	 * @param p_photos
	 * 		List&lt;DataRow&gt; of Photos to cache and display
	 */
	public void setItems(List<DataRow> p_photos) {
		photos.clear();
		photos.addAll(p_photos);
		// Cleared before the thread starts, so getCount drops to 0 at once.
		cachedBitmapPath.clear();
		final int generation = ++loadGeneration;
		final List<DataRow> rows = new ArrayList<DataRow>(photos);
		
		// Use a separate thread to get and cache the photos 
		Thread t = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				int cnt = rows.size();
				for (int i = 0; i < cnt; i++) {
					DataRow row = rows.get(i);
					String img = ImageAccess.getImagePath(row.getValue(R.string.K_THUMBNAIL));
					if (Utils.isEmpty(img)) {
						// Falls back to a thumbnail path derived from the full-size URL.
						img = ImageAccess.getImagePath(PhotosHelper.fullsizeToThumbnail(row.getValue(R.string.K_FULLSIZE)));
					}
					// One entry is added per row, even an empty one, so index i always matches
					// photos.get(i).
					final String path = img;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (generation == loadGeneration) {
								cachedBitmapPath.add(path);
							}
						}
					});
					
					// With 25 photos, refreshes are posted at i = 0, 10, 20 and 24.
					if ((i % 10 == 0) || (i == cnt - 1)) {
						// Refresh the grid every 10 photos
						handler.post(imagesReady);
					}
				}
				
				if (callback != null) {
					// Posted to the same handler after the last refresh, so the callback runs
					// after the final notifyDataSetChanged.
					handler.post(callback);
				}
			}
		}, Strings.build(new String[]{TAG, "->", "setItems()"}));
		t.start();
	}
}
