/*
 * Builds a ViewFlipper with fade animations and one ImageView per photo, puts it where the gallery
 * was, and starts it flipping. The strategy's own BitmapManager loads each photo into its view.
 * pause and resume stop and restart the flipping, and both rely on init having created flipper.
 */
package net.lordarel.app_43249.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.models.DataRow;

/**
 * Shows the home photos one at a time in place of the gallery, fading to the next every few
 * seconds while Home is in front. A tap opens the photo shown.
 */
class SlideShowStrategy extends AbstractHomeStrategy {

	static final String TAG = SlideShowStrategy.class.getName();

	/**
	 * Milliseconds between photos, passed to setFlipInterval.
	 */
	private static final int INTERVAL = 5000;

	private ViewFlipper flipper;
	private BitmapManager bitmapMgr = new BitmapManager("Home slideshow");

	SlideShowStrategy(FragmentActivity home, List<DataRow> data) {
		super(home, data);
	}

	@Override
	public void init() {
		flipper = new ViewFlipper(home);
		flipper.setInAnimation(AnimationUtils.loadAnimation(home, android.R.anim.fade_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(home, android.R.anim.fade_out));
		flipper.setFlipInterval(INTERVAL);
		replaceGallery(flipper, TAG);

		for (DataRow photo : data) {
			ImageView image = new ImageView(home);
			// scaleType is inherited from the base strategy.
			image.setScaleType(scaleType);
			flipper.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			bitmapMgr.loadBitmap(new BitmapManager.Parameters(photo.getValue(R.string.K_IMG), image));
		}

		flipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views were added in data order, so the displayed child index is the data index.
				// It is passed as both position and id, so the third photo gives 2 and 2.
				onItemClick(null, flipper.getCurrentView(), flipper.getDisplayedChild(), flipper.getDisplayedChild());
			}
		});
		flipper.startFlipping();
	}

	@Override
	public void pause() {
		flipper.stopFlipping();
	}

	@Override
	public void resume() {
		flipper.startFlipping();
	}
}
