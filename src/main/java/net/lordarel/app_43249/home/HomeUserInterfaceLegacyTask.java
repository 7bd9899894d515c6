/*
 * Builds the legacy home screen. It locks portrait, inflates the home layout, and styles the
 * window, header and action icons, then starts the gallery task and the navigation bar. Header
 * images load on their own max-priority threads and are applied back on the main looper through
 * handler, so execute returns before they arrive. If no logo URL is configured, or the logo bitmap
 * comes back null, the app name is shown as a centered title instead.
 */
package net.lordarel.app_43249.home;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.useractions.OnCheckinClickListener;
import net.lordarel.useractions.OnQRClickListener;
import net.lordarel.useractions.OnRecentActivityClickListener;

class HomeUserInterfaceLegacyTask extends HomeTaskAbstract {
	
	static final String TAG = HomeUserInterfaceLegacyTask.class.getName();
	
	private RelativeLayout windowContainer;
	private ImageView headerLogo;
	private String logoUrl;
	
	HomeUserInterfaceLegacyTask(AbstractActivityII activity) {
		super(activity);
	}
	
	@Override
	public void execute() {
		
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.setContentView(R.layout.home);
		
		windowContainer = (RelativeLayout) activity.findViewById(R.id.window_container);
		
		boolean coverflow = confMan.getValue(R.string.K_HOME_VIEW_STYLE)
				.equalsIgnoreCase("coverflow");
		
		// Cover flow draws on a black window. Other styles get the themed window background and,
		// below, the activity's background image.
		if(coverflow) {
			windowContainer.setBackgroundColor(Color.BLACK);
		} else {
			ViewBuilder.windowBackground(windowContainer);
		}
		
		createHomeHeader();
		initActionControls();
		
		if(!confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default")
				.equalsIgnoreCase("coverflow")) {
			activity.initBackground();
		}
		
		new HomeGalleryTask(activity).execute();
		
		NavigationBar navigationBar = new NavigationBar(
				activity,
				"Home",
				(LinearLayout) activity.findViewById(R.id.navigation_container));
		navigationBar.init();
	}
	
	/**
	 * Runs on the main looper after the loader thread finishes. It calls getImage again and either
	 * shows the logo or falls back to the title.
	 */
	private Runnable headerLogoReady = new Runnable() {
		
		@Override
		public void run() {
			
			Bitmap bm = ImageAccess.get().getImage(logoUrl);
			if(bm != null) {
				headerLogo.setImageBitmap(bm);
				headerLogo.setVisibility(View.VISIBLE);
			} else {
				createTitle();
			}
		}
	};
	
	private void createHomeHeader() {
		
		setHeaderBarBackground();

		logoUrl = ThemeManager.get().getHeaderLogoUrl();
		
		if(!Utils.isEmpty(logoUrl)) {
		
			headerLogo = (ImageView) activity.findViewById(R.id.header_logo);
			headerLogo.setScaleType(ScaleType.CENTER_INSIDE);
			
			// The thread only loads the image; the view is touched in headerLogoReady, on the main
			// looper.
			Thread thread = ThreadFactory.newThread(new Runnable() {
				
				@Override
				public void run() {
					
					ImageAccess.get().getImage(logoUrl);
					
		    		handler.post(headerLogoReady);
				}
			}, Strings.build(TAG, "->createHomeHeader() retrieve header bar image"));
			
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
			
		} else {
			createTitle();
		}
	}
	
	private void initActionControls() {
		
		String type = confMan.getValue(R.string.K_HOME_ACTION_TYPE);
		boolean socialIcon = false;
		
		ImageView leftIcon = (ImageView) activity.findViewById(R.id.left_icon);
		leftIcon.setImageDrawable(ThemeManager.FACTORY.newActionBarIcon(R.drawable.ab_activity_icon_light));
		leftIcon.setOnClickListener(new OnRecentActivityClickListener(activity));
		
		// 0 means no right action. Each branch below sets a drawable only when its action applies.
		int drawable = 0;
		
		ImageView rightIcon = (ImageView) activity.findViewById(R.id.right_icon);
		
		if(type.equals("qr")) {
			
			drawable = R.drawable.ab_qr_icon_light;
			rightIcon.setOnClickListener(new OnQRClickListener(activity));
			
		} else if(type.equals("checkin")) {
			
			// Check-in shows only when check-in services are configured; otherwise the right side
			// stays empty.
			if(!Utils.isEmpty(confMan.getCheckinServices())) {
				
				drawable = R.drawable.ab_checkin_icon_light;
				socialIcon = true;
				rightIcon.setOnClickListener(new OnCheckinClickListener(activity));
			}
		}
		
		if(drawable != 0) {
			
			rightIcon.setImageDrawable(ThemeManager.FACTORY.newActionBarIcon(drawable));
			rightIcon.setVisibility(View.VISIBLE);
			
			// A check-in icon is hidden when Debug.SOCIAL_ENABLED is false, but its divider stays
			// visible, unlike in the no-action case.
			if(!Debug.SOCIAL_ENABLED && socialIcon) {
				rightIcon.setVisibility(View.GONE);
			}
			
		} else {
			
			// No action: the divider beside the right icon is hidden as well.
			ImageView rightDivider = (ImageView) activity.findViewById(R.id.right_divider);
			rightDivider.setVisibility(View.GONE);
		}
	}
	
	private void setHeaderBarBackground() {
		
		final RelativeLayout view = (RelativeLayout) activity.findViewById(R.id.header_bar_wrapper);
		
		// Example: with a header URL, the bar shows the loaded bitmap, or the navigation bar color
		// if the load returns null. With no URL, it gets that color at once.
		final String headerUrl = ThemeManager.get().getHeaderImageUrl();
		if(!Utils.isEmpty(headerUrl)) { 
		
			Thread thread = ThreadFactory.newThread(new Runnable() {
				
				@Override
				public void run() {
					
					final Bitmap bitmap = ImageAccess.get().getImage(headerUrl);
					// Views are updated only on the main looper.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(bitmap != null) {
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								view.setBackgroundDrawable(bd);
							} else {
								view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
							}
						}
					});
				}
			}, Strings.build(Strings.build(TAG, "->")));
			
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
			
		} else {
			view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		}
	}
	
	/**
	 * Fallback header when there is no logo, reached from createHomeHeader or from
	 * headerLogoReady.
	 */
	private void createTitle() {
		
		TextView headerTitle = (TextView) activity.findViewById(R.id.header_title);
		ViewBuilder.titleText(headerTitle, confMan.getAppName());
		headerTitle.setGravity(Gravity.CENTER);
		headerTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
		headerTitle.setVisibility(View.VISIBLE);
	}
}
