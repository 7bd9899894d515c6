/*
 * Shows a grid of photo entries and sends each tap either to a photo viewer or to an unlock
 * screen. The initiator and showId extras decide which feed getPhotos requests. The result arrives
 * through onDataReady or onDataError and is posted through the inherited handler.
 * PhotosGridAdapter and onItemClick share one PhotosHelper, which decides which rows are locked.
 * After an unlock, the helper is refreshed and the grid is redrawn.
 */
package net.lordarel.app_43249.photos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.ContentUnlock;
import net.lordarel.app_43249.R;
import net.lordarel.app_43249.tour.TourPhotosModel;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PhotosHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;

public class Photos extends AbstractActivityII implements AdapterView.OnItemClickListener {
	
	public static final String TAG = Photos.class.getName();
	
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	private GridView gridView;
	private PhotosGridAdapter gridAdapter;
	private String showId;
	private String initiator;
	private List<DataRow> photos = new ArrayList<DataRow>();
	/**
	 * Shared with the adapter, so the cells and the tap handler see the same lock state.
	 */
	private PhotosHelper helper = new PhotosHelper();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos);
		// Falls back to the generic photos title when no title is set.
		title = Utils.isEmpty(title) ? getString(R.string.photos) : title;
		configActionBar();
		// Drawables & Views
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		// Init adapter
		gridAdapter = new PhotosGridAdapter(this, helper);
		// The adapter runs this when its images are finished, and that hides progress after a
		// successful load.
		gridAdapter.setPhotosFinishedCallback(photosFinished);
		// Setup GridView
		gridView = (GridView) findViewById(R.id.photos_grid);
		gridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
		gridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(gridAdapter);
		setGridProperties();
		// Params
		if (extras != null) {
			initiator = extras.getString(IntentExtras.get("initiator"));
			// Without extras, initiator stays null and getPhotos uses the default photos URL.
			showId = extras.getString(IntentExtras.get("showId"));
		}
		getPhotos();
	}
	
	private void getPhotos() {
		progress.setVisibility(View.VISIBLE);
		String type = "Photos";
		// "TourPhotos" loads by showId with the type "TourPhotos". "PhotocardsGallery" loads the
		// photocards gallery URL by categoryId. Anything else, including null, loads the photos
		// URL by categoryId.
		if (Utils.isEqual(initiator, "TourPhotos")) {
			serviceUrl = confMan.getTourPhotosUrl(showId);
			type = "TourPhotos";
		} else if (Utils.isEqual(initiator, "PhotocardsGallery")) {
			serviceUrl = confMan.getPhotocardsGalleryUrl(categoryId);
			type = "Photos";
		} else {
			serviceUrl = confMan.getPhotosUrl(categoryId);
		}
		final DataAccess dataAccess = DataAccess.newInstance();
		dataAccess.getData(serviceUrl, type, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
	}
	
	@Override
	protected void handleConfigurationChange() {
		// Acts only once onCreate has found the grid. invalidateViews rebuilds the visible cells
		// with the new column count and orientation.
		if (gridView != null) {
			setGridProperties();
			gridAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
	}
	
	@SuppressLint("NewApi")
	private void setGridProperties() {
		if (Utils.isLandscapeMode()) {
			gridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL);
		} else {									
			gridView.setNumColumns(PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
		}
		gridAdapter.setOrientation(Utils.getScreenOrientation());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list that photosReady handed to the adapter.
		DataRow dataRow = photos.get(position);
		if (helper.isLocked(dataRow)) {
			handleLockedItem(dataRow);
		} else {
			final Intent intent = new Intent(context, PhotosGallery.class);
			if (Utils.isEqual(initiator, "TourPhotos")) {
				intent.putExtra(IntentExtras.get("guid"), dataRow.getValue(R.string.K_GUID));
			} else {
				intent.putExtra(IntentExtras.get("guid"), dataRow.getValue(R.string.K_GUID));
			}
			intent.putExtra(IntentExtras.get("initiator"), initiator);
			intent.putExtra(IntentExtras.get("showId"), showId);
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			startActivity(intent);
		}
	}
	
	public void handleLockedItem(DataRow post) {
		String lockMethod = post.getValue(R.string.K_UNLOCK_METHOD);
		// A row with no unlock method falls back to "qr".
		lockMethod = Utils.isEmpty(lockMethod) ? "qr" : lockMethod;
		final Context appCtx = App.get();
		final Intent intent = new Intent(appCtx, ContentUnlock.class);
		populateIntent(intent, post, lockMethod);
		intent.putExtra(IntentExtras.get("dataRow"), post);
		// onActivityResult does not check this request code; it acts on the result code alone.
		startActivityForResult(intent, 214);
	}
	
	private void populateIntent(Intent intent, DataRow dataRow, String lockMethod) {
		intent.putExtra(IntentExtras.get("guid"), dataRow.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), dataRow.getValue(R.string.K_CAPTION));
		intent.putExtra(IntentExtras.get("image"), dataRow.getValue(R.string.K_THUMBNAIL));
		intent.putExtra(IntentExtras.get("groupId"), dataRow.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), lockMethod);
		intent.putExtra(IntentExtras.get("section"), "Photos");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Content was unlocked: refresh the lock states
		if (resultCode == 127) {
			helper.refreshContentManager();
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		// Data of neither model type leaves photos unchanged. With the initial empty list, that
		// case takes the error path.
		if (data instanceof TourPhotosModel) {
			final TourPhotosModel dataModel = (TourPhotosModel) data;
			photos = dataModel.getData();
		} else if (data instanceof PhotosModel) {
			final PhotosModel dataModel = (PhotosModel) data;
			photos = dataModel.getData();
		}
		
		if (!Utils.isEmpty(photos)) {
			handler.post(photosReady);
		} else {
			handler.post(error);
		}
	}
	
	// Photos Finished callback
	private Runnable photosFinished = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);			
		}
	};
	
	// Error
	private Runnable error = new Runnable() {
		@Override
        public void run() {
			// Only hides progress. No empty view is shown in this activity.
			progress.setVisibility(View.GONE);
        }
	};
	
	// Photos Ready
	private Runnable photosReady = new Runnable() {
		@Override
        public void run() {
			// Progress stays visible until the adapter runs photosFinished.
			gridAdapter.setItems(photos);
        }
	};
}
