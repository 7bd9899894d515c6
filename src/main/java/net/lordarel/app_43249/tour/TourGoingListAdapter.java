/*
 * Draws each going user as an avatar row with a nickname, loading avatars asynchronously through
 * the adapter's own BitmapManager. Row views are recycled through a ViewHolder kept in the view
 * tag. Each DataRow gets an "avatarRetrieved" flag once its image loads, so later bindings skip
 * the loading state.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.OnAvatarClickListener;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.SimpleAvatarRowViewHolder;
import net.lordarel.views.ThreadedImageView;

public class TourGoingListAdapter extends AbstractListAdapter {

    @SuppressWarnings("unused")
    public static final String TAG = TourGoingListAdapter.class.getName();

    public TourGoingListAdapter(Activity activity) {
        super(activity);
        // The manager is named after this adapter class.
        bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        final DataRow row = items.get(position);
        View rowView = convertView;
        final ViewHolder holder;
        // The flag lives in the row data, not the view, so it stays correct when views are
        // recycled.
        final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

        // A recycled view may still show the previous user's image, so it is hidden and the
        // spinner shown unless this row's avatar has already loaded.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = makeView(parent, holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
            if (!avatarRetrieved) {
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
            }
        }

        // Load and display image.
        String val = row.getValue(R.string.K_PROFILE_IMAGE);
        final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
        params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
        // Runs after the load attempt: it always hides the spinner, shows the default image on
        // failure, and marks the row on success.
        params.imageFinished = new Runnable() {
            @Override
            public void run() {
                holder.avatar.setProgressVisibility(View.INVISIBLE);
                if (!params.success) {
                    holder.avatar.getImageView().setImageResource(R.drawable.default_image);
                } else { // image retrieved - let's mark it to avoid processes during the session
                    if (!avatarRetrieved) {
                        row.addValue("avatarRetrieved", "true");
                    }
                }
            }
        };
        bitmapMgr.loadBitmap(params);

        // Display text.
        ViewBuilder.titleText(holder.title, row.getValue(R.string.K_NICKNAME));

        // A new listener is made on every bind, so a recycled row opens the profile of the user it
        // now shows.
        holder.profileListener = new OnAvatarClickListener(activity, String.valueOf(row.getValue(R.string.K_ID)));
        holder.avatar.setOnClickListener(holder.profileListener);

        // Passes a 1-based row number.
        return ViewBuilder.listViewRow(rowView, position + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the clicked view carrying the ViewHolder that makeView set as its tag.
        ViewHolder lHolder = (ViewHolder)view.getTag();
        lHolder.profileListener.onItemClick(parent, view, position, id);
    }

    private View makeView(ViewGroup parent, ViewHolder holder) {
        View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        // Sized to AVATAR_MEDIUM, the same size getView requests for loading.
        holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);

        rowView.setTag(holder);
        return rowView;
    }

    private static class ViewHolder extends SimpleAvatarRowViewHolder {
        OnAvatarClickListener profileListener;
    }
}
