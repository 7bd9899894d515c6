/*
 * Shows each feature row as a full-width image with an optional title bar, and opens the row's URL
 * when it is tapped. getView reuses row views through a ViewHolder that makeView attaches as the
 * view's tag. It starts an asynchronous image load through the BitmapManager. The load callback
 * writes an "avatarRetrieved" flag back into the row, and later getView calls read that flag to
 * decide whether a recycled view must show its progress spinner again.
 */
package net.lordarel.app_43249.features;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

class FeaturesListAdapter extends AbstractListAdapter {

    static final String TAG = FeaturesListAdapter.class.getName();
    private final String title;
    /**
     * Built once in initDrawables and shared as the title-bar background of every row view this
     * adapter inflates.
     */
    private Drawable mediaTitleBg;

    FeaturesListAdapter(Activity activity, String title) {
        super(activity);
        this.title = title;
        initDrawables();
        // The manager is named after this class's simple name, "FeaturesListAdapter".
        bitmapMgr = new BitmapManager(getClass().getSimpleName());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DataRow row = items.get(position);
        // Stored in the row as the string "true" only after a successful image load, so it
        // survives view recycling.
        boolean avatarRetrieved = Utils.isTrue(row.getValue("avatarRetrieved"));
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = makeView(parent, holder, row);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view still shows the previous row's picture, so it is hidden behind the
            // spinner until this row's image arrives.
            if (!avatarRetrieved) {
                holder.avatar.setImageVisible(View.INVISIBLE);
                holder.avatar.setProgressVisibility(View.VISIBLE);
            }
        }
        String val;
        val = row.getValue(R.string.K_TITLE);
        // An empty or missing title hides the whole title bar instead of showing an empty strip.
        if (Utils.isEmpty(val)) {
            holder.titleWrapper.setVisibility(View.GONE);
        } else {
            holder.title.setText(val);
            holder.titleWrapper.setVisibility(View.VISIBLE);
        }
        // The anonymous callback below can only capture effectively final locals.
        final ViewHolder finalHolder = holder;
        val = row.getValue(R.string.K_IMGURL);
        final BitmapManager.Parameters params = new BitmapManager.Parameters(val, holder.avatar.getImageView());
        params.scaleType = ImageView.ScaleType.CENTER_CROP;
        // Runs when the load ends. It always hides the spinner, swaps in default_image on failure,
        // and marks the row as loaded on the first success.
        params.imageFinished = new Runnable() {
            public void run() {
                finalHolder.avatar.setProgressVisibility(View.INVISIBLE);
                if (!params.success) {
                    finalHolder.avatar.getImageView().setImageResource(R.drawable.default_image);
                } else if (!avatarRetrieved) {
                    row.addValue("avatarRetrieved", "true");
                }
            }
        };
        bitmapMgr.loadBitmap(params);
        return ViewBuilder.listViewRow(convertView, position, false);
    }

    private View makeView(ViewGroup parent, ViewHolder holder, DataRow item) {
        View view = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
        view.findViewById(R.id.stats_container).setVisibility(View.GONE);
        holder.avatar = (ThreadedImageView) view.findViewById(R.id.media_image);
        // The height is read only when a view is inflated, so a recycled view keeps the height of
        // the row it was first built for. A K_IMG_HEIGHT of 150 gives Utils.pix(150). A value of 0
        // or less keeps Utils.pix(200).
        int imgHeight = item.getInt(R.string.K_IMG_HEIGHT);
        int minHeight = Utils.pix(200);
        if (imgHeight > 0) {
            minHeight = Utils.pix(imgHeight);
        }
        holder.avatar.initFillHorizontal(null, null, minHeight);
        holder.titleWrapper = (RelativeLayout) view.findViewById(R.id.title_wrapper);
        holder.titleWrapper.setBackgroundDrawable(mediaTitleBg);
        holder.title = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        RelativeLayout titleWrapper;
        TextView title;
        ThreadedImageView avatar;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataRow item = items.get(position);
        // Rows without a URL ignore taps; otherwise the launch helper receives the "Features"
        // label and the adapter's title.
        if (item.getValue(R.string.K_URL) != null) {
            String url = item.getValue(R.string.K_URL);
            new LaunchActionHelper(activity, url, "Features", title).run();
        }
    }

    private void initDrawables() {
        mediaTitleBg = ThemeManager.FACTORY.newMediaTitleBackground();
    }

}
