/*
 * A plain holder of one text view with no behaviour.
 */
package net.lordarel.viewHolders;

import android.widget.TextView;

/**
 * The view of a row of one text (R.layout.simple_text_row).
 */
public class SingleTextViewHolder {
	public TextView text;
}
