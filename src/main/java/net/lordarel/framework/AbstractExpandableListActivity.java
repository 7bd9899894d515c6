/*
 * Holds the grouped rows that subclasses fill, keyed by group name in insertion order.
 * getExpandableListView looks the list up again on every call rather than keeping it.
 */
package net.lordarel.framework;

import android.widget.ExpandableListView;

import java.util.LinkedHashMap;
import java.util.List;

import net.lordarel.models.DataRow;

/**
 * Base of the grouped list screens. The list is the view with id @android:id/list in the layout
 * the subclass sets; the items are grouped by key, in order.
 */
public abstract class AbstractExpandableListActivity extends AbstractActivityII {

	protected LinkedHashMap<String, List<DataRow>> items = new LinkedHashMap<String, List<DataRow>>();

	public ExpandableListView getExpandableListView() {
		return (ExpandableListView) findViewById(android.R.id.list);
	}
}
