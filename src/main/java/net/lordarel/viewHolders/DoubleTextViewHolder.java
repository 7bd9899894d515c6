/*
 * A plain holder of two text views with no behaviour.
 */
package net.lordarel.viewHolders;

import android.widget.TextView;

/**
 * The views of a row of a text over a subtext.
 */
public class DoubleTextViewHolder {
	public TextView text;
	public TextView subtext;
}
