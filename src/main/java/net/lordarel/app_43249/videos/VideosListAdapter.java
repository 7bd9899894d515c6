/*
 * Draws each row of the videos list in the classic layout. A row has a thumbnail loaded in the
 * background by the bitmap manager, a play or lock badge over it, an optional lock-status line and
 * a comment bubble. It also gets a buy button when a buy URL exists and the video is not locked.
 * Row views are recycled through a ViewHolder kept as the view tag. After a successful load, an
 * 'avatarRetrieved' flag is written into the DataRow, and it decides whether a recycled view is
 * put back into its loading state. Taps on the thumbnail and buttons go to the base class's
 * unlock, play, preview, comment and buy actions.
 */
package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ThreadedImageView;

/********************************************************************************
 *  Renders each videos list item (video): thumbnail, title, 'comment bubble'
 *  button, and a 'buy' button (optional).
 ******************************************************************************** 
 */

class VideosListAdapter extends VideosListAdapterAbstract {

	static final String TAG_CLASSIC = VideosListAdapter.class.getName();
		
	private BitmapDrawable playIcon;
	private Drawable avatarFrame;
	private BitmapDrawable lockIcon;

	/**
	 * Constructor- setup activity, init drawables, create bitmap manager.
	 */
	VideosListAdapter(Activity activity) {
		super(activity);
		initDrawables();
		// Gives this adapter its own bitmap manager, labelled with the class name.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	

	/**
	 * Called when item created: setup title, thumbnail image, comment
	 * count, buy button.
	 * @param position of the item in the list
	 * @param convertView the item view
	 * @return arranged view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DataRow row = items.get(position);
		// The flag is set only by a successful load below, so rows that have never loaded a
		// thumbnail read false here.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		}
		else {
			holder = (ViewHolder)rowView.getTag();
			// Only rows whose thumbnail has not loaded yet hide the recycled image, badge and
			// frame and show progress; rows already loaded keep what is visible.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setChildImageVisible(View.INVISIBLE);
				holder.frame.setVisibility(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}
		// 0: unlocked, 1: locked, 2: unlocked and shown as such
		int state = videosHelper.getLockState(row);
		// The lock message is cleared first. A state other than 0, 1 or 2 then leaves the recycled
		// badge and container as they were.
		ViewBuilder.infoText(holder.lockStatusMsg, "", true);
		switch (state) {
			case 0:
				holder.avatar.setChildImage(playIcon);
				holder.lockStatusContainer.setVisibility(View.GONE);
				break;
			case 1:
				holder.avatar.setChildImage(lockIcon);
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusMsg.setText(activity.getString(R.string.item_locked));
				holder.lockStatusMsg.setPadding(0, 0, 0, 0);
				break;
			case 2:
				holder.avatar.setChildImage(playIcon);
				holder.lockStatusContainer.setVisibility(View.VISIBLE);
				holder.lockStatusIcon.setBackgroundResource(R.drawable.lock_icon);
				holder.lockStatusMsg.setText(activity.getString(R.string.item_unlocked));
				// State 2 indents the message by 5 pixels beside the lock icon; state 1 removes
				// that indent.
				holder.lockStatusMsg.setPadding(5, 0, 0, 0);
				break;
		}
		// Applies whichever badge the switch chose to the avatar view.
		holder.avatar.processChildImage();
		String imgUrl = row.getValue(R.string.K_THUMBNAIL);
		// A second variable is needed because holder is assigned in two branches and the anonymous
		// callback can only capture an effectively final one.
		final ViewHolder finalHolder = holder;
		BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
		// Requests the bitmap at 95 by 63, and FIT_XY stretches it to the image view's bounds.
		params.size = new Point(95, 63);
		params.scaleType = ImageView.ScaleType.FIT_XY;
		// After loading, progress is always hidden. On success the badge and frame are shown and
		// the row is marked as loaded; on failure the default image is shown, and the badge and
		// frame keep their current visibility.
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				finalHolder.avatar.setProgressVisibility(View.INVISIBLE);
				if (params.success){
					finalHolder.avatar.setChildImageVisible(View.VISIBLE);
					finalHolder.frame.setVisibility(View.VISIBLE);
					if (!avatarRetrieved) {
						// Writing into the shared DataRow makes later getView calls for this row
						// skip the loading reset.
						row.addValue("avatarRetrieved", "true");
					}
				}
				else {
					finalHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
				}
			}
		};
		bitmapMgr.loadBitmap(params);
		// A new listener is built on each bind so that it holds this row's position; false means a
		// tap on the thumbnail plays or unlocks rather than previewing.
		holder.avatar.setOnClickListener(new OnAvatarClickListener(position, false));
		int count = row.getInt(R.string.K_TOTAL_COMMENTS);
		// The bubble is always wired up, then hidden below when social features are off.
		ViewBuilder.commentBubble(holder.commentControl, count, new CommentBubbleRunnable(position));
		if (!Debug.SOCIAL_ENABLED) {
			holder.commentControl.setVisibility(View.GONE);
		}
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE));
		String buyUrl = row.getValue(R.string.K_BUY_URL);
		// A locked video (state 1) never shows the buy button; an unlocked one shown with a lock
		// note (state 2) still does if a URL exists.
		if (Utils.isEmpty(buyUrl) || state == 1) {
			holder.buyBtn.setVisibility(View.GONE);
		}
		else {
			ViewBuilder.button(holder.buyBtn, activity.getString(R.string.buy), new BuyVideoRunnable(position));
			holder.buyBtn.setVisibility(View.VISIBLE);
		}
		return ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
	}

	private View makeView(ViewGroup parent, ViewHolder holder) {
		View rowView;
		rowView = mInflater.inflate(R.layout.videos_item_row, parent, false);
		holder.title = (TextView)rowView.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.avatar);
		// Sets the badge to 35 by 35.
		holder.avatar.setChildImageSize(35, 35);
		holder.avatar.init(null, null, Integer.valueOf(99), Integer.valueOf(75));
		holder.frame = (ImageView)rowView.findViewById(R.id.avatar_frame);
		holder.frame.setBackgroundDrawable(avatarFrame);
		// The frame starts hidden and only appears after a thumbnail loads successfully.
		holder.frame.setVisibility(View.INVISIBLE);
		holder.commentControl = (RelativeLayout)rowView.findViewById(R.id.comment_bubble_control);
		holder.buyBtn = (MoroButton)rowView.findViewById(R.id.video_buy_button);
		holder.lockStatusContainer = (RelativeLayout)rowView.findViewById(R.id.lock_status_container);
		holder.lockStatusMsg = (TextView)rowView.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView)rowView.findViewById(R.id.lock_status_image);
		// Stored so that getView can fetch the holder again when this view is recycled.
		rowView.setTag(holder);
		return rowView;
	}
	
	/**
	 * OnClickListener- opens the unlock screen for a locked video, otherwise
	 * starts {@link VideosDetail} (video preview) or plays the video.
	 */
	private class OnAvatarClickListener implements View.OnClickListener {

		private boolean preview;
		private int position;
		
		OnAvatarClickListener(int position, boolean openPreviewScreen) {
			this.position = position;
			this.preview = openPreviewScreen;
		}
		@Override
		public void onClick(View v) {
			// Reads the lock state again at click time, so a video unlocked after its row was
			// drawn plays instead of opening the unlock screen.
			DataRow row = items.get(position);
			int state  = videosHelper.getLockState(row);
			if (state == 1) {
				handleLockedItem(row);
			}
			else {
				if (preview) {
					openPreview(position);
				}
				else {
					playVideo(position);
				}
			}
		}
		
	};
	
	/**
	 * The drawables are loaded once per adapter and shared by every row.
	 */
	private void initDrawables() {
		Resources rez = activity.getResources();
		avatarFrame = rez.getDrawable(R.drawable.frame_overlay_with_gloss2x);
		playIcon = (BitmapDrawable)rez.getDrawable(R.drawable.ab_play_icon_light);
		lockIcon = (BitmapDrawable)rez.getDrawable(R.drawable.lock_icon);
	}
	
	private static class ViewHolder {
		RelativeLayout commentControl;
		TextView title;
		ThreadedImageView avatar;
		ImageView frame;
		MoroButton buyBtn;
		RelativeLayout lockStatusContainer;
		TextView lockStatusMsg;
		ImageView lockStatusIcon;
		
	}
}
