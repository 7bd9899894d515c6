package net.lordarel.app_43249.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;

public class MusicList extends AbstractListFragment {

	public static final String TAG = Music.class.getName();		
	private MusicListAdapter musicListAdapter;
	private List<DataRow> items = new ArrayList<DataRow>();

	
	/**
	 * Because the instance is retained, onAttach runs again for each new activity while fields
	 * survive; the null check below keeps the first adapter, and onActivityCreated hands it each
	 * new activity and that activity's media player view.
	 */
	public MusicList() {
		setRetainInstance(true); // retain fragment instance on orientation change
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Items are re-read from the extras on every attach. If they are null, the adapter keeps
		// its previous items and initialized is left unchanged.
		items =	(ArrayList<DataRow>) extras.getSerializable(IntentExtras.get("items"));					
		if (musicListAdapter == null) {
			musicListAdapter = new MusicListAdapter(getActivity(),
					(MediaPlayerLayout) getActivity().findViewById(R.id.media_player), categoryId, this);
			musicListAdapter.setListHasBackground(hasBackgroundImage());
			detailController = "MusicDetailViewController";
			setListAdapter(musicListAdapter);
		}
		
		// check that items are not null before initializing the adapter
		if (items != null) {		
			musicListAdapter.setItems(items);
			initialized = true;
		}		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lv = getListView();
		// The activity's views exist only now, also after a rotation.
		musicListAdapter.setActivity(getActivity(),
				(MediaPlayerLayout) getActivity().findViewById(R.id.media_player));
		ViewBuilder.listView(lv, musicListAdapter, null, hasBackgroundImage(), true);
		
		// enable context menus for this list
		registerForContextMenu(lv);
		contextMenuEnabled = true;
		detailController = "MusicDetailViewController";
		commentType = "music";
	}
	
	@Override
	public boolean hasBackgroundImage() {
		return ((Music)getActivity()).hasBackgroundImage();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Fragments receive context item callbacks in turn; only the visible one handles it, and
		// the others return false so the event passes on.
		if (this.getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The menu position indexes this fragment's items, so they must stay the same list the
			// adapter was given.
			DataRow dataRow = items.get(menuInfo.position);
			String guid = dataRow.getValue(R.string.K_GUID);
			String name = dataRow.getValue(R.string.K_TITLE);
			super.contextItemAction(item, guid, name);
			handled = true;
		}
		
		return handled;
	}
	
	protected void refreshView() {
		// A new content manager comes first so rebinding the items shows current lock states.
		musicListAdapter.refreshContentManager();
		musicListAdapter.setItems(items);
	}	
}
