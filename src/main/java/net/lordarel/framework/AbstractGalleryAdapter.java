/*
 * Serves a Gallery a fresh view for each row from makeImageView, never reusing convertView, and
 * sizes each view to fill the gallery. setItems copies the given rows. urlKey and scaleType are
 * settings for subclasses to read when they build views, and currentView is only stored and handed
 * back. Each adapter makes its own BitmapManager, named after the concrete class.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.models.DataRow;

/**
 * Base of the full-size image galleries: one image view per DataRow, each filling the gallery.
 * Subclasses build the view and load its image.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractGalleryAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected BitmapManager bitmapMgr;
	/**
	 * The key under which each row holds its image URL.
	 */
	protected String urlKey;
	protected ImageView.ScaleType scaleType;
	/**
	 * The view the gallery shows now, as its activity last set it.
	 */
	protected View currentView;

	public AbstractGalleryAdapter(Activity activity) {
		this.activity = activity;
		// getSimpleName gives the subclass's name, since getClass runs on the object being built.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	/**
	 * Builds the view for the row at this position and starts loading its image.
	 */
	protected abstract View makeImageView(int position);

	public void setItems(List<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void setImageUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public View getCurrentView() {
		return currentView;
	}

	public void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = makeImageView(position);
		// Set here, so every view a subclass makes fills the gallery whatever layout params it
		// had.
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		return view;
	}
}
