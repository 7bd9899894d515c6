/*
 * Opens the RecentActivity screen through the given activity, with no extras and no network check.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.content.Intent;

import net.lordarel.app_43249.recentactivity.RecentActivity;
import net.lordarel.helpers.App;

public class OnRecentActivityClickListener extends MoroActionListener {

	public OnRecentActivityClickListener(Activity activity) {	
		super(activity);
	}


	@Override
	public void execute() {
		// As with the other launchers, the intent uses the application context and the activity
		// starts it.
		Intent intent = new Intent(App.get(), RecentActivity.class);		
		activity.startActivity(intent);
	}
	
}
