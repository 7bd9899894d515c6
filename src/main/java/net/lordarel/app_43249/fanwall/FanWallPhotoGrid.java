/*
 * Fetches page 1 of the wall through FanWallTabs and picks out the comments that carry a thumbnail
 * on the calling thread. On the UI thread it then swaps that list into photos and calls
 * showPhotos. Subclasses give the grid its adapter in createGrid, which runs before the first
 * load. The click handler indexes photos by grid position, so the adapter must list photos in that
 * same order. Registering with FanWall on resume lets its refresh call getPhotos.
 */
package net.lordarel.app_43249.fanwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.ImageDetail;
import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivity;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.views.ProgressView;

/**
 * Base of the wall's picture grid. It must run as a tab of FanWall: it loads the wall's latest
 * comments, keeps those with a picture and shows them in the grid the subclass sets up; a tap opens
 * the picture full size. FanWall's refresh reloads it while it is the active tab.
 */
public abstract class FanWallPhotoGrid extends AbstractActivity implements AdapterView.OnItemClickListener {

	protected FanWall fanWall;
	protected GridView gridView;
	protected String categoryId;
	/**
	 * False until the first load completes. While it is false, loads also show the tab's own
	 * progress view.
	 */
	protected boolean initialized;
	/**
	 * The comments with a picture, in the grid's order.
	 */
	protected List<DataRow> photos = new ArrayList<DataRow>();

	private ProgressView progress;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanwall_photos);
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
		// The cast ties this activity to a FanWall host; without one it fails here.
		fanWall = (FanWall) getParent();
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		gridView = (GridView) findViewById(R.id.photos_grid);
		gridView.setOnItemClickListener(this);
		// The grid must have its adapter before getPhotos runs, since showPhotos feeds that
		// adapter.
		createGrid();
		getPhotos(false);
	}

	/**
	 * Sets the grid's adapter and look.
	 */
	protected abstract void createGrid();

	/**
	 * Shows the photos once loaded, on the UI thread.
	 */
	protected abstract void showPhotos();

	public void getPhotos(final boolean freshData) {
		operationRunning(true);
		// Page 1 holds only the latest comments, so pictures on later pages are not shown.
		serviceUrl = FanWallTabs.commentsUrl(confMan, categoryId, 1);
		FanWallTabs.getComments(serviceUrl, freshData, this);
	}

	private void operationRunning(final boolean running) {
		FanWallTabs.operationRunning(fanWall, progress, initialized, running);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fanWall.setActiveSubActivity(this);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		DataRow photo = photos.get(position);
		Intent intent = new Intent(App.get(), ImageDetail.class);
		// The viewer gets the full-size picture, not the thumbnail that qualified the comment, and
		// the comment's body as its title. The id is left empty.
		intent.putExtra(IntentExtras.get("thumbnail"), photo.getValue(R.string.K_FULLSIZE));
		intent.putExtra(IntentExtras.get("id"), "");
		intent.putExtra(IntentExtras.get("title"), photo.getValue(R.string.K_BODY));
		intent.putExtra(IntentExtras.get("initiator"), "FanWall");
		startActivity(intent);
	}

	@Override
	public void onDataReady(final Object data) {
		// Filtering runs on the calling thread, and only the finished list is handed to the UI
		// thread, so photos is never seen half built.
		final List<DataRow> withPictures = new ArrayList<DataRow>();
		for (DataRow comment : ((CommentsModel) data).getData()) {
			if (!Utils.isEmpty(comment.getValue(R.string.K_THUMBNAIL))) {
				withPictures.add(comment);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// photos is replaced, not changed in place, before showPhotos reads it.
				photos = withPictures;
				showPhotos();
				operationRunning(false);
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
