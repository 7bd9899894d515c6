/*
 * Adapts a map from group key to DataRow list for an expandable list. setItems copies the map and
 * takes a snapshot of its keys in groups. Every lookup goes from group position to groups, to key,
 * to items, so the two must stay in step, and only setItems and destroy change them. Ids are plain
 * positions and not stable. Group headers are built afresh on each call without reusing
 * convertView.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lordarel.constants.Vals;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.models.DataRow;
import net.lordarel.views.HeaderTextView;

/**
 * Base of the grouped list adapters. The groups are the keys of the items map, in its order, and
 * each group header shows its key. Subclasses build the child rows.
 */
public abstract class AbstractExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Side of a medium avatar in pixels.
	 */
	protected final int AVATAR_MEDIUM = Vals.PIX_MEDIUM;

	protected Activity activity;
	protected LayoutInflater mInflater;
	/**
	 * The adapter's own copy; setItems replaces its content.
	 */
	protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<String, List<DataRow>>();
	protected BitmapManager bitmapMgr;
	protected boolean listHasBackground;
	/**
	 * A group with fewer children than this shows no header. With the default of 0 every group
	 * shows one.
	 */
	protected int minInGroup;

	/**
	 * Keys of items as of the last setItems, in map order, indexed by group position.
	 */
	private List<String> groups = new ArrayList<String>();

	public AbstractExpandableListAdapter(Activity activity) {
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Copies the groups and their lists, so the caller may go on changing its own map.
	 */
	public void setItems(Map<String, List<DataRow>> items) {
		this.items.clear();
		for (Map.Entry<String, List<DataRow>> group : items.entrySet()) {
			this.items.put(group.getKey(), new ArrayList<DataRow>(group.getValue()));
		}
		// Rebuilt from the copy rather than the argument, so group positions match the lists just
		// stored. Example: keys A, B, C give groups [A, B, C], and getChildrenCount(1) is the size
		// of B's list.
		groups = new ArrayList<String>(this.items.keySet());
		notifyDataSetChanged();
	}

	public void setListHasBackground(boolean listHasBackground) {
		this.listHasBackground = listHasBackground;
	}

	/**
	 * Drops the items and destroys the bitmap manager, if the adapter has one.
	 */
	public void destroy() {
		items.clear();
		groups.clear();
		if (bitmapMgr != null)
			bitmapMgr.destroy();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * The key of the group at this position.
	 */
	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(getGroup(groupPosition)).size();
	}

	@Override
	public DataRow getChild(int groupPosition, int childPosition) {
		return items.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so they are unique only within a group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children must be selectable, or the list never reports child clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (getChildrenCount(groupPosition) < minInGroup)
			return new View(activity);
		return new HeaderTextView(activity, getGroup(groupPosition));
	}
}
