/*
 * Shows the home rows in an InfiniteGallery. init binds an InfiniteGalleryAdapter over the data,
 * using the image URL key and the inherited scale type, and starts at the middle of the adapter's
 * count. Clicks are mapped back to a data index before the inherited handler runs, and resume
 * refreshes the adapter.
 */
package net.lordarel.app_43249.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.photos.InfiniteGalleryAdapter;
import net.lordarel.helpers.Keys;
import net.lordarel.models.DataRow;
import net.lordarel.views.InfiniteGallery;

class InfiniteGalleryStrategy extends AbstractHomeStrategy {

    final static String TAG = InfiniteGalleryStrategy.class.getName();
	private InfiniteGallery gallery;
	private InfiniteGalleryAdapter galleryAdapter;

    private FragmentActivity mActivity;
	
    InfiniteGalleryStrategy(FragmentActivity home, List<DataRow> data) {
        super(home, data);
        mActivity = home;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Gallery positions can run past the data list, so a position at or past the size is
		// reduced modulo the size (with 4 rows, position 9 becomes 1); smaller positions pass
		// unchanged.
		super.onItemClick(parent, view, position >= data.size() ? position % data.size() : position, id);
	}
	
	@Override
	public void init() {
		gallery = (InfiniteGallery) home.findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		gallery.setOnItemClickListener(this);

        galleryAdapter = new InfiniteGalleryAdapter(mActivity);
		galleryAdapter.setImageUrlKey(Keys.get(R.string.K_IMG));
        galleryAdapter.setScaleType(scaleType);
		galleryAdapter.setItems(data);
        gallery.setAdapter(galleryAdapter);
		// Starting at half the adapter's count leaves room to scroll in both directions.
		gallery.setSelection(galleryAdapter.getCount() / 2);
	}
	
	@Override
	public void resume() {
		super.resume();
		// Needs init to have run first, since galleryAdapter is only assigned there.
		galleryAdapter.notifyDataSetChanged();
	}
}
