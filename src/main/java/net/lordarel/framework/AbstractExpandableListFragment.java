/*
 * Keeps the expandable list in lv, found lazily in view and forgotten in onDestroyView. A
 * recreated view is therefore searched again instead of reusing the old list. setListAdapter goes
 * through the same lookup, so it works before the list has been fetched.
 */
package net.lordarel.framework;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.LinkedHashMap;
import java.util.List;

import net.lordarel.models.DataRow;

/**
 * Base of the grouped list tabs. The subclass builds the view; the list is the view with id
 * @android:id/list in it, unless the subclass sets lv itself. The arguments are the extras, the
 * items are grouped by key, and rows get the shared context menu when contextMenuEnabled is set.
 */
public abstract class AbstractExpandableListFragment extends AbstractListFragmentBase implements ExpandableListView.OnChildClickListener {

	protected ExpandableListView lv;
	protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<String, List<DataRow>>();

	@Override
	public void onDestroyView() {
		// Without this, lv would keep pointing at the destroyed view's list.
		lv = null;
		super.onDestroyView();
	}

	public ExpandableListView getExpandableListView() {
		if (lv == null) {
			lv = (ExpandableListView) view.findViewById(android.R.id.list);
		}
		return lv;
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		getExpandableListView().setAdapter(adapter);
	}
}
