package net.lordarel.app_43249.photos;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import net.lordarel.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Home's endless gallery is put at getCount() / 2 so it can scroll both ways: that position must
 * be the first image, the one before it the last, and every position must map back to its row.
 */
@RunWith(RobolectricTestRunner.class)
public class InfiniteGalleryAdapterTest {

	@Test
	public void theMiddleOfTheCountIsTheFirstImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		List<DataRow> data = Arrays.asList(row("1"), row("2"), row("3"), row("4"), row("5"));
		InfiniteGalleryAdapter gallery = new InfiniteGalleryAdapter(activity);
		gallery.setItems(data);

		int middle = gallery.getCount() / 2;
		assertSame(data.get(0), gallery.getItem(middle));
		assertSame(data.get(4), gallery.getItem(middle - 1));
		assertSame(data.get(2), gallery.getItem(middle + 12));
	}

	private static DataRow row(String img) {
		return new DataRow(Arrays.asList("img"), Arrays.asList(img));
	}
}
