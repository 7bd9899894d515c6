/*
 * Serves a list of arbitrary objects by position, using the position as id. items starts empty for
 * subclasses to fill, and they supply getView.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters whose items are plain objects rather than DataRows.
 */
public abstract class AbstractListAdapterObjects extends BaseAdapter {

	protected Activity activity;
	protected List<Object> items = new ArrayList<Object>();

	public AbstractListAdapterObjects(Activity activity) {
		this.activity = activity;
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
}
