/*
 * Builds each comment row from a recycled or newly inflated layout, filling it from the DataRow at
 * that position in items. The avatar and the picture load in the background through bitmapMgr,
 * with a spinner until each arrives and a default image when a load fails. showReplies is fixed at
 * construction and decides two things: whether the reply bubble appears, and whether a row tap
 * reaches the inherited reply handling.
 */
package net.lordarel.app_43249.fanwall;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

/**
 * Rows of a comment list: the poster's avatar and nickname, the text, the attached picture (a tap
 * opens it full size) and when it was posted. On the wall a bubble with the number of replies
 * opens them, as a tap on the row does; the other lists show no bubble.
 */
class CommentsListAdapter extends FanWallListAdapterAbstract {

	/**
	 * True for the wall, where rows lead to their replies; false for lists such as the map tab's.
	 */
	private final boolean showReplies;

	CommentsListAdapter(final Activity activity, final boolean showReplies) {
		super(activity);
		this.showReplies = showReplies;
		// Fills the bitmapMgr field inherited from the base adapter, labelled with this class's
		// simple name.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// A recycled row already carries its holder as its tag, so the findViewById lookups run
		// once per inflated row.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.comment_bubble_row, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
			// The avatar is fixed at the medium avatar size in both directions.
			holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
			holder.nickname = (TextView) rowView.findViewById(R.id.nickname);
			holder.body = (TextView) rowView.findViewById(R.id.body);
			holder.thumbnail = (ThreadedImageView) rowView.findViewById(R.id.thumbnail);
			holder.created = (TextView) rowView.findViewById(R.id.created);
			holder.replies = (RelativeLayout) rowView.findViewById(R.id.comment_control);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		DataRow comment = items.get(position);
		ViewBuilder.titleText(holder.nickname, comment.getValue(R.string.K_NICKNAME));
		ViewBuilder.bodyText(holder.body, comment.getValue(R.string.K_BODY));
		ViewBuilder.infoText(holder.created, comment.getValue(R.string.K_CREATED), true);
		loadImage(holder.avatar, comment.getValue(R.string.K_PROFILE_IMAGE));
		String thumbnail = comment.getValue(R.string.K_THUMBNAIL);
		// Rows are recycled, so both branches set visibility: a row reused from a comment with a
		// picture must hide it again. The click listener is bound to this position on every bind
		// for the same reason.
		if (Utils.isEmpty(thumbnail)) {
			holder.thumbnail.setVisibility(View.GONE);
		} else {
			holder.thumbnail.setVisibility(View.VISIBLE);
			loadImage(holder.thumbnail, thumbnail);
			holder.thumbnail.setOnClickListener(new OnThumbnailClickListener(position));
		}
		if (showReplies) {
			// The bubble gets this comment's reply count and a runnable for this position.
			ViewBuilder.commentBubble(holder.replies, comment.getInt(R.string.K_TOTAL_COMMENTS), new CommentBubbleRunnable(position));
		} else {
			holder.replies.setVisibility(View.GONE);
		}
		// listViewRow gets the position and whether the list has a background, so it can style the
		// row by both.
		return ViewBuilder.listViewRow(rowView, position, listHasBackground);
	}

	/**
	 * Only the wall's rows open their replies.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (showReplies) {
			super.onItemClick(parent, view, position, id);
		}
	}

	private void loadImage(final ThreadedImageView view, final String url) {
		// The image stays hidden and the progress shows until bitmapMgr calls imageFinished. Both
		// the avatar and the picture are requested at the medium avatar size and cropped to fill.
		view.setImageVisible(View.INVISIBLE);
		view.setProgressVisibility(View.VISIBLE);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(url, view.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				view.setProgressVisibility(View.INVISIBLE);
				// params.success is read inside the callback, after the load has finished, so a
				// failed load shows the default image instead of a blank.
				if (!params.success) {
					view.getImageView().setImageResource(R.drawable.default_image);
				}
			}
		};
		bitmapMgr.loadBitmap(params);
	}

	private static class ViewHolder {
		ThreadedImageView avatar, thumbnail;
		TextView nickname, body, created;
		RelativeLayout replies;
	}
}
