/*
 * Renders each session row as two text lines, the showtime from TourModel.getShowtime above the
 * city. Recycled row views are reused through a DoubleTextViewHolder kept as the view's tag. The
 * items map and group lookup come from the base adapter and are filled by SessionList through
 * setItems.
 */
package net.lordarel.app_43249.tour;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractExpandableListAdapter;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.DoubleTextViewHolder;

public class SessionsListAdapter extends AbstractExpandableListAdapter
{
    public static final String TAG = SessionsListAdapter.class.getName();

    public SessionsListAdapter(Activity activity)
    {
        super(activity);
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        DoubleTextViewHolder holder;
        View rowView = convertView;

        // A holder is made and tagged only for a fresh view; a recycled view's holder is read back
        // from the tag set in makeView.
        if (rowView == null)
        {
            holder = new DoubleTextViewHolder();
            rowView = makeView(parent, holder);
        } else
        {
            holder = (DoubleTextViewHolder)rowView.getTag();
        }

        String group = getGroup(groupPosition);
        DataRow row = ((List<DataRow>)items.get(group)).get(childPosition);
        ViewBuilder.titleText(holder.text, TourModel.getShowtime(row));
        // Text sizes are set on every bind so recycled rows always match.
        holder.text.setTextSize(12F);
        ViewBuilder.subTitleText(holder.subtext, row.getValue(R.string.K_CITY));
        holder.subtext.setTextSize(14F);

        // The child position is passed so ViewBuilder can style each row by its place in the
        // group.
        return ViewBuilder.listViewRow(rowView, childPosition);
    }

    private View makeView(ViewGroup parent, DoubleTextViewHolder holder)
    {
        // The row's time and body views become the holder's text and subtext.
        View rowView = mInflater.inflate(R.layout.sessions_item_row, parent, false);
        holder.text = (TextView)rowView.findViewById(R.id.time);
        holder.subtext = (TextView)rowView.findViewById(R.id.body);
        rowView.setTag(holder);

        return rowView;
    }

}
