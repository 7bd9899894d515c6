package net.lordarel.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A smaller tab indicator for tabs inside a tabbed screen. It selects like a TabView.
 */
public class SubTabView extends TabView {

	public SubTabView(Context context) {
		this(context, null);
	}

	public SubTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(13, 36);
	}
}
