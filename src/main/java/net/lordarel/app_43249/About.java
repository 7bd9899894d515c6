/*
 * Shows the about screen: the app image, the app name, the installed version name and a powered-by
 * line. The image view is set up at half the image's size in pixels, while the image URL asks for
 * the full size. The powered-by line becomes tappable only when the configuration holds a roadie
 * link.
 */
package net.lordarel.app_43249;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.ThreadedImageView;

/**
 * The about screen: the app's image (IMG_WIDTH by IMG_HEIGHT, which the offline download fetches
 * ahead), its name and version, and the maker's line, which opens the roadie link.
 */
public class About extends AbstractActivityII {
	public static final String TAG = About.class.getName();

	public static final int IMG_WIDTH = 300;
	public static final int IMG_HEIGHT = 300;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		ThreadedImageView appImage = (ThreadedImageView) findViewById(R.id.app_image);
		// The view gets Utils.pix(150) by Utils.pix(150), which is half of the 300 by 300 that the
		// URL below requests.
		appImage.init(null, null, Utils.pix(IMG_WIDTH / 2), Utils.pix(IMG_HEIGHT / 2));
		appImage.setImageUrl(confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT));

		ViewBuilder.titleText((TextView) findViewById(R.id.app_name), confMan.getAppName());
		ViewBuilder.subTitleText((TextView) findViewById(R.id.version), getString(R.string.about_version, getVersionName()));

		TextView poweredBy = (TextView) findViewById(R.id.powered_by_text);
		ViewBuilder.infoText(poweredBy, getString(R.string.app_powered_by), true);
		final String roadieLink = confMan.getValue(R.string.K_ROADIE_LINK);
		// With no link, no listener is attached, so tapping the line does nothing.
		if (!Utils.isEmpty(roadieLink)) {
			poweredBy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "About" label and the powered-by text go with the link to
					// LaunchActionHelper.
					new LaunchActionHelper(About.this, roadieLink, "About", getString(R.string.app_powered_by)).run();
				}
			});
		}
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version line shows an empty name instead of
			// breaking the screen.
			return "";
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
}
