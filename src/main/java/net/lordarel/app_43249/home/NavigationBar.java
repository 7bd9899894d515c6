/*
 * Builds the bottom navigation strip for a section inside a LinearLayout supplied by the caller.
 * init hides the container unless ConfigManager exists and isCore reports true. Otherwise it
 * paints a darker themed background, creates a BottomNavigation and initialises it for the section
 * on a worker thread. When that work ends, the worker posts navigBarReady to the Handler, which
 * adds the view to the container on the thread that constructed this NavigationBar.
 */
package net.lordarel.app_43249.home;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.helpers.GraphicsHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.views.BottomNavigation;

public class NavigationBar {

	public static final String TAG = NavigationBar.class.getName();
	
	private Activity activity;
	private BottomNavigation bottomNavigation;
	private LinearLayout navigationContainer;
	private String section;
	
	private Handler handler = new Handler();
	/**
	 * Runs through handler, so the view is attached on the handler's thread and not on the worker
	 * thread that ran bottomNavigation.init.
	 */
	private Runnable navigBarReady = new Runnable() {
		public void run() {
			navigationContainer.addView(bottomNavigation);
		}
	};
	
	public NavigationBar(Activity activity, String section, LinearLayout container) {
		this.section = section;
		this.navigationContainer = container;
		this.activity = activity;
	}

	public void init() {
		ConfigManager confMan = ConfigManager.get();
		if (confMan == null || !confMan.isCore()) {
			navigationContainer.setVisibility(View.GONE);
		} else {
			navigationContainer.setBackgroundDrawable(createBackground());
	        
	        // The view exists before the thread starts, but it joins the layout only after its
	        // init has finished.
	        bottomNavigation = new BottomNavigation(activity);
	        ThreadFactory.newThread(new Runnable() {
	        	public void run() {
	        		bottomNavigation.init(section);
	        		handler.post(navigBarReady);
	        	}
	        }, Strings.build(TAG, "->", "constructor")).start();
		}
	}
	
	private GradientDrawable createBackground() {
		// Shifts the theme's navigation colour by -0.3 through getHsvChange. Both gradient stops
		// are that same colour, so the fill is flat.
		int color = GraphicsHelper.getHsvChange(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR), -0.3f);
		GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, color});
		mDrawable.setShape(GradientDrawable.RECTANGLE);
		// A one-pixel near-black border frames the strip.
		mDrawable.setStroke(1, 0xFF111111);
		return mDrawable;
	}
}
