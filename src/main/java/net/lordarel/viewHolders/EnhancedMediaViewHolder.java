/*
 * A plain holder of public view references with no behaviour; whoever builds the view assigns the
 * fields.
 */
package net.lordarel.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.views.ThreadedImageView;

/**
 * The views of a large media item (R.layout.media_item_row_threaded, and the video detail
 * screen): the image with its title over it, and a strip of play, like and comment counts.
 */
public class EnhancedMediaViewHolder {
	public ThreadedImageView mediaImage;
	public RelativeLayout titleWrapper;
	public TextView title;
	public TextView subtitle;
	/**
	 * Holds the three icon-and-count pairs below, so the whole strip can be handled as one view.
	 */
	public RelativeLayout statsContainer;
	public ImageView playImage;
	public TextView playCountTxt;
	public ImageView likeImage;
	public TextView likeCountTxt;
	public ImageView commentsImage;
	public TextView commentCountTxt;
}
