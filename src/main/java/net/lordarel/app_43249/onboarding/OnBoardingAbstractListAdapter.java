/*
 * Package-private base for the onboarding list adapters. Subclasses call createMediaBox to build a
 * row view. Each call builds new views: an outer row with padding, and inside it a themed media
 * box holding an optional icon and a label that fills the remaining width. Whether the service is
 * connected decides the icon variant and the text style.
 */
package net.lordarel.app_43249.onboarding;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;

/**
 * Base of the onboarding lists: their rows are media boxes, each with a service's icon and name.
 */
abstract class OnBoardingAbstractListAdapter extends AbstractListAdapter {

	OnBoardingAbstractListAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * A row in a media box: the icon and the label. A row not yet connected shows the icon's
	 * "_disabled" variant when there is one (e.g. facebook_disabled for facebook) and its label in
	 * the alternative text colour.
	 *
	 * @param iconResId the drawable, 0 for none
	 * @param labelResId the label's string, 0 for none
	 * @param clickable whether the box shows a pressed state
	 * @param connected whether the row's service is connected
	 */
	View createMediaBox(int position, ViewGroup parent, int iconResId, int labelResId, boolean clickable, boolean connected) {
		// One padding value serves the box, the gap right of the icon and, halved with integer
		// division, the row's top and bottom: a pad of 15 gives 7.
		int pad = Utils.pix(10);

		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER_VERTICAL);
		box.setPadding(pad, pad, pad, pad);
		box.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox(clickable));

		if (iconResId != 0) {
			if (!connected) {
				// Looks up a drawable named after the icon's entry name plus "_disabled" in the
				// app's own package. getIdentifier returns 0 when there is none, and the original
				// icon is kept.
				int disabled = activity.getResources().getIdentifier(
						activity.getResources().getResourceEntryName(iconResId) + "_disabled", "drawable",
						activity.getPackageName());
				if (disabled != 0)
					iconResId = disabled;
			}
			ImageView icon = new ImageView(activity);
			icon.setImageResource(iconResId);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The icon is always a square of Utils.pix(32).
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.pix(32), Utils.pix(32));
			lp.rightMargin = pad;
			box.addView(icon, lp);
		}

		// The label is added even when labelResId is 0, as an empty view that still takes the
		// width beside the icon.
		TextView label = new TextView(activity);
		if (labelResId != 0) {
			if (connected)
				ViewBuilder.titleText(label, activity.getString(labelResId));
			else
				ViewBuilder.infoText(label, activity.getString(labelResId), true);
		}
		// Width 0 with weight 1 gives the label all the width the icon leaves.
		box.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		// The box stands apart from its neighbours on the list's background.
		LinearLayout row = new LinearLayout(activity);
		row.setPadding(pad, pad / 2, pad, pad / 2);
		row.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// AbsListView.LayoutParams, because the row is returned to a list view, which requires
		// that type.
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
