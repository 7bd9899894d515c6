/*
 * Backs the photocards grid. setItems takes the card rows, resolves each thumbnail URL to a local
 * image path on a worker thread, and posts the finished path list back to the handler that was
 * created with the adapter. The cell count comes from that path list, not from the rows. So cells
 * appear only after the worker is done and allImagesReady has called notifyDataSetChanged and
 * hidden progress. getView decodes each cell's bitmap from its path each time the cell is bound.
 */
package net.lordarel.app_43249.photos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.models.DataRow;

public class PhotocardsGridAdapter extends BaseAdapter {

	public static final String TAG = PhotocardsGridAdapter.class.getName();

	// Constants
	public static final int PHOTOS_GRID_COL = 2;
	/**
	 * Column counts that PhotocardsGallery uses: 2 in portrait and 3 in landscape.
	 */
	public static final int PHOTOS_GRID_COL_HOR = 3;

	// Local reference
	private Context context;
	private List<DataRow> photos = new ArrayList<DataRow>();
	/**
	 * Index i holds the local thumbnail path for row i of the list given to setItems.
	 */
	private List<String> cachedBitmapPath = new ArrayList<String>();
	/**
	 * Created on the thread that constructs the adapter, so posted runnables run there, in the
	 * order they were posted.
	 */
	private Handler handler = new Handler();

	// Callback.
	private Runnable callback;
	/**
	 * Posted after the path swap on the same handler, so the refresh already sees the new paths.
	 */
	private Runnable allImagesReady = new Runnable() {
		public void run() {
			PhotocardsGridAdapter.this.notifyDataSetChanged();
			progress.setVisibility(View.GONE);
		}
	};

	// Progress
	private RelativeLayout progress;

	public PhotocardsGridAdapter(Context context, Runnable callback, RelativeLayout progress) {
		// Save input parameters
		this.context = context;
		this.callback = callback;
		this.progress = progress;
		// Check if valid
		if (context == null || progress == null) {
			throw new RuntimeException("The params 'progress' and 'context' cannot be null.");
		}
	}

	@Override
	public int getCount() {
		// Zero until the worker of the first setItems call has delivered its paths.
		return cachedBitmapPath.size();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// A position out of range returns null instead of throwing.
			o = cachedBitmapPath.get(position);
		} catch (Exception ignore) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		// Check if we have any photos
		if (photos.isEmpty()) {
			v = new TextView(context);
		} else {
			ImageView iv = null;
			RelativeLayout container = null;
			// Check if we have something to recycle
			if (convertView == null || convertView instanceof TextView) {
				// No recycle
				iv = new ImageView(context);
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setBackgroundColor(Color.argb(100, 0, 0, 0));

				// Layout rules
				RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				ivLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				ivLp.addRule(RelativeLayout.CENTER_VERTICAL);
				iv.setLayoutParams(ivLp);

				// Container
				container = new RelativeLayout(context);
				v = container;
				container.addView(iv);

				// GridView rules
				AbsListView.LayoutParams glp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
				container.setLayoutParams(glp);
				// Minimum size of the view
				container.setMinimumHeight(200);
				container.setMinimumWidth(200);
			} else {
				// Recycle
				container = (RelativeLayout) convertView;
				v = container;
				// The ImageView is the container's only child. It is cleared first so the previous
				// cell's bitmap never stays in place.
				iv = (ImageView) container.getChildAt(0);
				iv.setImageBitmap(null);
			}
			// The bitmap is read from the local path on every bind, not kept in memory.
			BitmapDrawable bDrawable = new BitmapDrawable(App.get().getResources(), ImageAccess.getImageByPath(cachedBitmapPath.get(position)));
			iv.setImageDrawable(bDrawable);
		}
		return v;
	}

	public void setItems(final List<DataRow> photos) {
		this.photos = photos;
		// Resolve the local thumbnail paths in the background
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread. A new path list is built from the full new row list
				// on each call and handed over on the adapter's thread once complete.
				final List<String> paths = new ArrayList<String>();
				for (int i = 0; i < photos.size(); i++) {
					final String thumb = photos.get(i).getChild(R.string.K_IMAGE).getChild(R.string.K_URLS).getValue(R.string.K_THUMBNAIL);
					final String localThumb = ImageAccess.getImagePath(thumb);
					paths.add(localThumb);
				}
				handler.post(new Runnable() {
					public void run() {
						// Only the list for the most recent setItems call is kept.
						if (PhotocardsGridAdapter.this.photos == photos) {
							cachedBitmapPath = paths;
						}
					}
				});
				handler.post(allImagesReady);
				if (callback != null) {
					handler.post(callback);
				}
			}
		}, Strings.build(new String[] { TAG, "->", "setItems()" })).start();
	}
}
