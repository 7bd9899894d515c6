/*
 * Draws each row of the videos list in the enhanced layout. A row has a wide image loaded in the
 * background, a title bar, an optional lock-status subtitle, and play, like and comment counts
 * over a stats background. Views are recycled through an EnhancedMediaViewHolder kept as the view
 * tag. As in the classic adapter, an 'avatarRetrieved' flag written into the DataRow after a
 * successful load stops a recycled view from being reset to its loading state. This adapter
 * attaches no click listeners of its own, so row taps go through the base class's onItemClick.
 */
package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.GraphicsHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.EnhancedMediaViewHolder;
import net.lordarel.views.ThreadedImageView;

/********************************************************************************
 *  Renders each videos list item (video): full-size image, title, lock status,
 *  and play, like and comment counts.
 ******************************************************************************** 
 */

public class VideosListAdapterEnhanced extends VideosListAdapterAbstract {

	public static final String TAG_ENHANCED = VideosListAdapterEnhanced.class.getName();
	
	private BitmapDrawable playIcon;
	private BitmapDrawable likeIcon;
	private BitmapDrawable commentsIcon;
	private BitmapDrawable statsBg;
	private Drawable mediaTitleBg;
	
	/**
	 * Constructor- setup activity, init drawables.
	 */
	public VideosListAdapterEnhanced(Activity activity) {
		super(activity);
		// Unlike the classic adapter, this one creates no bitmap manager in its constructor.
		initDrawables();
	}

	/**
	 * Called when item created: setup title, image, lock status, play,
	 * like and comment counts.
	 * @param position of the item in the list
	 * @param convertView the item view
	 * @return arranged view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DataRow row = items.get(position);
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		EnhancedMediaViewHolder vh;
		View rowView = convertView;
		if (rowView == null) {
			vh = new EnhancedMediaViewHolder();
			rowView = makeView(parent, vh);
		}
		else {
			vh = (EnhancedMediaViewHolder)rowView.getTag();
			// The recycled badge is always hidden here, whatever the row's load flag.
			vh.mediaImage.setChildImageVisible(View.INVISIBLE);
			// Only rows whose image has never loaded hide the old image and show progress again.
			if (!avatarRetrieved) {
				vh.mediaImage.setImageVisible(View.INVISIBLE);
				vh.mediaImage.setProgressVisibility(View.VISIBLE);
			}
		}
		// Lock state is applied before the image load starts, so the badge and subtitle are set
		// even if the load fails.
		checkForLocked(row, vh);
		String val = row.getValue(R.string.K_FULLSIZE);
		BitmapManager.Parameters params = new BitmapManager.Parameters(val, vh.mediaImage.getImageView());
		// No target size is given here, unlike the classic row; CENTER_CROP fills the image view
		// and crops the overflow.
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		final EnhancedMediaViewHolder holder = vh;
		// Hides progress whatever the outcome; marks the row on success, or shows the default
		// image on failure.
		params.imageFinished = new Runnable() {
			
			@Override
			public void run() {
				holder.mediaImage.setProgressVisibility(View.INVISIBLE);
				if (params.success){
					if (!avatarRetrieved) {
						row.addValue("avatarRetrieved", "true");
					}
				}
				else {
					holder.mediaImage.getImageView().setImageResource(R.drawable.default_image);
				}
			}
		};
		bitmapMgr.loadBitmap(params);
		vh.title.setText(row.getValue(R.string.K_TITLE));
		// The right padding of 35 matches the subtitle's padding so the two lines align.
		vh.title.setPadding(10, 0, 35, 0);
		// The counts are raw row strings passed to Strings.formatCount for display.
		vh.playCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_PLAYS)));
		vh.likeCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_LIKES)));
		vh.commentCountTxt.setText(Strings.formatCount(row.getValue(R.string.K_TOTAL_COMMENTS)));
		// Uses the three-argument overload, so listHasBackground is not passed for these rows.
		return ViewBuilder.listViewRow(rowView, position, false);
	}
	
	private void checkForLocked(DataRow row, EnhancedMediaViewHolder vh) {
		// 1: locked, 2: unlocked and shown as such
		int state = videosHelper.getLockState(row);
		// States 1 and 2 both show the subtitle; the else branch covers state 0 and any other
		// value, clearing the badge and hiding the subtitle.
		if (state == 1 || state == 2) {
			vh.subtitle.setTextSize(10);
			vh.subtitle.setPadding(10, 0, 35, 0);
			vh.subtitle.setVisibility(View.VISIBLE);
			if (state == 1) {
				vh.mediaImage.setChildImage(R.drawable.lock_icon);
				vh.mediaImage.processChildImage();
				vh.subtitle.setText(activity.getString(R.string.item_locked));
				// Red marks a locked video; white is used for the unlocked-but-noted case.
				vh.subtitle.setTextColor(Color.RED);
			}
			else {
				vh.subtitle.setText(activity.getString(R.string.item_unlocked));
				vh.subtitle.setTextColor(Color.WHITE);
			}
		}
		else {
			vh.mediaImage.setChildImage(-1);
			vh.mediaImage.processChildImage();
			vh.subtitle.setVisibility(View.GONE);
		}
	}
	
	private View makeView(ViewGroup parent, EnhancedMediaViewHolder vh) {
		View rowView;
		rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		vh.title = (TextView)rowView.findViewById(R.id.title);
		vh.subtitle = (TextView)rowView.findViewById(R.id.subtitle);
		vh.titleWrapper = (RelativeLayout)rowView.findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(mediaTitleBg);
		vh.mediaImage = (ThreadedImageView)rowView.findViewById(R.id.media_image);
		// The image fills the row's width, with its height given through Utils.pix(150).
		vh.mediaImage.initFillHorizontal(null, null, Utils.pix(150));
		vh.statsContainer = (RelativeLayout)rowView.findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(statsBg);
		vh.playImage = (ImageView)rowView.findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(playIcon);
		vh.playCountTxt = (TextView)rowView.findViewById(R.id.play_count_text);
		vh.likeImage = (ImageView)rowView.findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(likeIcon);
		vh.likeCountTxt = (TextView)rowView.findViewById(R.id.like_count_text);
		vh.commentsImage = (ImageView)rowView.findViewById(R.id.comments_image);
		vh.commentsImage.setImageDrawable(commentsIcon);
		vh.commentCountTxt = (TextView)rowView.findViewById(R.id.comments_count_text);
		rowView.setTag(vh);
		// With social features off, the comment icon and count are hidden once when the view is
		// created, though getView still fills in the count text.
		if (!Debug.SOCIAL_ENABLED) {
			vh.commentsImage.setVisibility(View.GONE);
			vh.commentCountTxt.setVisibility(View.GONE);
		}
		return rowView;
	}
	
	private void initDrawables() {
		Resources rez = activity.getResources();
		// Each icon is tinted gray once here, and the result is shared by every row of this
		// adapter.
		playIcon = GraphicsHelper.tintDrawableResource(R.drawable.ab_play_icon_light, Color.GRAY);
		likeIcon = GraphicsHelper.tintDrawableResource(R.drawable.ab_like_icon_light, Color.GRAY);
		commentsIcon = GraphicsHelper.tintDrawableResource(R.drawable.ab_comment_icon_light, Color.GRAY);
		statsBg = (BitmapDrawable)rez.getDrawable(R.drawable.stats_background);
		// The theme factory supplies one title background, and it is reused by every row's title
		// wrapper.
		mediaTitleBg = ThemeManager.FACTORY.newMediaTitleBackground();
	}
	
}
