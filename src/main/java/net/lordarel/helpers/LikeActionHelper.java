/*
 * Builds the like control in code: a horizontal layout with the themed like icon and, stacked in
 * one frame, the count text and a hidden small spinner. The views carry fixed ids so the click
 * listener, which receives the tapped layout, can find them to swap the spinner and the count.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.R;

import net.lordarel.config.ThemeManager;
import net.lordarel.useractions.OnLikeClickListener;

/**
 * The like option of the action bar as a view: the like icon and the like count, which a spinner
 * replaces while the like is posted. A tap goes to the OnLikeClickListener of the item, which
 * posts the like (for itemId under controller) and updates the count.
 */
public class LikeActionHelper {

	private Activity activity;
	private OnLikeClickListener listener;

	/**
	 * The listener is the one made for itemId under controller, and carries them itself.
	 */
	public LikeActionHelper(Activity activity, String itemId, String controller, OnLikeClickListener listener) {
		// Only the activity and the listener are kept.
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * A new view holding R.id.count and R.id.count_progress_bar, the views the listener updates.
	 */
	public View getView() {
		int padding = Utils.pix(8);
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(padding, 0, padding, 0);
		view.setContentDescription(activity.getString(R.string.like));

		ImageView icon = new ImageView(activity);
		icon.setImageDrawable(ThemeManager.FACTORY.newActionBarIcon(MenuHelper.getResId("ab_like_icon")));
		view.addView(icon);

		// A FrameLayout, so the count and the spinner sit centred in the same place and one can
		// replace the other by visibility.
		FrameLayout countHolder = new FrameLayout(activity);
		countHolder.setPadding(Utils.pix(4), 0, 0, 0);
		TextView count = new TextView(activity);
		count.setId(R.id.count);
		count.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
		count.setGravity(Gravity.CENTER);
		countHolder.addView(count, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
		progress.setId(R.id.count_progress_bar);
		// Starts hidden, so only the count shows at first.
		progress.setVisibility(View.GONE);
		countHolder.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		view.addView(countHolder);

		// The whole layout is the tap target, not only the icon.
		view.setOnClickListener(listener);
		return view;
	}
}
