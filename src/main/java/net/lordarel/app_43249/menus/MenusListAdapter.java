/*
 * Renders the menu section list and opens a section on click. getView recycles row views with a
 * DoubleTextViewHolder, sets the title, and shows the subtitle only when it is non-empty.
 * onItemClick maps list positions to item indexes. showPreview then starts MenusSection with the
 * section's guid and title, or shows a short toast when the guid is empty.
 */
package net.lordarel.app_43249.menus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.DoubleTextViewHolder;

class MenusListAdapter extends AbstractListAdapter {

	final static String TAG = MenusListAdapter.class.getName();

	MenusListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		DoubleTextViewHolder holder = null;
		if (row == null) {
			row = mInflater.inflate(R.layout.menus_list_row, parent, false);
			holder = new DoubleTextViewHolder();
			holder.text = (TextView) row.findViewById(R.id.title);
			holder.subtext = (TextView) row.findViewById(R.id.subtitle);
			row.setTag(holder);
		} else {
			holder = (DoubleTextViewHolder) row.getTag();
		}

		DataRow section = items.get(position);

		String title = section.getValue(R.string.K_TITLE);
		ViewBuilder.titleText(holder.text, title);

		String subtitle = section.getValue(R.string.K_SUBTITLE);
		// Visibility is set in both branches because a recycled row may carry the subtitle state
		// of a previous section.
		if (!Utils.isEmpty(subtitle)) {
			holder.subtext.setVisibility(View.VISIBLE);
			ViewBuilder.infoText(holder.subtext, subtitle, false);
		} else {
			holder.subtext.setVisibility(View.GONE);
		}
		return ViewBuilder.listViewRow(row, position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position 0 is the list header
		if (position == 0)
			return;
		// Example: a click at list position 3 opens items index 2.
		showPreview(position - 1);
	}

	void showPreview(int position) {
		DataRow section = items.get(position);
		String guid = section.getValue(R.string.K_GUID);
		if (!Utils.isEmpty(guid)) {
			Intent goItems = new Intent(App.get(), MenusSection.class);
			// MenusSection reads this guid back from its extras as the section id for its request.
			goItems.putExtra(IntentExtras.get("guid"), guid);
			String title = section.getValue(R.string.K_TITLE);
			goItems.putExtra(IntentExtras.get("title"), title);
			activity.startActivity(goItems);
		} else {
			MoroToast.makeText(R.string.no_preview_available, Toast.LENGTH_SHORT);
		}
	}

}
