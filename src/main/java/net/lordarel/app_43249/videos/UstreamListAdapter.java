/*
 * Builds the child rows of the Ustream list. Each row shows a title, a thumbnail loaded
 * asynchronously through bitmapMgr with a play icon over it, and a comment bubble that opens the
 * comments screen for that row. Rows come from the inherited items map, keyed by group name and
 * indexed by child position. Views are recycled through a ViewHolder stored as the row's tag. A
 * per-row avatarRetrieved flag records whether the thumbnail has loaded, so recycled rows show the
 * loading state only for rows still pending.
 */
package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.fanwall.Comments;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractExpandableListAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

/**
 * Adapter used by Ustream (expandable list activity)
 */
class UstreamListAdapter 
	extends AbstractExpandableListAdapter
{

	static final String TAG = UstreamListAdapter.class.getName();
	
	
	/**
	 * Holds the cached child views of one row. makeView stores it as the row view's tag, and
	 * getChildView reads it back when a view is recycled.
	 */
	private static class ViewHolder{
		RelativeLayout commentControl;
		TextView title;
		ThreadedImageView avatar;
	}
	
	
	UstreamListAdapter(Activity activity) {
		super(activity);
		minInGroup = 2;
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	
	
	/**
	 * Used to handle click events of the comment bubble button
	 */
	private class CommentBubbleRunnable implements Runnable {
		
		/**
		 * Positions are captured when the row is bound, and the row itself is looked up again only
		 * when the bubble is clicked.
		 */
		private int groupPosition;
		private int childPosition;
		
		CommentBubbleRunnable(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
		
		public void run() {
			openPreview();
		}
		
		void openPreview() {
			// Starts Comments with comment type ustream and the row's guid as extras.
			DataRow row = items.get(getGroup(groupPosition)).get(childPosition);
			Intent intent = new Intent(App.get(), Comments.class);
			intent.putExtra(
				IntentExtras.get("comment_type"),
				"ustream"
			);
			intent.putExtra(
				IntentExtras.get("guid"),
				row.getValue(R.string.K_GUID)
			);
			activity.startActivity(intent);
		}
		
	}
	
	
	@Override
	public View getChildView(
		final int groupPosition,
		final int childPosition,
		boolean isLastChild,
		View convertView,
		ViewGroup parent
	) {			
		final DataRow row = items.get(getGroup(groupPosition)).get(childPosition);
		// imageFinished stores this flag on the row as the string true; a row without it counts as
		// not yet loaded.
		final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		
		View rowView = convertView;
		ViewHolder holder;
		
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
			// A recycled view may still show the previous row's image. For a row still loading,
			// this hides the image and play icon and shows the progress indicator.
			if (!avatarRetrieved) {
				holder.avatar.setImageVisible(View.INVISIBLE);
				holder.avatar.setChildImageVisible(View.INVISIBLE);
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}
		
		// load avatar - async
		String thumbnail = row.getValue(R.string.K_THUMBNAIL);
		final BitmapManager.Parameters params = new BitmapManager.Parameters(
			thumbnail,
			holder.avatar.getImageView()
		);
		// holder is assigned in two branches, so it is not effectively final; this final copy lets
		// the callback capture it.
		final ViewHolder capturedHolder = holder;
		// The thumbnail is requested at 95x75 and cropped to fill.
		params.size = new Point(95, 75);
		params.scaleType = ImageView.ScaleType.CENTER_CROP;
		params.imageFinished = new Runnable() {
			public void run() {
				capturedHolder.avatar.setProgressVisibility(View.INVISIBLE);
				// On success the play icon appears and the row is marked, so later binds skip the
				// loading state. On failure the default image is shown instead.
				if (params.success) {
					capturedHolder.avatar.setChildImageVisible(View.VISIBLE);
					if (!avatarRetrieved) {
						row.addValue("avatarRetrieved", "true");
					}
				} else {
					capturedHolder.avatar.getImageView().setImageResource(
						R.drawable.default_image
					);
				}
			}
		};
		
		bitmapMgr.loadBitmap(params);
		
		int count = row.getInt(R.string.K_TOTAL_COMMENTS);
		ViewBuilder.commentBubble(
			holder.commentControl, 
			count,
			new CommentBubbleRunnable(groupPosition, childPosition)
		);
		
		// The bubble is always built, then hidden when social features are off.
		if (!Debug.SOCIAL_ENABLED) {
			holder.commentControl.setVisibility(View.GONE);
		}
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE));

		return ViewBuilder.listViewRow(
			rowView,
			childPosition,
			listHasBackground,
			null
		);
	}
	
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View rowView;
		// Inflating with parent and false takes layout params from the parent without attaching
		// the view to it.
		rowView = mInflater.inflate(R.layout.ustream_item_row, parent, false);
		
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.commentControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.comment_avatar);
		holder.avatar.setChildImageSize(35, 35);
		holder.avatar.init(
			null, 
			null,
			99,
			75
		);
		holder.avatar.setPadding(1, 0, 0, 0);
		holder.avatar.setChildImage(R.drawable.ab_play_icon_light);
		holder.avatar.processChildImage();
		// The play icon stays hidden until the thumbnail has loaded.
		holder.avatar.setChildImageVisible(View.INVISIBLE);
		
		rowView.setTag(holder);
		return rowView;
		
	}

}
