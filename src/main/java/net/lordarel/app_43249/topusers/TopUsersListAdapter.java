/*
 * Renders leaderboard rows (rank, avatar, nickname and point total) from DataRows, and opens a
 * user profile when a row is clicked. Row views are reused through a ViewHolder stored in the
 * view's tag. Avatars load asynchronously through the bitmapMgr the fragment sets. After a
 * successful load, an "avatarRetrieved" value is written into the row, which lets a recycled view
 * skip the spinner for rows that already loaded once.
 */
package net.lordarel.app_43249.topusers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.user.UserProfile;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

public class TopUsersListAdapter extends AbstractListAdapter {
    private static class ViewHolder {
        TextView nickname, position, total;
        ThreadedImageView avatar;
    }

    public static final String TAG = TopUsersListAdapter.class.getName();

    public TopUsersListAdapter(Activity activity) {
        super(activity);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final DataRow row = items.get(position);
        // Read once per bind; the flag is written back into the row only from the image callback
        // below.
        final boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
        View rowView = convertView;

        if (rowView == null) {
            holder = new ViewHolder();
            rowView = makeView(parent, holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
            // A recycled view may still show another row's avatar, so the avatar is hidden behind
            // the progress spinner unless this row's avatar has already loaded.
            if (!avatarRetrieved) {
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
            }
        }

        // Rank is the 1-based position, so position 0 shows "1".
        ViewBuilder.rowNumberText(holder.position, String.valueOf(position + 1));

        String val = row.getValue(R.string.K_PROFILE_IMAGE);
        final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
        params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
        // Runs when loading finishes. It hides the spinner, shows default_image on failure, and on
        // the first success marks the row as retrieved.
        params.imageFinished = new Runnable() {
            public void run() {
                holder.avatar.setProgressVisibility(View.INVISIBLE);
                if (!params.success) {
                    holder.avatar.getImageView().setImageResource(R.drawable.default_image);
                } else {
                    if (!avatarRetrieved) {
                        row.addValue("avatarRetrieved", "true");
                    }
                }
            }
        };
        bitmapMgr.loadBitmap(params);

        ViewBuilder.titleText(holder.nickname, row.getValue(R.string.K_NICKNAME));
        // Builds text such as "1500 points" from the total, a space and the localized points
        // string.
        String text = Strings.build(new String[] { row.getValue(R.string.K_TOTAL), " ",
            activity.getString(R.string.points)});
        ViewBuilder.infoText(holder.total, text, true);
        holder.total.setTextSize(13.0f);

        return ViewBuilder.listViewRow(rowView, position);
    }

    private View makeView(ViewGroup parent, ViewHolder holder) {
        View rowView;
        rowView = mInflater.inflate(R.layout.top_users_item_row, parent, false);
        holder.nickname = (TextView)rowView.findViewById(R.id.nickname);
        holder.position = (TextView)rowView.findViewById(R.id.position);
        holder.total    = (TextView)rowView.findViewById(R.id.total);

        holder.avatar = (ThreadedImageView)rowView.findViewById(R.id.thumb);
        holder.avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);

        rowView.setTag(holder);
        return rowView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Profiles open only while the network is up; offline, a short toast is shown instead.
        if (Utils.isNetworkUp()) showProfile(position);
        else MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
    }

    private void showProfile(int position) {
        DataRow row = items.get(position);
        Intent intent = new Intent(App.get(), UserProfile.class);
        // The row's device id value is passed as the profile's userId extra.
        intent.putExtra(IntentExtras.get("userId"), row.getValue(R.string.K_DEVICE_ID));
        activity.startActivity(intent);
    }
}
