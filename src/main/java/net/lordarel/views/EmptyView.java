/*
 * Builds its children in code rather than from a layout: a vertical, centred stack of an optional
 * icon, a bold white title and a grey body. The setters only store values, and nothing shows until
 * init() rebuilds the children from them, so a setter called after init takes effect only at the
 * next init.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a screen shows when it has nothing to list: an icon, a title and a line of explanation,
 * centred. Set them, then call init.
 */
public class EmptyView extends LinearLayout {

	private String title;
	private String body;
	/**
	 * -1 means no icon, and it is also the default, so without setIcon the icon is left out.
	 */
	private int iconResId = -1;

	public EmptyView(Context context) {
		super(context);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIcon(int resId) {
		this.iconResId = resId;
	}

	public void init() {
		// Clearing first lets init run again after the setters change without stacking duplicate
		// views.
		removeAllViews();
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		float density = getResources().getDisplayMetrics().density;
		// 24dp in pixels: at density 2 that is 48 px on every side.
		int pad = (int) (24 * density);
		setPadding(pad, pad, pad, pad);

		if (iconResId != -1) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(iconResId);
			addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(0xffffffff);
		titleView.setGravity(Gravity.CENTER);
		// Half the padding above the title and a quarter below: at density 2, 24 px and 12 px.
		titleView.setPadding(0, pad / 2, 0, pad / 4);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView bodyView = new TextView(getContext());
		bodyView.setText(body);
		bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		bodyView.setTextColor(0xffcccccc);
		bodyView.setGravity(Gravity.CENTER);
		addView(bodyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
