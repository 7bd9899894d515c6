/*
 * Holds the rows a list shows and the tools subclasses use to draw them. setItems copies the rows
 * and clearItems empties them, each refreshing the list; ids are positions. A bitmap manager is
 * either made by the subclass and destroyed in destroy, or borrowed through setBitmapManager and
 * left to its owner. simpleAvatarRow builds the common title and avatar row and hands back
 * convertView as it is.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.config.ConfigManager;
import net.lordarel.constants.Vals;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.SimpleAvatarRowViewHolder;
import net.lordarel.views.ThreadedImageView;

/**
 * Base of the list adapters: a list of DataRows, the inflater and the activity, and item clicks
 * that do nothing until a subclass handles them.
 */
public abstract class AbstractListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Side of a medium avatar in pixels.
	 */
	protected final int AVATAR_MEDIUM = Vals.PIX_MEDIUM;

	protected Activity activity;
	protected LayoutInflater mInflater;
	protected ConfigManager confMan = ConfigManager.get();
	/**
	 * The adapter's own copy; setItems replaces its content.
	 */
	protected List<DataRow> items = new ArrayList<DataRow>();
	protected BitmapManager bitmapMgr;
	/**
	 * True when the list is drawn over a background image.
	 */
	protected boolean listHasBackground;
	/**
	 * Set when the manager came from setBitmapManager: its owner destroys it, not destroy().
	 */
	private boolean sharedBitmapMgr;

	public AbstractListAdapter(Activity activity) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void setItems(List<DataRow> items) {
		this.items.clear();
		// Copied, so later changes to the caller's list do not reach the adapter until setItems is
		// called again.
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}

	/**
	 * Uses the manager of the hosting screen, which stays in charge of destroying it.
	 */
	public void setBitmapManager(BitmapManager bitmapMgr) {
		this.bitmapMgr = bitmapMgr;
		sharedBitmapMgr = true;
	}

	/**
	 * Drops the items and destroys the bitmap manager the adapter made itself.
	 */
	public void destroy() {
		items.clear();
		if (bitmapMgr != null && !sharedBitmapMgr)
			bitmapMgr.destroy();
	}

	protected String getString(int resId) {
		return activity.getString(resId);
	}

	/**
	 * convertView, or else a new simple_avatar_row with a medium avatar; its tag is its
	 * SimpleAvatarRowViewHolder.
	 */
	protected View simpleAvatarRow(View convertView, ViewGroup parent) {
		if (convertView != null)
			return convertView;
		View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
		SimpleAvatarRowViewHolder holder = new SimpleAvatarRowViewHolder();
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		// The avatar is set up once per inflated row, at the medium size on both sides; recycled
		// rows keep that setup.
		holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
		rowView.setTag(holder);
		return rowView;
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
