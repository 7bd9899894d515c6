/*
 * Shows in-app purchase rows as title-only rows, reusing the favorites row layout with its avatar
 * hidden. setItems copies the given list into the adapter's own list and notifies the view. Later
 * changes to the caller's list therefore do not reach the adapter until setItems runs again.
 */
package net.lordarel.app_43249;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

public class InAppPurchaseListAdapter extends AbstractListAdapter {
	public static final String TAG = InAppPurchaseListAdapter.class.getName();

	public InAppPurchaseListAdapter(Activity activity) {
		super(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// handle avatar
		holder.avatar.setImageVisible(View.GONE);

		// handle item text
		String title = items.get(position).getValue(R.string.K_TITLE);
		ViewBuilder.titleText(holder.body, title);

		ViewBuilder.listViewRow(rowView, position, false);
		return rowView;
	}

	@Override
	public void setItems(List<DataRow> items) {
		// Clearing first makes each call a full replacement rather than an append.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

    private View makeView(ViewGroup parent, ViewHolder holder) {
        View rowView = mInflater.inflate(R.layout.favorites_item_row, parent, false);
        holder.body = (TextView) rowView.findViewById(R.id.favorite_body);
        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        rowView.setTag(holder);
		// minimum row height
		holder.body.setMinimumHeight(Utils.dips(72));
        return rowView;
    }

    private static class ViewHolder {
    	ThreadedImageView avatar;
    	TextView body;
    }
}
