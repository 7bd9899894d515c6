package net.lordarel.app_43249.menus;

import android.app.Activity;
import android.os.Bundle;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDetailActivity;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.HeaderTextView;

/**
 * 
 * This fragment shows basic info in a kind of key value list.
 * 
 * Because of it's a list view we can use the AbstractListFragment
 * 
 */

public class MenusItemInfo extends AbstractListFragment {

	public static final String TAG = MenusItemInfo.class.getName();
	private MenusItemInfoListAdapter listAdapter;
	private HeaderTextView titleHeader;

	/**
	 * Now we can init any ui elements we might need, in this case we set up a
	 * list adapter.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Activity host = getActivity();

		// now we can get the item data from the detail activity
		DataRow item = ((MenusItemDetail) host).getDataItem();
		titleHeader = new HeaderTextView(host, item.getValue(R.string.K_NAME));
		listAdapter = new MenusItemInfoListAdapter(host);
		listAdapter.setListHasBackground(hasBackgroundImage());
		listAdapter.setItem(item);

	}

	/**
	 * This callback will be triggered after onCreateView. At this point we can
	 * use the created ui elements like lists views mapped by the specified
	 * layout.
	 * 
	 * Whe use the "lv" from AbstractListFragment, there is no need to re-cast or
	 * search that element.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lv = getListView();
		// The false argument makes the title header non-selectable, so tapping it does nothing.
		lv.addHeaderView(titleHeader, null, false);
		ViewBuilder.listView(lv, listAdapter, null, ((AbstractDetailActivity) getActivity()).hasBackgroundImage(), true);
		// The two rows are shown without dividers between them.
		lv.setDividerHeight(0);

	}

}
