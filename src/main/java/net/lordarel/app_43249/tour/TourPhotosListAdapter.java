/*
 * Draws each caption row from TourPhotos as an action row with the photos icon. Every call
 * inflates a new action_row view instead of reusing convertView, gives it a new
 * ActionRowViewHolder that carries the list background flag, and passes it to
 * ViewBuilder.actionRow with the K_CAPTION value of the item at that position.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.viewHolders.ActionRowViewHolder;

public class TourPhotosListAdapter extends AbstractListAdapter {
	
	public static final String TAG = TourPhotosListAdapter.class.getName();
	
	public TourPhotosListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View rowView = mInflater.inflate(R.layout.action_row, parent, false);
		ActionRowViewHolder holder = new ActionRowViewHolder();
		rowView.setTag(holder);
		holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
		holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
		holder.parentHasBackground = listHasBackground;
		// The position counts adapter rows only, so the list header does not shift it.
		return ViewBuilder.actionRow(rowView, items.get(position).getValue(R.string.K_CAPTION), R.drawable.photos_icon_light, 1);
	}
}
