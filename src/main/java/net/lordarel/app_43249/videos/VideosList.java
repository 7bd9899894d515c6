/*
 * Shows the hosting Videos activity's videos as a list fragment. On attach it reads the sort type
 * and group id from the extras. It chooses the enhanced adapter only when the activity is in
 * enhanced view and no group id is set, and the classic adapter otherwise; either one gets the
 * activity's bitmap manager. Once the activity exists, the list view is built, registered for the
 * context menu and filled from the activity's videos model. The same videos list is handed to the
 * adapter, so context menu positions index into it.
 */
package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

public class VideosList extends AbstractListFragment {

	public static final String TAG = VideosList.class.getName();
	public static final int REQUEST_UNLOCK = 0;
	
	private VideosListAdapterAbstract listAdapter;
	private int sortType;
	private boolean isEnhancedView;
	private String groupId;
	private List<DataRow> videos = new ArrayList<DataRow>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// With no extras, sortType stays 0 and groupId stays null.
		if (extras != null) {
			sortType = extras.getInt(IntentExtras.get("sortingType"));
			groupId = extras.getString(IntentExtras.get("groupId"));
		}
		detailController = "VideoDetailViewController";
		commentType = "video";
		contextMenuEnabled = true;
		// The casts here and below assume the host activity is a Videos; any other host throws
		// ClassCastException.
		if (activity instanceof Videos && ((Videos)activity).isEnhancedView() && Utils.isEmpty(groupId)) {
			listAdapter = new VideosListAdapterEnhanced(getActivity());
			isEnhancedView = true;
			listAdapter.setListHasBackground(hasBackgroundImage());
		}
		else {
			listAdapter = new VideosListAdapter(getActivity());
			listAdapter.setListHasBackground(hasBackgroundImage());
		}
		listAdapter.setBitmapManager(((Videos)getActivity()).getBitmapManager());
		setListAdapter(listAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), false);
		if (isEnhancedView) {
			// Enhanced rows are drawn without dividers.
			lv.setDividerHeight(0);
		}
		registerForContextMenu(lv);
		getVideos();
	}
	
	private void getVideos() {
		VideosModel model = ((Videos)getActivity()).getVideosModel(); 
		// addAll appends to the existing list, which is only emptied in onDestroy.
		videos.addAll(model.getVideos(sortType));
		listAdapter.setGroupId(groupId);
		// The adapter receives this same list, so the rows it draws follow its order.
		listAdapter.setItems(videos);
		initialized = true;
	}
	
	@Override
	public boolean hasBackgroundImage() {
		Activity activity = getActivity();
		return ((Videos)activity).hasBackgroundImage();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// info.position indexes this fragment's list, which is the list passed to setItems, so it
		// resolves to the row that was long-pressed.
		DataRow row = videos.get(info.position);
		String itemId = row.getValue(R.string.K_GUID);
		String itemTitle = row.getValue(R.string.K_TITLE);
		contextItemAction(item, itemId, itemTitle);
		// Returning false lets normal menu processing continue after contextItemAction has run.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "resuming");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((Videos)getActivity()).getBitmapManager().cancelAllTasks();
		Log.i(TAG, "pausing");
	}
	
	@Override
	public void onDestroy() {
		// The list is cleared and the adapter dropped before the superclass teardown; refreshView
		// cannot be used after this point because listAdapter is null.
		videos.clear();
		listAdapter.clearItems();
		listAdapter = null;
		super.onDestroy();
	}
	
	protected void refreshView() {
		listAdapter.refreshView();
	}
	
}
