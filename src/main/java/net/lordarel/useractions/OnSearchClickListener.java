/*
 * Opens the activity's search when the network is up and otherwise shows a short offline toast, so
 * search is never opened offline.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.widget.Toast;

import com.actionbarsherlock.R;

import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

public class OnSearchClickListener extends MoroActionListener {

	public OnSearchClickListener(Activity activity) {
		super(activity);
	}
	
	
	@Override
	public void execute() {
		if (Utils.isNetworkUp())
			activity.onSearchRequested();
		else
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
	}
	
}
