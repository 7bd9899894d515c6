/*
 * Binds favorite rows to recycled row views: a body title, plus an avatar that this adapter's
 * BitmapManager loads asynchronously. Each DataRow carries an "avatarRetrieved" flag that getView
 * reads and the image callback writes. A row whose avatar has loaded once is not reset to the
 * spinner when its view is reused. A row still loading hides whatever image the reused view still
 * shows.
 */
package net.lordarel.app_43249;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.SimpleAvatarRowViewHolder;
import net.lordarel.views.ThreadedImageView;

class FavoritesListAdapter extends AbstractListAdapter {
	static final String TAG = FavoritesListAdapter.class.getName();
	
	FavoritesListAdapter(Activity activity) {
		super(activity);
		
		// One manager per adapter instance, named after the class; getView hands every avatar load
		// to it.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataRow row = items.get(position);
		boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
		View rowView = convertView;
		SimpleAvatarRowViewHolder holder;

		if (rowView == null) {
			holder = new SimpleAvatarRowViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (SimpleAvatarRowViewHolder) rowView.getTag();
			
			// Only reused views need this: a fresh view from makeView starts in its initial state,
			// but a recycled one still holds the previous row's avatar.
			if (!avatarRetrieved) { //TODO - see if I need to add this to other list adapters
				holder.avatar.setImageVisible(View.INVISIBLE);	// to make things consistent
				holder.avatar.setProgressVisibility(View.VISIBLE);
			}
		}
		
		// handle avatar
		String imgUrl = row.getValue(R.string.K_IMGURL);
		BitmapManager.Parameters params = new BitmapManager.Parameters(imgUrl, holder.avatar.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		
		final SimpleAvatarRowViewHolder holder1 = holder;
		// Runs when the load ends and reads params.success at that moment. On failure the default
		// image is shown; on the first success the row's flag is set to "true", so later binds of
		// that row skip the spinner.
		params.imageFinished = new Runnable() {
			public void run() {
				holder1.avatar.setProgressVisibility(View.INVISIBLE);
				
				if (!params.success) {
					holder1.avatar.getImageView().setImageResource(R.drawable.default_image);
				} else {
					if (!avatarRetrieved) {
						row.addValue("avatarRetrieved", "true");
					}
				}
			}
		};
		bitmapMgr.loadBitmap(params);

		// handle body text
		String title = row.getValue(R.string.K_BODY);
		ViewBuilder.titleText(holder.title, title);

		// The view returned by listViewRow, not the one passed in, is what the list receives.
		rowView = ViewBuilder.listViewRow(rowView, position, false);
		return rowView;
	}

	private View makeView(ViewGroup parent, SimpleAvatarRowViewHolder holder) {
		View rowView = mInflater.inflate(R.layout.favorites_item_row, parent, false);
		holder.title = (TextView) rowView.findViewById(R.id.favorite_body);
		holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
		// Sizes the avatar view to AVATAR_MEDIUM, the same square size that getView asks the
		// loader for.
		holder.avatar.init(null, null, Integer.valueOf(AVATAR_MEDIUM), Integer.valueOf(AVATAR_MEDIUM), false);
		rowView.setTag(holder);
		return rowView;
	}
}
