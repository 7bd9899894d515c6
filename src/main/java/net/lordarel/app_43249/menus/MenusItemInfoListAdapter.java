/*
 * Adapter for the item's Info list, with exactly two rows: the description (the item's caption) at
 * position 0 and a price line at position 1. setItem reads both values from the row, prefixes a
 * non-empty price with the currency and refreshes the list. getView builds each row view on first
 * request, caches it in a field and returns the cached view afterwards. An empty value yields a
 * blank TextView so the count can stay fixed at two.
 */
package net.lordarel.app_43249.menus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.ActionRowViewHolder;
import net.lordarel.viewHolders.SingleTextViewHolder;

class MenusItemInfoListAdapter extends AbstractListAdapter {

	final static String TAG = MenusItemInfoListAdapter.class.getName();

	// row types
	static final int DESCRIPTION_ROW = 0;
	static final int PRICE_ROW = 1;

	/**
	 * Fixed at 2, matching the two row-type constants; getView returns null for any other
	 * position.
	 */
	private int rowCnt = 2;
	private String description;
	private String price;

	MenusItemInfoListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		switch (position) {

		case DESCRIPTION_ROW:
			if (!Utils.isEmpty(description)) {
				if (descView == null) {
					descView = getDescriptionRowView(parent);
				}
				view = descView;
			} else {
				view = new TextView(activity);
			}
			break;

		case PRICE_ROW:
			if (!Utils.isEmpty(price)) {
				if (priceView == null) {
					priceView = getPriceRowView(parent);
				}
				view = priceView;
			} else {
				view = new TextView(activity);
			}
			break;
		}

		return view;
	}

	@Override
	public int getCount() {
		return rowCnt;
	}

	private View descView;

	private View getDescriptionRowView(ViewGroup parent) {
		View descView = mInflater.inflate(R.layout.simple_text_row, parent, false);
		SingleTextViewHolder holder = new SingleTextViewHolder();

		// init layout
		descView.setPadding(Utils.pix(8), Utils.pix(12), Utils.pix(8), 0);
		holder.text = (TextView) descView.findViewById(R.id.text);
		ViewBuilder.bodyText(holder.text, description);

		return ViewBuilder.listViewRow(descView, 1, false);
	}

	private View priceView;

	private View getPriceRowView(ViewGroup parent) {
		View row = mInflater.inflate(R.layout.action_row, parent, false);
		ActionRowViewHolder holder = new ActionRowViewHolder();
		row.setTag(holder);

		// init layout
		row.setPadding(0, Utils.pix(12), 0, 0);
		row.findViewById(R.id.action_icon).setVisibility(View.GONE);

		holder.actionText = (TextView) row.findViewById(R.id.action_text);
		holder.contentWrapper = (RelativeLayout) row.findViewById(R.id.action_row_wrapper);
		// Takes the background flag the owning fragment set through setListHasBackground before
		// calling setItem.
		holder.parentHasBackground = listHasBackground;
		holder.contentWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());
		int p8 = Utils.pix(8);
		holder.contentWrapper.setPadding(p8, p8, p8, p8);
		// 55 is passed as raw pixels, while the padding goes through Utils.pix.
		holder.contentWrapper.setMinimumHeight(55);
		return ViewBuilder.actionRow(row, price, -1, 1);

	}

	void setItem(DataRow item) {
		this.description = item.getValue(R.string.K_CAPTION);
		this.price = item.getValue(R.string.K_PRICE);
		// Currency is joined only to a non-empty price, so a missing price stays empty and renders
		// as a blank row.
		if (!Utils.isEmpty(this.price))
			this.price = Strings.build(new String[] { item.getValue(R.string.K_CURRENCY), price });
		notifyDataSetChanged();
	}

}
