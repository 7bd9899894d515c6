/*
 * Swaps the home gallery for a CoverFlow whose adapter repeats the data, so positions are reduced
 * modulo the data size both when views are built and when taps are handled. init creates the
 * widget, puts it in the layout through replaceGallery, wires the adapter and this strategy as
 * click listener, and starts in the middle of the adapter's range.
 */
package net.lordarel.app_43249.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.coverflow.CoverFlow;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractInfiniteBaseAdapter;
import net.lordarel.helpers.Keys;
import net.lordarel.models.DataRow;

/**
 * Shows the home photos in a CoverFlow in place of the gallery of the core home layout. The
 * photos come at CoverFlow.DEFAULT_SIZE (HomeModel asks for that size), each with a reflection.
 */
class CoverFlowStrategy extends AbstractHomeStrategy {

	static final String TAG = CoverFlowStrategy.class.getName();

	/**
	 * Fraction of the photo height added below it as reflection. Each view is therefore 1.25 times
	 * the photo height.
	 */
	private static final float REFLECTION = 0.25f;

	CoverFlowStrategy(FragmentActivity home, List<DataRow> data) {
		super(home, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter repeats the photos, so its positions run past the data.
		super.onItemClick(parent, view, position % data.size(), id);
	}

	@Override
	public void init() {
		CoverFlow coverFlow = new CoverFlow(home);
		// Negative spacing makes neighbouring photos overlap by a quarter of the photo width.
		coverFlow.setSpacing(-CoverFlow.DEFAULT_SIZE.x / 4);
		replaceGallery(coverFlow, TAG);

		CoverFlowAdapter adapter = new CoverFlowAdapter(home);
		adapter.setImageUrlKey(Keys.get(R.string.K_IMG));
		adapter.setItems(data);
		coverFlow.setAdapter(adapter);
		coverFlow.setOnItemClickListener(this);
		// The middle of the repeated photos leaves room to turn both ways.
		coverFlow.setSelection(adapter.getCount() / 2);
	}

	private class CoverFlowAdapter extends AbstractInfiniteBaseAdapter {

		CoverFlowAdapter(FragmentActivity activity) {
			super(activity);
		}

		@Override
		protected View makeImageView(int position) {
			ImageView view = new ImageView(mActivity);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// position arrives already reduced modulo the data size by getView, so it is always a
			// valid index into items.
			BitmapManager.Parameters params = new BitmapManager.Parameters(items.get(position).getValue(urlKey), view);
			params.size = CoverFlow.DEFAULT_SIZE;
			params.reflectionPercentage = REFLECTION;
			bitmapMgr.loadBitmap(params);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView is never reused. With 5 photos,
			// adapter position 12 shows photo index 2.
			View view = makeImageView(position % items.size());
			// The height covers the photo plus its reflection. A DEFAULT_SIZE.y of 200 gives 250.
			view.setLayoutParams(new Gallery.LayoutParams(CoverFlow.DEFAULT_SIZE.x,
					(int) (CoverFlow.DEFAULT_SIZE.y * (1 + REFLECTION))));
			return view;
		}
	}
}
