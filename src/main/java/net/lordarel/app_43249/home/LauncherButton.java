/*
 * One button in the launcher strip. The constructor reads the launcher sizes from configuration,
 * scales the icon size, button size and margins to the device and to pixels, and prepares an
 * invisible container of button size. init then puts a row's text, icon, background image and
 * overlay into that container and adds the container to this layout. init must come after
 * construction and run once per button.
 */
package net.lordarel.app_43249.home;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

public class LauncherButton extends LinearLayout {

	public static final String TAG = LauncherButton.class.getName();
	private LauncherButtonContainerLayout container;
	private int iconWidth;
	private int iconHeight;
	private DataRow row;

    public LauncherButton(Activity activity) {
        super(activity);
        initialize();
    }

    public void addContainer() {
        addView(container);
	}

	public void init(DataRow data) {
		LinearLayout buttonView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_button, this, false);
		TextView textView = ((TextView) buttonView.findViewById(R.id.text));

		String iconText = data.getValue(R.string.ICON_TEXT).trim();

		// Trimmed text that names a default section is replaced by its localized string; a
		// resource id of -1 or less keeps the text as given.
		int resId = ConfigManager.get().getDefaultSectionTitleResId(iconText);

		if(resId > -1) {
			iconText = App.get().getString(resId);
		}

		if(!Utils.isEmpty(iconText)) {
			// The text and its one-pixel shadow use the same colour from the row.
			int rgba = data.getInt(R.string.TAB_ICON_TEXT_RGBA);
			textView.setTextColor(rgba);
			textView.setShadowLayer(1, 1, 1, rgba);
			textView.setText(iconText);
		} else {
			textView.setVisibility(View.GONE);
		}

		LauncherImageView imageView = (LauncherImageView) buttonView.findViewById(R.id.icon);
		// The icon starts invisible and takes the scaled icon size computed in initialize.
		imageView.setVisibility(View.INVISIBLE);
		imageView.setLayoutParams(new LayoutParams(iconWidth, iconHeight));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		String iconUrl = data.getValue(R.string.TAB_ICON_IMAGE_URL);
		if(!Utils.isEmpty(iconUrl)) {
			imageView.setImageUrl(iconUrl);
		}

		String buttonBackgroundUrl = data.getValue(R.string.TAB_BUTTON_IMAGE_URL);
		if(!Utils.isEmpty(buttonBackgroundUrl)) {
			container.setBackgroundUrl(buttonBackgroundUrl);
		}

		int overlayColor = data.getInt(R.string.TAB_BUTTON_OVERLAY_RGBA);
		// -1 means no overlay layer is added.
		if (overlayColor != -1) {
			container.setOverlay (overlayColor);
		}

		// The inflated view was not attached at inflate time, so it is added to the container
		// here. A second init call would add the same container again, which Android rejects
		// because the container already has a parent.
		container.addView(buttonView);

		addContainer ();
	}

	// this method is for initializing all fields which can be done independently of the data
	private void initialize()
	{
		row = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);

		int iOSIconWidth = row.getInt(R.string.ICON_WIDTH);
		int iOSIconHeight = row.getInt(R.string.ICON_HEIGHT);
		// Each configured size goes through deviceSizeConversion and then pix: once for the icon,
		// once for the button and once for the margins.
		Point scaledIcon = Utils.deviceSizeConversion(new Point(iOSIconWidth, iOSIconHeight));
		iconWidth = Utils.pix(scaledIcon.x);
		iconHeight = Utils.pix(scaledIcon.y);

		int iOSButtonWidth = row.getInt(R.string.BUTTON_WIDTH);
		int iOSButtonHeight = row.getInt(R.string.BUTTON_HEIGHT);
		Point scaledButton = Utils.deviceSizeConversion(new Point(iOSButtonWidth, iOSButtonHeight));
		int newButtonWidth = Utils.pix(scaledButton.x);
		int newButtonHeight = Utils.pix(scaledButton.y);

		Point scaledMargins = Utils.deviceSizeConversion(new Point(row.getInt(R.string.BUTTON_MARGIN_X), row.getInt(R.string.BUTTON_MARGIN_Y)));
		int marginX = Utils.pix(scaledMargins.x);
		int marginY = Utils.pix(scaledMargins.y);

		// Margins become padding on this layout: the Y margin on top and the X margin on the
		// right, with none on the left or bottom.
		setPadding(0, marginY, marginX, 0);

		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(newButtonWidth, newButtonHeight);

		container = new LauncherButtonContainerLayout((Activity) getContext());
		container.setLayoutParams(containerParams);
		container.setGravity(Gravity.CENTER);
		// The container stays invisible here; this class never makes it visible.
		container.setVisibility(INVISIBLE);
	}
}
