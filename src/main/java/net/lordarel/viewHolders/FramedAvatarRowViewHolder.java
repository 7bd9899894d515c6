/*
 * Adds only the frame view to the avatar-and-title fields it inherits.
 */
package net.lordarel.viewHolders;

import android.widget.ImageView;

/**
 * The views of a row of an avatar beside a title, with a frame drawn over the avatar
 * (R.layout.framed_avatar_row).
 */
public class FramedAvatarRowViewHolder extends SimpleAvatarRowViewHolder {
	public ImageView frame;
}
