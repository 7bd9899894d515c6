/*
 * init clears the section and rebuilds it on each call: a header text and a MoroButton with the
 * share icon, full width and 45dp tall with 10dp margins. The click listener captures the
 * Runnable, so every tap runs the one given to the latest init.
 */
package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import net.lordarel.app_43249.R;

/**
 * A "Share App" header over a Share button; the button runs what init is given.
 */
public class ShareSection extends LinearLayout {

	public ShareSection(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ShareSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * @param share run on each tap of the button
	 */
	public void init(final Runnable share) {
		// Clearing first means a second call to init replaces the content instead of stacking
		// another header and button.
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		addView(new HeaderTextView(getContext(), getContext().getString(R.string.share_app)),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		MoroButton button = new MoroButton(getContext());
		button.setText(R.string.share);
		// The icon goes to the left of the text; the zeros leave the other three sides empty.
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ab_share_icon_light, 0, 0, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share.run();
			}
		});
		int margin = (int) (10 * density);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (45 * density));
		lp.setMargins(margin, margin, margin, margin);
		addView(button, lp);
	}
}
