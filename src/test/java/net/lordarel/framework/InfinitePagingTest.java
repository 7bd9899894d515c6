/*
 * Builds pagers over short row lists inside a Robolectric activity and checks how a pager position
 * maps back to an item by wrapping around the list. The fragment pager's makeFragment returns a
 * blank fragment, since only position arithmetic is checked. The gallery test compares rows by
 * identity to show that getItem hands back the very row that was set.
 */
package net.lordarel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.photos.InfiniteGalleryAdapter;
import net.lordarel.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The endless pagers start in the middle of their count so they scroll both ways: MusicDetail
 * shows track i at getCount() / 2 + i and reads a selected page's track through getTrueIndex;
 * Home's gallery starts at getCount() / 2 on its first image. Left of the first item is the last.
 */
@RunWith(RobolectricTestRunner.class)
public class InfinitePagingTest {

	@Test
	public void pagerPagesMapBackToTheirItems() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		AbstractInfiniteFragmentPagerAdapter pager = new AbstractInfiniteFragmentPagerAdapter(activity.getSupportFragmentManager(), activity) {
			@Override
			protected Fragment makeFragment(DataRow item) {
				return new Fragment();
			}
		};
		pager.setItems(rows("11", "12", "13"));

		// Three items: the middle maps to 0, middle + 2 to 2, and middle - 1 wraps to 2. Middle +
		// 4 is 4 mod 3 = 1.
		int middle = pager.getCount() / 2;
		assertEquals(0, pager.getTrueIndex(middle));
		assertEquals(2, pager.getTrueIndex(middle + 2));
		assertEquals(2, pager.getTrueIndex(middle - 1));
		assertEquals(1, pager.getTrueIndex(middle + 4));
	}

	@Test
	public void homeGalleryStartsOnItsFirstImage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		List<DataRow> data = rows("1", "2", "3", "4", "5");
		InfiniteGalleryAdapter gallery = new InfiniteGalleryAdapter(activity);
		gallery.setItems(data);

		// Five images: middle - 1 wraps to index 4, and middle + 12 gives 12 mod 5 = 2.
		int middle = gallery.getCount() / 2;
		assertSame(data.get(0), gallery.getItem(middle));
		assertSame(data.get(4), gallery.getItem(middle - 1));
		assertSame(data.get(2), gallery.getItem(middle + 12));
	}

	private static List<DataRow> rows(String... guids) {
		DataRow[] rows = new DataRow[guids.length];
		for (int i = 0; i < guids.length; i++) {
			// Each row holds the single key "guid"; the values only make the rows distinct.
			rows[i] = new DataRow(Arrays.asList("guid"), Arrays.asList(guids[i]));
		}
		return Arrays.asList(rows);
	}
}
