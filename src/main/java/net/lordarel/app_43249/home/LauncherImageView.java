/*
 * Loads its image through Home's shared navigation BitmapManager and reveals itself only from the
 * load callback, and only when the load reports success. A failed load leaves the visibility
 * unchanged.
 */
package net.lordarel.app_43249.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import net.lordarel.dataaccess.BitmapManager;

/**
 * The icon of a launcher tile. It stays hidden until its image has loaded, through Home's
 * navigation BitmapManager, and then fades in.
 */
public class LauncherImageView extends ImageView {

	public static final String TAG = LauncherImageView.class.getName();

	public LauncherImageView(Context context) {
		super(context);
	}

	public LauncherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The context must be Home, whose navigation BitmapManager loads the tiles' images.
	 */
	public void setImageUrl(String url) {
		final BitmapManager.Parameters params = new BitmapManager.Parameters(url, this);
		params.strongReference = true;
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				// success is read from the same params object that was passed to the manager,
				// which is why params is final and shared with the callback.
				if (params.success) {
					setVisibility(View.VISIBLE);
				}
			}
		};
		((Home) getContext()).getNavigationBitmapMgr().loadBitmap(params);
	}
}
