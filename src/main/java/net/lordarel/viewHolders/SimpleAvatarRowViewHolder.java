/*
 * A plain holder of two view references with no behaviour.
 */
package net.lordarel.viewHolders;

import android.widget.TextView;

import net.lordarel.views.ThreadedImageView;

/**
 * The views of a row of an avatar beside a title.
 */
public class SimpleAvatarRowViewHolder {
	public TextView title;
	public ThreadedImageView avatar;
}
