package net.lordarel.app_43249.startup;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import net.lordarel.app_43249.home.Home;
import net.lordarel.helpers.App;
import net.lordarel.helpers.LocationHelper;

/**
 * HomeActivityTask is the final task in the process. It is considered synonymous with startup. After this class executes successfully, startup is
 * complete.
 */
class HomeActivityTask extends StartupTaskAbstract
{
	static final String			TAG = HomeActivityTask.class.getName();	
	private FragmentActivity	activity;
	
	HomeActivityTask(final FragmentActivity activity, final Handler target)
	{
		super(target);
		
		this.activity = activity;
	}

	/**
	 * This is the last task and posts no message. Finishing Main after starting Home takes the
	 * splash screen off the back stack.
	 */
	@Override
	public void execute()
	{
		Log.i(TAG, "Starting home activity");
		preHomeSetup();
		Intent homeIntent = new Intent(App.get(), Home.class);
		activity.startActivity(homeIntent);
		activity.finish();
	}
	
	/**
	 * Runs before Home is started, so LocationHelper.init() has already been called by the time
	 * Home is created.
	 */
	private void preHomeSetup()
	{
		// Initialize the location helper
		LocationHelper.init();
	}
}
