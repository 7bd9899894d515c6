/*
 * Renders category names as bold text tabs and highlights the one at the stored selection index.
 * The selection starts at 0, so the first item stays highlighted until setSelection or setItems
 * changes it.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;

import java.util.List;

import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListAdapterObjects;

public class CategoryGalleryAdapter extends AbstractListAdapterObjects {

	public static final String TAG = CategoryGalleryAdapter.class.getName();
	private int currSelection;
	
	private GradientDrawable selectedBg;
	
	public CategoryGalleryAdapter(Activity activity) {
		super(activity);
		initResources();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call builds a new layout and no colour or background
		// carries over from an earlier row.
		LinearLayout layout = new LinearLayout(activity);
		layout.setPadding(0, 10, 0, 10);
		TextView name = new TextView(activity);
		// The base adapter's items must be Strings for this cast; setItems adds only Strings.
		name.setText((String) items.get(position));
		name.setPadding(10, 3, 10, 3);
		name.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		ThemeManager themes = ThemeManager.get();
		// Example: with currSelection 2, position 2 gets the global text colour and the selected
		// background, and every other position gets the alternate colour and no background.
		if (currSelection == position) {
			name.setTextColor(themes.getColor(R.string.K_GLOBAL_TEXT_COLOR));
			name.setBackgroundDrawable(selectedBg);
		} else {
			name.setTextColor(themes.getColor(R.string.K_ALT_TEXT_COLOR));;
		}
		layout.addView(name);
		return layout;
	}
	
	/**
	 * Set current selection
	 * @param selection
	 */
	public void setSelection(int selection) {
		this.currSelection = selection;
		notifyDataSetChanged();
	}
	
	/**
	 * Replace the displayed items and set the current selection
	 * @param items
	 * @param selection
	 */
	public void setItems(List<String> items, int selection) {
		// Clearing and then adding copies the caller's elements into the adapter's own list, so
		// later changes to the passed list do not show here.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
		this.currSelection = selection;
	}
	
	/**
	 * Initializes our display resources
	 */
	private void initResources() {
		// Fetched once here and shared by whichever row is drawn as selected.
		selectedBg = ThemeManager.getGalleryTabBackground(true);
	}
}
