/*
 * Displays one tab's activity rows. The tab is chosen by the "type" argument that RecentActivity
 * puts in the fragment's extras. The fragment assumes its host is a RecentActivity: it takes the
 * host's shared BitmapManager and reads rows from the host's model. getRecentActivity loads the
 * rows once when the view is ready and again whenever the host refreshes after new data arrives.
 */
package net.lordarel.app_43249.recentactivity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

public class RecentActivityList extends AbstractListFragment {

	public static final String TAG = RecentActivityList.class.getName();
	
	private String type;
	private RecentActivityListAdapter listAdapter;
	private List<DataRow> dataRows;
	
	public RecentActivityList() {
		dataRows = new ArrayList<DataRow>();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (extras != null) {
			// Without extras, type stays null and is passed as null to the model lookup.
			type = extras.getString(IntentExtras.get("type"));
		}

		listAdapter = new RecentActivityListAdapter(getActivity());
		listAdapter.setBitmapManager(((RecentActivity)getActivity()).getBitmapManager());
		listAdapter.setListHasBackground(hasBackgroundImage());		
		setListAdapter(listAdapter);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
		
		getRecentActivity();
		
	}

	public void getRecentActivity() {

		// Requires the host's model to be loaded. RecentActivity only adds these tabs after the
		// data has arrived.
		dataRows = ((RecentActivity) getActivity()).getRecentActivityModel().getRecentActivity(type);
		listAdapter.setItems(dataRows);

	}

	@Override
	public boolean hasBackgroundImage() {
		Activity activity = getActivity();

		// Returns false when the fragment is detached or hosted by another activity.
		if (activity instanceof RecentActivity) {
			return ((RecentActivity) activity).hasBackgroundImage();
		}

		return false;

	}
}
