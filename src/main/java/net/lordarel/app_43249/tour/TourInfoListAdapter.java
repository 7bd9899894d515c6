/*
 * Builds the action rows for TourInfo. initItems decides once, in the constructor, which rows
 * exist, using the fragment's getters, and rowItems maps each list position to a row id. getView
 * draws the row for that id, and onItemClick dispatches buy, map and check-in by the same id; the
 * date row has no click action. Check-in results that reach TourInfo come back through checkin.
 */
package net.lordarel.app_43249.tour;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.useractions.OnCheckinClickListener;
import net.lordarel.viewHolders.ActionRowViewHolder;

public class TourInfoListAdapter extends AbstractListAdapter {

    @SuppressWarnings("unused")
    public static final String TAG = TourInfoListAdapter.class.getName();

    /**
     * Row ids, added in this order; MAX_ROW_COUNT only sizes the list.
     */
    private static final int DATE_TIME_RANGE_ROW = 0;
    private static final int BUY_BUTTON_ROW = 1;
    private static final int VIEW_MAP_ROW = 2;
    private static final int CHECKIN_ROW = 3;
    private static final int MAX_ROW_COUNT = 4;

    /**
     * Maps positions to row ids. Example: with no buy data and no coordinates but check-in enabled
     * it holds [0, 3], so position 1 is the check-in row.
     */
    private List<Integer> rowItems;

    private String buyUrl;
    private String liveNationEventId;
    private TourInfo tourInfo;
    /**
     * Created only when getView draws the check-in row; onItemClick and checkin both use it.
     */
    private OnCheckinClickListener checkinClickListener;

    /**
     * Constructor.
     *
     * @param tourInfo parent fragment.
     */
    public TourInfoListAdapter(TourInfo tourInfo) {
        super(tourInfo.getActivity());
        this.tourInfo = tourInfo;

        // initialize the model items
        initItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so each row type gets
        // its own view.
        View rowView = mInflater.inflate(R.layout.action_row, parent, false);
        ActionRowViewHolder holder = new ActionRowViewHolder();

        // position must be below getCount; it is not checked here.
        int rowId = rowItems.get(position);

        rowView.setTag(holder);
        holder.actionIcon = (ImageView) rowView.findViewById(R.id.action_icon);
        holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
        holder.parentHasBackground = listHasBackground;

        switch (rowId) {
            case DATE_TIME_RANGE_ROW:
                ViewBuilder.actionRow(rowView, tourInfo.getDateTimeRange(), R.drawable.ab_activity_icon_light, position, false);
            break;

            case BUY_BUTTON_ROW:
                ViewBuilder.actionRow(rowView, getString(R.string.buy_tickets), R.drawable.buy_icon_light, position);
            break;

            case VIEW_MAP_ROW:
                ViewBuilder.actionRow(rowView, getString(R.string.view_map), R.drawable.directions_icon_light, position);
            break;
            case CHECKIN_ROW:
                ViewBuilder.actionRow(rowView, getString(R.string.check_in), R.drawable.ab_checkin_icon_light, position);
                checkinClickListener = new OnCheckinClickListener(activity);
            break;
        }

        return rowView;
    }

    /**
     * Initialize the items we're going to show in the list.
     */
    private void initItems() {

        // These getters read the fragment's fields, so TourInfo must have loaded its extras before
        // constructing this adapter.
        liveNationEventId = tourInfo.getLiveNationEventId();
        buyUrl = tourInfo.getLink();
        rowItems = new ArrayList<Integer>(MAX_ROW_COUNT);

        // Date/time range.
        if (!Utils.isEmpty(tourInfo.getDateTimeRange())) {
            rowItems.add(DATE_TIME_RANGE_ROW);
        }

        // Buy tickets button.
        if (!Utils.isEmpty(buyUrl) || !Utils.isEmpty(liveNationEventId)) {
            // Either a ticket link or an event id is enough for the buy row.
            rowItems.add(BUY_BUTTON_ROW);
        }

        // View map.
        if (!Utils.isEmpty(tourInfo.getLatitude()) && !Utils.isEmpty(tourInfo.getLongitude())) {
            // Both coordinates must be non-empty; zero values still pass here and are handled in
            // viewMap.
            rowItems.add(VIEW_MAP_ROW);
        }

        // Checkin.
        if (!confMan.getCheckinServices().isEmpty() && Debug.SOCIAL_ENABLED) {
            // Added only when check-in services are configured and the social flag is set.
            rowItems.add(CHECKIN_ROW);
        }
    }

    @Override
    public int getCount() {
        // Equals the size of rowItems, so there are at most four rows.
        return rowItems.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The offline check covers every row click, including the date row, which has no action.
        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        } else {
            int rowId = rowItems.get(position);
            switch (rowId) {
                case BUY_BUTTON_ROW:
                    buy();
                break;

                case VIEW_MAP_ROW:
                    viewMap();
                break;

                case CHECKIN_ROW:
                    checkinClickListener.execute();
                break;
            }
        }
    }

    private void buy() {
        // The event id takes priority; the link is used only when there is no event id.
        if (!Utils.isEmpty(liveNationEventId)) {
            tourInfo.launchLiveNation();
        } else {
            new LaunchActionHelper(activity, buyUrl, "TourDetail").run();
        }
    }

    private void viewMap() {
        String sLat = tourInfo.getLatitude();
        String sLon = tourInfo.getLongitude();

        BigDecimal zero = new BigDecimal(0);

        // compareTo ignores scale, so "0", "0.0" and " 0.00 " all count as zero. Both coordinates
        // at zero are treated as having no location.
        if (isEqual(sLat, zero) && isEqual(sLon, zero)) {
            MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
        } else {
            // The query is the URL-encoded caption followed by "@lat,lon", using the raw
            // coordinate strings.
            String mapUrl = Strings.build("http://maps.google.com/maps?q=", Uri.encode(tourInfo.getMapCaption()), "@", sLat, ",", sLon);
            new LaunchActionHelper(activity, mapUrl, "TourDetail").run();
        }
    }

    // Numeric comparison of a coordinate string; non-numeric values never match.
    private static boolean isEqual(String value, BigDecimal number) {
        try {
            return value != null && new BigDecimal(value.trim()).compareTo(number) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    void checkin(String serviceType) {
        // Null or empty service types are ignored.
        if (!Utils.isEmpty(serviceType)) {
            checkinClickListener.checkin(serviceType);
        }
    }
}
