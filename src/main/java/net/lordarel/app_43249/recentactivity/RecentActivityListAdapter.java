/*
 * Binds recent-activity rows with the view-holder pattern: a row is inflated once, its views are
 * cached in its tag, and every call rebinds the name, the text from getText, the created time and
 * the avatar. The avatar's K_TWO_X image loads through bitmapMgr, and a fallback icon is shown if
 * the load fails. items, mInflater, bitmapMgr and activity are inherited. onItemClick hands a
 * row's link to LaunchActionHelper.
 */
package net.lordarel.app_43249.recentactivity;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.constants.AppSections;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ThreadedImageView;

/**
 * Rows of a recent activity tab: the icon, who did it and what, and when. A row with a link opens
 * it. The text follows the widget's rule: a comment shows its message (or the summary), anything
 * else its detail text, else its title, else the summary.
 */
public class RecentActivityListAdapter extends AbstractListAdapter {

	public static final String TAG = RecentActivityListAdapter.class.getName();

	public RecentActivityListAdapter(final Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.recent_activity_row, parent, false);
			holder = new ViewHolder();
			holder.icon = (ThreadedImageView) rowView.findViewById(R.id.avatar);
			// Sized once, when the row is first made. Later binds reuse the same view.
			holder.icon.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
			holder.name = (TextView) rowView.findViewById(R.id.nickname);
			holder.text = (TextView) rowView.findViewById(R.id.body);
			holder.created = (TextView) rowView.findViewById(R.id.created);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		DataRow row = items.get(position);
		ViewBuilder.titleText(holder.name, row.getValue(R.string.K_NAME));
		ViewBuilder.bodyText(holder.text, getText(row));
		ViewBuilder.infoText(holder.created, row.getValue(R.string.K_CREATED), true);

		final ThreadedImageView icon = holder.icon;
		// The spinner is shown again on every bind, since a recycled row may still show the
		// previous row's image.
		icon.setProgressVisibility(View.VISIBLE);
		// Final so the finish callback can read success on the same parameters after the load.
		final BitmapManager.Parameters params = new BitmapManager.Parameters(row.getValue(R.string.K_TWO_X), icon.getImageView());
		params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
		params.imageFinished = new Runnable() {
			@Override
			public void run() {
				icon.setProgressVisibility(View.INVISIBLE);
				if (!params.success) {
					// A failed load leaves the default activity icon in place of the avatar.
					icon.getImageView().setImageResource(R.drawable.ab_activity_icon_light);
				}
			}
		};
		bitmapMgr.loadBitmap(params);
		return ViewBuilder.listViewRow(rowView, position, listHasBackground);
	}

	private static String getText(final DataRow row) {
		String text;
		// A comment with an empty message falls back to the summary. Any other row with an empty
		// detail text uses the title text, and only if that is empty too, the summary.
		if ("comment".equals(row.getValue(R.string.K_TYPE))) {
			text = row.getValue(R.string.K_MESSAGE);
		} else {
			text = row.getValue(R.string.K_DETAIL_TEXT);
			if (Utils.isEmpty(text)) {
				text = row.getValue(R.string.K_TITLE_TEXT);
			}
		}
		return Utils.isEmpty(text) ? row.getValue(R.string.K_SUMMARY) : text;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		String link = items.get(position).getValue(R.string.K_LINK);
		// Rows with no link ignore taps.
		if (!Utils.isEmpty(link)) {
			new LaunchActionHelper(activity, link, AppSections.RECENT_ACTIVITY).run();
		}
	}

	private static class ViewHolder {
		ThreadedImageView icon;
		TextView name, text, created;
	}
}
