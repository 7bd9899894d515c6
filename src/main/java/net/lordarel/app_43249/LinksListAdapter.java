/*
 * Adapts link rows to action-row views that show the link title. Views are reused through an
 * ActionRowViewHolder stored as the view's tag, and ViewBuilder.actionRow sets the rest of the
 * row's look.
 */
package net.lordarel.app_43249;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.viewHolders.ActionRowViewHolder;

class LinksListAdapter extends AbstractListAdapter {
	static final String TAG = LinksListAdapter.class.getName();
	
	LinksListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ActionRowViewHolder holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.action_row, parent, false);
			holder = new ActionRowViewHolder();
			holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
			holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
			// Captured when the view is first made; a recycled view keeps the value it was created
			// with.
			holder.parentHasBackground = listHasBackground;
			rowView.setTag(holder);
		} else {
			holder = (ActionRowViewHolder) rowView.getTag();
		}
		String title = items.get(position).getValue(R.string.K_TITLE);
		// The view that actionRow returns, not the original rowView, is what the list receives.
		rowView = ViewBuilder.actionRow(rowView, title, -1, position);
		return rowView;
	}
}
