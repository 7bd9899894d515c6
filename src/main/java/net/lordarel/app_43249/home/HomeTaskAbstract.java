package net.lordarel.app_43249.home;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.PreferenceManager;

/**
 * Base for home tasks, with no-op lifecycle methods so subclasses override only what they need.
 * handler is bound to the main looper, so its posts run on the UI thread whichever thread
 * constructed the task.
 */
abstract class HomeTaskAbstract implements IHomeTask {
	
	ConfigManager confMan;
	PreferenceManager prefMan;

	AbstractActivityII activity;
	Handler target;
	Handler handler;

	boolean isMoroConnect;

	HomeTaskAbstract(AbstractActivityII activity) {
		confMan = ConfigManager.get();
		prefMan = PreferenceManager.get();
		
		handler = new Handler(Looper.getMainLooper());
		
		this.activity = activity;
		
		String appId = activity.getString(R.string.app_id);
		// True only for these two app ids.
		isMoroConnect = "1219".equals(appId) || "10404".equals(appId); 
	}
	
	HomeTaskAbstract(AbstractActivityII activity, Handler target) {
		this(activity);
		// target is the handler through which ordered tasks report back to Home.
		this.target = target;
	}
	
	/**
	 * Shows an ordered task's prompt. Home may have been left, and its state saved, before the
	 * chain got here; the prompt then shows when the fan comes back.
	 */
	void showPrompt(DialogFragment prompt, String tag) {
		activity.getSupportFragmentManager().beginTransaction().add(prompt, tag).commitAllowingStateLoss();
	}

	@Override public void execute() { };
	
	@Override public void pause() { };
	@Override public void resume() { };
	@Override public void destroy() { };
}
