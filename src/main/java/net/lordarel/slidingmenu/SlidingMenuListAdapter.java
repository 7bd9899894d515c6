/*
 * Package-private list adapter for the sliding menu whose getView returns null for every position,
 * so it builds no row views.
 */
package net.lordarel.slidingmenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.lordarel.framework.AbstractListAdapter;

class SlidingMenuListAdapter extends AbstractListAdapter {

	SlidingMenuListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return null;
	}		
}
