/*
 * Opens Photos through the launcher, waits for the stub's four photos and taps the second one. It
 * checks that the gallery opens at that photo with its caption.
 */
package net.lordarel.app_43249.photos;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.junit.Test;

/**
 * Photos as the launcher opens it shows the stub server's photos; a tap on one opens the gallery
 * at that photo.
 */
public class PhotosGalleryTest extends AppTestBase {

	@Test
	public void aTappedPhotoOpensInTheGallery() throws Exception {
		saveStubConfig();
		Photos photos = open(Photos.class, launcherIntent("PhotosViewController"));
		final GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		waitFor(() -> grid.getAdapter().getCount() == 4);

		// The view, position and id all refer to index 1, the second photo.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PhotosGallery gallery = openNext(photos, PhotosGallery.class);
		final Gallery pages = (Gallery) gallery.findViewById(R.id.gallery);
		waitFor(() -> pages.getAdapter().getCount() == 4);
		// The gallery starts at the tapped index, so position 1 is the photo with guid p2,
		// captioned Backstage.
		assertEquals(1, pages.getSelectedItemPosition());
		assertEquals("p2", ((DataRow) pages.getSelectedItem()).getValue(R.string.K_GUID));
		assertEquals("Backstage", ((TextView) gallery.findViewById(R.id.caption)).getText().toString());
	}
}
