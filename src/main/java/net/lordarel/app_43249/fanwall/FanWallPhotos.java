/*
 * Fills the grid through the photo section's grid adapter, using its spacing and a column count
 * chosen by the orientation at creation.
 */
package net.lordarel.app_43249.fanwall;

import net.lordarel.app_43249.photos.PhotosGridAdapter;
import net.lordarel.helpers.PhotosHelper;
import net.lordarel.helpers.Utils;

/**
 * FanWall's Photos tab: the pictures posted on the wall in the photo section's grid.
 */
public class FanWallPhotos extends FanWallPhotoGrid {

	private PhotosGridAdapter gridAdapter;

	@Override
	protected void createGrid() {
		gridAdapter = new PhotosGridAdapter(this, new PhotosHelper());
		gridView.setHorizontalSpacing(PhotosGridAdapter.HORIZONTAL_SPACING);
		gridView.setVerticalSpacing(PhotosGridAdapter.VERTICAL_SPACING);
		// Columns are chosen once, at creation, and the adapter is given the same orientation so
		// its cells match.
		gridView.setNumColumns(Utils.isLandscapeMode() ? PhotosGridAdapter.NUM_COLUMNS_HORIZONTAL : PhotosGridAdapter.NUM_COLUMNS_VERTICAL);
		gridAdapter.setOrientation(Utils.getScreenOrientation());
		gridView.setAdapter(gridAdapter);
	}

	@Override
	protected void showPhotos() {
		// photos has just been replaced with the newly filtered list, so the adapter gets a new
		// list on each load.
		gridAdapter.setItems(photos);
	}
}
