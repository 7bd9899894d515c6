/*
 * Base adapter for the fan-wall lists: it accumulates comment rows page by page. A row tap or
 * bubble action opens the replies screen, and a thumbnail tap opens the full-size image. The
 * nested runnable and listener bind those actions to a row position for use in subclass row views.
 */
package net.lordarel.app_43249.fanwall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import net.lordarel.app_43249.ImageDetail;
import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.App;
import net.lordarel.models.DataRow;

@SuppressWarnings("deprecation")
abstract class FanWallListAdapterAbstract extends AbstractListAdapter {

	static final String TAG_FANWALL_LIST_ABS = FanWallListAdapterAbstract.class.getName();

	FanWallListAdapterAbstract(final Activity pActivity) {
		super(pActivity);
	}

	/**
	 * Page 1 replaces all rows and any other page appends; for example, two pages of 20 rows leave
	 * 40 items.
	 */
	void setComments(final List<DataRow> pItems, final int page) {
		if (page == 1) {
			items.clear();
		}
		items.addAll(pItems);
		notifyDataSetChanged();
	}
	
	private void showComments(final int position) {
		DataRow comment = items.get(position);
		// Started from the application context, carrying the comment type, the comment's id and
		// its item id for the replies screen.
		Intent intent = new Intent(App.get(), CommentsReplies.class);
		intent.putExtra(IntentExtras.get("comment_type"), "fanwall");
		intent.putExtra(IntentExtras.get("commentId"), comment.getValue(R.string.K_ID));
		intent.putExtra(IntentExtras.get("itemId"), comment.getValue(R.string.K_ITEM_ID));
		activity.startActivity(intent);
	}
	
	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
		showComments(position);
	}
	
	class CommentBubbleRunnable implements Runnable {
		private int position;
		CommentBubbleRunnable(final int position) {
			this.position = position;
		}
		@Override
		public void run() {
			FanWallListAdapterAbstract.this.showComments(position);
		}
	}

	class OnThumbnailClickListener implements View.OnClickListener {
		private int position;

		public OnThumbnailClickListener(final int position) {
			this.position = position;
		}

		public void onClick(final View v) {
			DataRow comment = FanWallListAdapterAbstract.this.items.get(position);
			Intent intent = new Intent(App.get(), ImageDetail.class);
			intent.putExtra(IntentExtras.get("thumbnail"), comment.getValue(R.string.K_FULLSIZE));
			// An empty id and the comment body as title are sent along with the full-size image
			// value.
			intent.putExtra(IntentExtras.get("id"), "");
			intent.putExtra(IntentExtras.get("title"), comment.getValue(R.string.K_BODY));
			intent.putExtra(IntentExtras.get("initiator"), "FanWall");
			FanWallListAdapterAbstract.this.activity.startActivity(intent);
		}
	}
}
