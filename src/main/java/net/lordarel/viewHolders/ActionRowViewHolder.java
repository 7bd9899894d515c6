/*
 * A plain holder of public view references with no behaviour of its own.
 */
package net.lordarel.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of an action row (R.layout.action_row): an icon and a line of text in a wrapper.
 * The adapter that inflates the row fills it and sets it as the row's tag.
 */
public class ActionRowViewHolder {
	public TextView actionText;
	public ImageView actionIcon;
	public RelativeLayout contentWrapper;
	/** Whether the list is drawn over a background image. */
	public boolean parentHasBackground;
}
