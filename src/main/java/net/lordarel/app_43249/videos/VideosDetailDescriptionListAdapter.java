/*
 * Supplies at most one row, a buy action row, and only when a buy URL has been set. The row view
 * is built once and cached. Tapping it opens the buy URL through LaunchActionHelper, or shows a
 * toast when the network is down.
 */
package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.viewHolders.ActionRowViewHolder;

public class VideosDetailDescriptionListAdapter extends AbstractListAdapter {
	
	/** Constants ******************************************************/
	
	public static final String TAG = VideosDetailDescriptionListAdapter.class.getName();
	
	/** Instance Variables *********************************************/
	
	private String buyUrl;
	private View buyView;
	private int rowCnt;
	
	/** Constructors ***************************************************/
	
	public VideosDetailDescriptionListAdapter(Activity activity) {
		super(activity);
	}
	
	/** Adapter Implementation *****************************************/
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = null;
		switch (position) {
			default:
				// convertView is ignored, and the cached row is returned for every position; since
				// getCount is 0 or 1, only position 0 is requested.
				if (buyView == null) {
					buyView = getBuyButtonRowView(parent, position);
				}
				v = buyView;
				break;
		}
		
		return v;
	}
	
	@Override
	public int getCount() {
		// An empty buy URL gives a count of 0, so the list shows only the description footer; any
		// non-empty URL gives 1.
		int cnt = 0;
		if (!Utils.isEmpty(buyUrl)) {
			 rowCnt = 1;
			 cnt = rowCnt;
		}
		
		return cnt;
	}
	
	/**
	 * Builds a buy button row.
	 * 
	 * @return	The row view
	 */
	private View getBuyButtonRowView(ViewGroup parent, int id) {
		View actionRow = mInflater.inflate(R.layout.action_row, parent, false);
		ActionRowViewHolder vh = new ActionRowViewHolder();
		actionRow.setTag(vh);
		vh.actionIcon = (ImageView) actionRow.findViewById(R.id.action_icon);
		vh.actionText = (TextView) actionRow.findViewById(R.id.action_text);
		// The row's position is passed to ViewBuilder.actionRow as the action id.
		ViewBuilder.actionRow(actionRow, activity.getString(R.string.buy), R.drawable.buy_icon_light, id);
		return actionRow;
	}
	
	/** Click Handler Implementation************************************/
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!Utils.isNetworkUp()) {
			// The network is checked first, so nothing is launched while offline.
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		} else {
			// Only views tagged with an ActionRowViewHolder, as the buy row is, start the launch;
			// other clicked views, such as a footer, do nothing.
			if (view.getTag() instanceof ActionRowViewHolder) {
				new LaunchActionHelper(activity, buyUrl, "VideosDetail").run();
			}
		}
	}
	
	/** Setters and Getters by Alphabetical Order **********************/

	void setBuyUrl(String buyUrl) {
		// Called from the fragment's onAttach, before the list first asks for a count.
		this.buyUrl = buyUrl;
	}
	
}
