/*
 * Renders search-result children as rows with three parts: an avatar loaded asynchronously through
 * BitmapManager, the body text, and a type icon chosen from the row's K_TYPE. Views are recycled
 * through a ViewHolder kept as the view tag. Each DataRow records under "avatarRetrieved" whether
 * its avatar has loaded before, so a recycled view shows the spinner only for rows that have not
 * loaded yet.
 */
package net.lordarel.app_43249;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractExpandableListAdapter;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

class SearchResultsListAdapter extends AbstractExpandableListAdapter {
    static final String TAG = SearchResultsListAdapter.class.getName();

    SearchResultsListAdapter(Activity activity) {
        super(activity);
        bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        // This is the same lookup the activity uses on click: the group key at groupPosition, then
        // the child index within that group.
        final DataRow row = items.get(getGroup(groupPosition)).get(childPosition);
        ViewHolder holder;
        final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));

        View rowView = convertView;

        if (rowView == null) {
            holder = new ViewHolder();
            rowView = makeView(parent, holder);
        }
        else {
            holder = (ViewHolder)rowView.getTag();
            // A recycled view still shows the previous row's image. For a row whose avatar has
            // never loaded, that image is hidden and the spinner is shown until the load callback
            // runs.
            if (!avatarRetrieved) {
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
            }
        }

        // Load bitmap
        String val = row.getValue(R.string.K_IMGURL);
        //@formatter:off
        final BitmapManager.Parameters params = new BitmapManager.Parameters(
                val,
                holder.avatar.getImageView());
        // The requested size matches the AVATAR_MEDIUM square given to the image view when
        // makeView built it.
        params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
        final ViewHolder avatarHolder = holder;
        // The callback hides the spinner. On failure it puts default_image in place of the avatar;
        // on the first success it marks the row so later recycles skip the spinner.
        params.imageFinished = new Runnable() {
            @Override
            public void run() {
                avatarHolder.avatar.setProgressVisibility(View.INVISIBLE);
                if (!params.success)
                    avatarHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
                else if (!avatarRetrieved)
                    row.addValue("avatarRetrieved", "true");
            }
        };
        
        bitmapMgr.loadBitmap(params);
        //@formatter:on

        ViewBuilder.titleText(holder.body, row.getValue(R.string.K_BODY));

        String type = row.getValue(R.string.K_TYPE);
        // u_fanwall is the fallback when the type matches none of the six search keys; each type
        // is compared by exact string equality.
        int resourceId = R.drawable.u_fanwall;
        if (type.equals(Keys.get(R.string.SEARCH_MUSIC)))
            resourceId = R.drawable.u_music;
        else if (type.equals(Keys.get(R.string.SEARCH_NEWS)))
            resourceId = R.drawable.u_news;
        else if (type.equals(Keys.get(R.string.SEARCH_PHOTOS)))
            resourceId = R.drawable.u_photos;
        else if (type.equals(Keys.get(R.string.SEARCH_SHOW_PHOTOS)))
            resourceId = R.drawable.u_showphotos;
        else if (type.equals(Keys.get(R.string.SEARCH_SHOWS)))
            resourceId = R.drawable.u_shows;
        else if (type.equals(Keys.get(R.string.SEARCH_VIDEOS)))
            resourceId = R.drawable.u_videos;
        holder.typeIcon.setImageResource(resourceId);

        return ViewBuilder.listViewRow(rowView, childPosition, listHasBackground, null);
    }

    private View makeView(ViewGroup parent, ViewHolder holder) {
        View rowView = mInflater.inflate(R.layout.search_results_item_row, parent, false);
        holder.body = (TextView)rowView.findViewById(R.id.body);
        holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.image);
        holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
        holder.typeIcon = (ImageView)rowView.findViewById(R.id.type);
        rowView.setTag(holder);
        return rowView;
    }

    /**
     * Holds a row's child views so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView body;
        ThreadedImageView avatar;
        ImageView typeIcon;
    }
}
