/*
 * Makes a short row list look endless. getCount multiplies it by LOOPS, and getView reduces any
 * position modulo the row count before touching items or calling makeImageView. With no rows the
 * count is 0. Views are made afresh each time and sized to fill the gallery.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.models.DataRow;

/**
 * Base of the endless image galleries. The items repeat LOOPS times, so getCount() / 2 is the
 * first item and the user can scroll a long way both ways; every position maps back to its row.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractInfiniteBaseAdapter extends BaseAdapter {

	/**
	 * Even, so that the middle of the count falls on a first item.
	 */
	private static final int LOOPS = 1000;

	protected Activity mActivity;
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected BitmapManager bitmapMgr;
	/**
	 * The key under which each row holds its image URL.
	 */
	protected String urlKey;

	public AbstractInfiniteBaseAdapter(Activity activity) {
		mActivity = activity;
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	/**
	 * Builds the view for the row at this index of items and starts loading its image.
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

	@Override
	public int getCount() {
		// Example: 3 rows give 3000 positions. getCount() / 2 is 1500, and 1500 % 3 is 0, the
		// first row, with 1500 positions on each side.
		return items.size() * LOOPS;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position % items.size());
	}

	@Override
	public long getItemId(int position) {
		// The raw position, so each repeat of a row gets its own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: position 1502 with 3 rows builds the view for row 1502 % 3 = 2.
		View view = makeImageView(position % items.size());
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		return view;
	}
}
