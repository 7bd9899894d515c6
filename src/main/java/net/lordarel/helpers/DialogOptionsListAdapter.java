/*
 * Turns a list of OptionItem into dialog rows made of plain TextViews. getView reuses a TextView
 * it is given, or builds one with fixed padding, height and text size. It then sets the caption,
 * with the icon on the left. setItems replaces the whole list and tells the list to redraw, and
 * each row's position serves as its id.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an option dialog: each a caption with an optional icon before it.
 */
public class DialogOptionsListAdapter extends BaseAdapter {

	private Activity activity;
	private List<OptionItem> items = new ArrayList<OptionItem>();

	public DialogOptionsListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setItems(List<OptionItem> items) {
		// The list is kept, not copied. Later changes to it show only after another
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any TextView passed back for reuse is reused. Any other recycled view is ignored and a
		// new row is made.
		TextView row = convertView instanceof TextView ? (TextView) convertView : newRow();
		OptionItem item = items.get(position);
		row.setText(item.caption);
		// Resource id 0 means no drawable. This also clears an icon left over on a reused row.
		int icon = item.icon == null ? 0 : item.icon;
		row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		return row;
	}

	private TextView newRow() {
		TextView row = new TextView(activity);
		int padding = Utils.pix(12);
		row.setPadding(padding, padding, padding, padding);
		row.setCompoundDrawablePadding(padding);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Utils.pix(48) sets the row's smallest height; longer captions make it taller.
		row.setMinHeight(Utils.pix(48));
		row.setTextSize(18);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * One option: its caption, which also names the service it stands for, and the drawable
	 * resource of its icon, or null for none.
	 */
	public class OptionItem {
		public String caption;
		public Integer icon;

		public OptionItem(String caption, Integer icon) {
			this.caption = caption;
			this.icon = icon;
		}
	}
}
