/*
 * Loads the wall's located comments through FanWallTabs, with the same progress handling as the
 * picture tab, into a list whose rows show no reply bubble. The load finishes off the UI thread,
 * so onDataReady and onDataError post their work to the handler. Registering with FanWall on
 * resume is what lets FanWall's refresh call getComments on this tab.
 */
package net.lordarel.app_43249.fanwall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractListActivity;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

/**
 * FanWall's Map tab, there when the device has the maps library: the wall's comments that carry
 * a location, and a tap shows that place on the device's map. It must run as a tab of FanWall,
 * whose refresh reloads it while it is the active tab.
 */
@SuppressWarnings("deprecation")
public class FanWallMaps extends AbstractListActivity implements AdapterView.OnItemClickListener {

	private FanWall fanWall;
	private CommentsListAdapter listAdapter;
	private RelativeLayout progress;

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.list_empty_view);
		// getParent is the hosting FanWall, so this cast fails when the activity is launched on
		// its own.
		fanWall = (FanWall) getParent();
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		listAdapter = new CommentsListAdapter(this, false);
		// This activity, not the adapter, handles taps, so a row opens the map instead of the
		// replies.
		ViewBuilder.listView(getListView(), listAdapter, this, fanWall.hasBackgroundImage());
		getComments(false);
	}

	/**
	 * When freshData is true, DataAccess is asked for new data. When it is false, DataAccess may
	 * answer from what it already holds.
	 */
	public void getComments(final boolean freshData) {
		operationRunning(true);
		// Page -1 asks for the comments with a location.
		serviceUrl = FanWallTabs.commentsUrl(confMan, categoryId, -1);
		FanWallTabs.getComments(serviceUrl, freshData, this);
	}

	private void operationRunning(final boolean running) {
		FanWallTabs.operationRunning(fanWall, progress, initialized, running);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		DataRow comment = (DataRow) listAdapter.getItem(position);
		String lat = comment.getValue(R.string.K_GEOLAT);
		String lon = comment.getValue(R.string.K_GEOLONG);
		// Builds a geo URI centred on the comment's coordinates, with a query point labelled by
		// the encoded nickname. For example, lat 1.5 and lon 2 give "geo:1.5,2?q=1.5,2(name)".
		Uri place = Uri.parse(Strings.build("geo:", lat, ",", lon, "?q=", lat, ",", lon, "(", Uri.encode(comment.getValue(R.string.K_NICKNAME)), ")"));
		startActivity(new Intent(Intent.ACTION_VIEW, place));
	}

	@Override
	protected void onResume() {
		super.onResume();
		fanWall.setActiveSubActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The adapter's images are released before the activity itself is torn down.
		listAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public void onDataReady(final Object data) {
		final CommentsModel model = (CommentsModel) data;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// All located comments arrive as one list, so the page count passed is 1.
				listAdapter.setComments(model.getData(), 1);
				operationRunning(false);
				// Set after the progress is hidden, so only the first load touches the tab's own
				// progress view; later reloads show progress only in the action bar.
				initialized = true;
			}
		});
	}

	@Override
	public void onDataError(final Exception e) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				operationRunning(false);
			}
		});
	}
}
