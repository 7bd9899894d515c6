/*
 * Shows a grid of photocards for the current category and opens a card full-size when it is
 * tapped. onCreate builds the grid, then starts an asynchronous load through DataAccess. The
 * result comes back in onDataReady or onDataError, which post the photosReady or error runnable
 * through the inherited handler. photosReady hands the rows to PhotocardsGridAdapter, which hides
 * the progress overlay itself once the thumbnails are resolved. error hides the overlay and shows
 * an empty view that is built the first time it is needed.
 */
package net.lordarel.app_43249.photos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.views.EmptyView;

public class PhotocardsGallery extends AbstractActivityII implements AdapterView.OnItemClickListener {

	// Logger TAG
	public static final String TAG = PhotocardsGallery.class.getName();

	// Local references
	private RelativeLayout progress;
	private MediaPlayerLayout mediaPlayer;
	private GridView gridView;
	private PhotocardsGridAdapter gridAdapter;
	private PhotocardsModel dataModel;
	private EmptyView emptyView;
	/**
	 * Replaced as a whole by onDataReady. Grid positions index into it because the adapter builds
	 * its thumbnail paths from this same list, in the same order.
	 */
	private List<DataRow> photos = new ArrayList<DataRow>();

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photocards_gallery);
		configActionBar();

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		findViewById(R.id.background_image_overlay).setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		progress = (RelativeLayout) this.findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) this.findViewById(R.id.media_player);
		
		// Setup the Grid View
		gridView = (GridView) findViewById(R.id.photos_grid);
		// These spacing and padding values are raw pixels and are not scaled for screen density.
		gridView.setHorizontalSpacing(25);
		gridView.setVerticalSpacing(35);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setPadding(0, 12, 0, 12);
		gridView.setOnItemClickListener(this);
		// No completion callback is passed, because the adapter hides progress on its own. The
		// adapter throws if progress is null, so progress must be looked up before this line.
		gridAdapter = new PhotocardsGridAdapter(this, null, progress);
		gridView.setAdapter(gridAdapter);
		setNumColumns();
		
		// Started last, so the adapter and the progress view already exist before any result can
		// be posted.
		getPhotocards();
	}
	
	private void getPhotocards() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getPhotocardsUrl(categoryId);
		final DataAccess dataAccess = DataAccess.newInstance();
		// The "PhotocardsGallery" type and this listener send the result back to onDataReady or
		// onDataError. serviceUrl, confMan and categoryId are inherited fields.
		dataAccess.getData(serviceUrl, "PhotocardsGallery", this);
	}
	
	private void setNumColumns() {
		// Guarded because handleConfigurationChange also calls this method. The grid gets 2
		// columns in portrait and 3 in landscape.
		if (gridView != null) {
			if (Utils.isLandscapeMode()) {
				gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL_HOR);
			} else {
				gridView.setNumColumns(PhotocardsGridAdapter.PHOTOS_GRID_COL);
			}
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
	}
	
	@Override
	protected void handleConfigurationChange() {
		setNumColumns();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The card opens only when Utils.isCameraAvailable() returns true. Otherwise a short toast
		// is shown and no activity starts.
		if (Utils.isCameraAvailable()) {
			final DataRow photo = photos.get(position);
			final Intent intent = new Intent(context, Photocards.class);
			// The third cell, for example, shows the thumbnail built from photos.get(2). So the
			// ONE_X URL and id sent here belong to the card that was tapped.
			intent.putExtra(IntentExtras.get("url"), photo.getChild(R.string.K_IMAGE).getChild(R.string.K_URLS).getValue(R.string.K_ONE_X));
			intent.putExtra(IntentExtras.get("id"), photo.getValue(R.string.K_ID));
			startActivity(intent);
		} else {
			MoroToast.makeText(R.string.feature_not_supported_device, Toast.LENGTH_SHORT);
		}
	}
	
	private void showEmptyView() {
		// Built and attached only on the first call. Later calls just make it visible again.
		if (emptyView == null) {
			emptyView = new EmptyView(this);
			emptyView.setTitle(getString(R.string.empty_photocards_title));
			emptyView.setBody(getString(R.string.empty_photocards_desc));
			emptyView.setIcon(R.drawable.photos_icon_light);
			emptyView.init();
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_TOP, R.id.background_image);
			final RelativeLayout emptyViewContainer = (RelativeLayout) findViewById(R.id.empty_view_container);
			emptyViewContainer.addView(emptyView, lp);
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		// The cast expects DataAccess to deliver a PhotocardsModel for the "PhotocardsGallery"
		// type. Any other object throws ClassCastException here.
		dataModel = (PhotocardsModel) data;
		photos = dataModel.getCards();
		
		// An empty card list is treated like a failed load and ends in the empty view.
		if (!Utils.isEmpty(photos)) {
			handler.post(photosReady);
		} else {
			handler.post(error);
		}
	}
	
	// **************************************************************************
	// Runnables
	// **************************************************************************
	
	private Runnable error = new Runnable() {
		@Override
        public void run() {
			progress.setVisibility(View.GONE);
			showEmptyView();
        }
	};
	
	private Runnable photosReady = new Runnable() {
		@Override
        public void run() {
			gridAdapter.setItems(photos);
        }
	};
	
	// **************************************************************************
	// Menu
	// **************************************************************************
	
	@SuppressWarnings("deprecation")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The extra action bar item is added only when Debug.SOCIAL_ENABLED is true.
		if (Debug.SOCIAL_ENABLED) {
			final GalleryActionListener listener = new GalleryActionListener();
			final MoroMenuItem moroMenuItem = new MoroMenuItem("", null, listener);
			TextView textView = new TextView(this);
			textView = ViewBuilder.actionBarText(textView);
			textView.setText(R.string.gallery);
	        // Click
	        textView.setOnClickListener(listener);
			// Done
			moroMenuItem.setView(textView);
			// The same listener is the menu item's action and the text view's click handler, so
			// both paths run execute().
			menuHelper.addMenuOption(menu, moroMenuItem);
		}
        return super.onCreateOptionsMenu(menu);
    }
	
	private class GalleryActionListener extends MoroActionListener {
		public GalleryActionListener() {
			super(PhotocardsGallery.this);
		}
		@Override
		public void execute() {
			Intent intent = new Intent(PhotocardsGallery.this.context, Photos.class);
			// The "PhotocardsGallery" initiator makes Photos load the photocards gallery URL for
			// this same categoryId.
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("initiator"), "PhotocardsGallery");
			intent.putExtra(IntentExtras.get("title"), title);
			PhotocardsGallery.this.startActivity(intent);
		}
	}	
}
