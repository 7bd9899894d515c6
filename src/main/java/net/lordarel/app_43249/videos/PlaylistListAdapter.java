/*
 * Builds the playlist rows: each row gets a title and a 99×75 thumbnail that BitmapManager loads
 * asynchronously into a ThreadedImageView, with a gloss frame overlay shown once the load
 * succeeds. Views are recycled through a FramedAvatarRowViewHolder kept in the view's tag. The
 * "avatarRetrieved" value written on each DataRow records a successful load, so that rebinding a
 * recycled view does not reset the thumbnail to its loading state for a row that already loaded
 * once.
 */
package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.FramedAvatarRowViewHolder;
import net.lordarel.views.ThreadedImageView;

class PlaylistListAdapter extends AbstractListAdapter {

    static final String TAG = PlaylistListAdapter.class.getName();

    private Drawable avatarFrame;

    PlaylistListAdapter(final Activity activity) {
        super(activity);
        initDrawables();
        // Each adapter gets its own BitmapManager, named after the class's simple name.
        bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final DataRow row = items.get(position);
        final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
        View view = convertView;
        final FramedAvatarRowViewHolder holder;

        if (view == null) {
            //Build a new row layout
            holder = new FramedAvatarRowViewHolder();
            view = makeView(parent, holder);
        } else {
            holder = (FramedAvatarRowViewHolder) view.getTag();
            // A recycled view may still show the previous row's image. Unless this row has already
            // loaded once, the image and frame are hidden and the spinner shown. New views start
            // in the same state, from makeView.
            if (!avatarRetrieved) {
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
                holder.frame.setVisibility(View.INVISIBLE);
            }
        }

        String val = row.getValue(PlaylistModel.K_THUMBNAIL);
        final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
        // The size matches the 99×75 that the image view was initialised with in makeView.
        params.size = new Point(99, 75);
        params.scaleType = ImageView.ScaleType.CENTER_CROP;
        // The callback hides the spinner whether or not the load succeeded. On success it shows
        // the frame and marks the row. On failure it shows the default image and leaves the row
        // unmarked, so the next bind starts in the loading state again.
        params.imageFinished = new Runnable() {
            @Override
            public void run() {
                holder.avatar.setProgressVisibility(View.INVISIBLE);
                if (params.success) {
                    holder.frame.setVisibility(View.VISIBLE);
                    if (!avatarRetrieved) {
                        row.addValue("avatarRetrieved", "true");
                    }
                } else {
                    holder.avatar.getImageView().setImageResource(R.drawable.default_image);
                }
            }
        };
        bitmapMgr.loadBitmap(params);

        ViewBuilder.titleText(holder.title, row.getValue(PlaylistModel.K_PLAYLIST_TITLE));

        return ViewBuilder.listViewRow(view, position);
    }

    private View makeView(final ViewGroup parent, final FramedAvatarRowViewHolder holder) {
        final View rowView = mInflater.inflate(R.layout.framed_avatar_row, parent, false);

        holder.title = (TextView) rowView.findViewById(R.id.title);

        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        holder.avatar.init(null, null, 99, 75);
        holder.avatar.setPadding(1, 0, 0, 0);
        holder.frame = (ImageView) rowView.findViewById(R.id.avatar_frame);
        // Every row's frame uses the same avatarFrame drawable instance, which is loaded once per
        // adapter in initDrawables.
        holder.frame.setBackgroundDrawable(avatarFrame);
        holder.frame.setVisibility(View.INVISIBLE);

        rowView.setTag(holder);
        return rowView;
    }

    @SuppressWarnings("deprecation")
    private void initDrawables() {
        avatarFrame = activity.getResources().getDrawable(R.drawable.frame_overlay_with_gloss2x);
    }

}
