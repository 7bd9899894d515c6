/*
 * Turns a list of row maps into list views and sends taps to each row's action. getView checks the
 * keys in a fixed order: header, then view, then label. A map holding several of them shows only
 * the first. Rows without an action are disabled. When a header view sits in the list, onItemClick
 * shifts the position by one so the index matches the rows copied by setItems.
 */
package net.lordarel.app_43249.user;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;

/**
 * The rows of a profile screen (AbstractUser). Each row is a map: "header" (a section title),
 * "view" (a ready-made view) or "label" with an optional "icon" (drawable id, tinted unless
 * "tintIcon" is false) and "value"; any row may carry an "action" (Runnable) run on a tap.
 */
public class UserAccountListAdapter extends AbstractListAdapter {
	public static final String TAG = UserAccountListAdapter.class.getName();

	/**
	 * Starts empty, so getCount is 0 before the first setItems.
	 */
	private List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set when the list has a header view, which takes position 0 in item clicks.
	 */
	private boolean hasHeader;

	public UserAccountListAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * Copies the rows, so the caller may clear and refill its list for the next load.
	 */
	public void setItems(ArrayList<HashMap<String, Object>> rows) {
		this.rows = new ArrayList<HashMap<String, Object>>(rows);
		notifyDataSetChanged();
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	/**
	 * Rows are built anew on every call; ready-made views are never handed back for reuse.
	 */
	@Override
	public int getItemViewType(int position) {
		return rows.get(position).containsKey("view") ? AdapterView.ITEM_VIEW_TYPE_IGNORE : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headers and rows without actions are not selectable, so the list must ask isEnabled row
		// by row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position).get("action") != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> row = rows.get(position);
		if (row.containsKey("header")) {
			TextView header = new TextView(activity);
			int padding = Utils.pix(10);
			header.setPadding(padding, Utils.pix(14), padding, Utils.pix(4));
			ViewBuilder.subTitleText(header, (String) row.get("header"));
			return header;
		}
		if (row.containsKey("view")) {
			return (View) row.get("view");
		}

		LinearLayout rowView = new LinearLayout(activity);
		rowView.setGravity(Gravity.CENTER_VERTICAL);
		int padding = Utils.pix(10);
		rowView.setPadding(padding, padding, padding, padding);
		rowView.setMinimumHeight(Utils.pix(44));

		// The cast expects an Integer resource id; when the key is absent, no icon and no icon
		// space is added.
		Integer icon = (Integer) row.get("icon");
		if (icon != null) {
			ImageView iconView = new ImageView(activity);
			// Only an explicit false skips tinting: when "tintIcon" is missing, the icon is still
			// tinted to the global text color.
			if (Boolean.FALSE.equals(row.get("tintIcon"))) {
				iconView.setImageResource(icon);
			} else {
				iconView.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(icon, R.string.K_GLOBAL_TEXT_COLOR));
			}
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.pix(28), Utils.pix(28));
			iconParams.setMargins(0, 0, padding, 0);
			rowView.addView(iconView, iconParams);
		}

		TextView label = new TextView(activity);
		ViewBuilder.bodyText(label, (String) row.get("label"));
		// Width 0 with weight 1 lets the label fill the space between the icon and the value.
		rowView.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		String value = (String) row.get("value");
		// An empty or absent value adds no view, so the label keeps the whole remaining width.
		if (!Utils.isEmpty(value)) {
			TextView valueView = new TextView(activity);
			ViewBuilder.infoText(valueView, value, true);
			rowView.addView(valueView);
		}

		return ViewBuilder.listViewRow(rowView, position, listHasBackground);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Worked case: with a header view, a tap at position 3 runs the action of rows[2], and a
		// tap on the header itself gives -1 and is ignored.
		int index = hasHeader ? position - 1 : position;
		if (index < 0 || index >= rows.size())
			return;
		Runnable action = (Runnable) rows.get(index).get("action");
		if (action != null)
			action.run();
	}
}
