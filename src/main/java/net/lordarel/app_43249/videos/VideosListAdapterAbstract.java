/*
 * Holds the behaviour shared by both video list adapters. It keeps the hosting Videos activity, a
 * VideosHelper for lock checks and playback, and an optional group id set by the list fragment.
 * Row taps and the subclasses' click handlers all end up here. A locked video opens ContentUnlock
 * with the row's details. Otherwise the video plays when a group id is set, or opens the
 * VideosDetail preview when it is not. The nested runnables store a position and fetch the row
 * only when they run.
 */
package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import net.lordarel.app_43249.ContentUnlock;
import net.lordarel.app_43249.R;
import net.lordarel.app_43249.fanwall.Comments;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

abstract class VideosListAdapterAbstract extends AbstractListAdapter {

	static final String TAG = VideosListAdapterAbstract.class.getName();
	
	protected VideosHelper videosHelper;
	private Videos videos;
	private String groupId;
	
	VideosListAdapterAbstract(Activity activity) {
		super(activity);
		// The cast requires the adapter to be built with a Videos activity.
		videos = (Videos)activity;
		videosHelper = new VideosHelper(activity);
	}

	public void refreshView() {
		// The helper is refreshed before notifying, so the redrawn rows read updated lock states.
		videosHelper.refreshContentManager();
		notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = items.get(position);
		if (videosHelper.isLocked(row)) {
			handleLockedItem(row);
		}
		else {
			// Grouped lists play directly; ungrouped lists show the preview screen first.
			if (groupId != null) {
				playVideo(position);
			}
			else {
				openPreview(position);
			}
		}
	}
	
	void handleLockedItem(DataRow row) {
		String lockType = row.getValue(R.string.K_UNLOCK_METHOD);
		// A missing or empty unlock method falls back to "qr".
		if (Utils.isEmpty(lockType)) {
			lockType = "qr";
		}
		Intent intent = new Intent(videos, ContentUnlock.class);
		populateIntent(intent, row, lockType);
		// The full row is sent along with the separate fields copied by populateIntent.
		intent.putExtra(IntentExtras.get("dataRow"), row);
		// The result is delivered to the Videos activity, not to this adapter or the list
		// fragment.
		videos.startActivityForResult(intent, 214);
	}
	
	private void populateIntent(Intent intent, DataRow row, String lockType) {
		intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("subtitle"), row.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("description"), row.getValue(R.string.K_DESCRIPTION));
		intent.putExtra(IntentExtras.get("image"), row.getValue(R.string.K_THUMBNAIL));
		// This extra carries the row's unlock group id, not the adapter's groupId field.
		intent.putExtra(IntentExtras.get("groupId"), row.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), "Videos");
	}
	
	void playVideo(int position) {
		DataRow video = items.get(position);
		videosHelper.playVideo(video);
	}
	
	class BuyVideoRunnable implements Runnable {

		private int currPos;
		
		public BuyVideoRunnable(int currPos) {
			this.currPos = currPos;
		}
		@Override
		public void run() {
			// When offline, only a toast is shown and the buy URL is not opened.
			if (!Utils.isNetworkUp()) {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			}
			else {
				// The URL is read when the button is pressed, from whichever row is at currPos at
				// that time.
				String buyUrl = items.get(currPos).getValue(R.string.K_BUY_URL);
				new LaunchActionHelper(videos, buyUrl, "Videos").run();
			}
		}
		
	}
	
	void openPreview(int position) {
		Intent intent = new Intent(activity, VideosDetail.class);
		String videoGUID = items.get(position).getValue(R.string.K_GUID);
		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		videos.startActivity(intent);
	}
	
	class CommentBubbleRunnable implements Runnable {

		private int position;
		
		CommentBubbleRunnable(int position) {
			this.position = position;
		}
		@Override
		public void run() {
			// A comment bubble opens the comments screen only in a grouped list; otherwise it
			// opens the preview, as a row tap does.
			if (groupId != null) {
				openComments(position);
			}
			else {
				openPreview(position);
			}
		}
		
	}
	
	void openComments(int position) {
		Intent intent = new Intent(activity, Comments.class);
		String videoGUID = items.get(position).getValue(R.string.K_GUID);
		intent.putExtra(IntentExtras.get("comment_type"), "video");
		intent.putExtra(IntentExtras.get("guid"), videoGUID);
		videos.startActivity(intent);
	}
	
	@Override
	public long getItemId(int position) {
		long itemId = 0;
		try {
			// A missing or non-numeric guid makes parsing throw, and the id stays 0, so such rows
			// share id 0.
			itemId = Long.parseLong(items.get(position).getValue(R.string.K_GUID));
		}
		catch (Exception e) {
			// leave zero
		}
		return itemId;
	}
	
	/**
	 * Null marks an ungrouped list, which changes what row taps and comment bubbles do.
	 */
	void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
