/*
 * Loads the button's background image through the Home activity's navigation bitmap manager, then
 * checks the result. Each finished load schedules verifyImage 250 ms later; if the background is
 * still null, it calls setBackgroundUrl again until the attempt cap is used up. setOverlay adds a
 * full-size coloured layer as a child.
 */
package net.lordarel.app_43249.home;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Strings;

public class LauncherButtonContainerLayout extends RelativeLayout {
	
	private final static int MAX_ATTEMPTS = 5;
	public static final String TAG = LauncherButtonContainerLayout.class.getName();
	
	private String url;
	private Handler handler = new Handler();
	/**
	 * Shared by every setBackgroundUrl call and never reset, so the cap covers the whole life of
	 * the container, not each URL.
	 */
	private int attempts = 1;
	
	public LauncherButtonContainerLayout(Activity activity) {
		super(activity);
	}
	
	public void setBackgroundUrl(String url) {
		
		this.url = url;
		BitmapManager.Parameters params = new BitmapManager.Parameters(url, this);
		params.strongReference = true;
		params.setImageEagerly = true;
		params.fadeImageIn = false;
		
		params.imageFinished = new Runnable() {
			public void run() {
				handler.postDelayed(verifyImage, 250);
			}
		};
		
		// The context must be a Home activity, or this cast throws ClassCastException.
		Home home = (Home) getContext();
		home.getNavigationBitmapMgr().loadBitmap(params);
	}
	
	public void setOverlay(int color) {
		LinearLayout overlay = new LinearLayout (App.get());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		overlay.setLayoutParams(params);
		overlay.setBackgroundColor(color);
		addView (overlay);
	}
	
	private Runnable verifyImage = new Runnable() {

		public void run() {
			if(getBackground() == null){
				// Checked before incrementing: attempts 1 to 5 each trigger a reload and the sixth
				// check stops, so there are at most five retries after the first load.
				if(attempts++ <= MAX_ATTEMPTS) {
					Log.i(TAG, Strings.build(new String[]{"Retrying home button background; url:", url}));
					setBackgroundUrl(url);
				}
			} else if(attempts > 1) {
				Log.i(TAG, "Nav button background NOT NULL on attempt #" + String.valueOf(attempts));
			}
		}
	};
}
