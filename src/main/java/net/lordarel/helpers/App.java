/*
 * Holds process-wide static state: the application Context passed to set, a flag saying whether
 * the app is in the background, and observers that are told when that flag changes.
 * applicationToBackgroundCheck looks at the top running task and, when its top activity belongs to
 * another package, sets the flag and notifies. applicationToForegroundCheck clears the flag and
 * notifies, but only if it was set. set must run before get or the background check, because both
 * read the stored Context.
 */
package net.lordarel.helpers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class App {
	
	public static final String TAG = App.class.getName();
	private static Context application;
    private static boolean appInBackground = false;
	/**
	 * A copy-on-write list lets an observer register or unregister inside its callback without
	 * breaking the notify loop.
	 */
	private static List<IAppStateObserver> mObservers = new CopyOnWriteArrayList<IAppStateObserver>();

	private App() {}

	public static Context get() {
		return application;
	}
	
	public static void set(Context Application) {
		App.application = Application;
	}

	/**
	 * Register for any state change observers
	 * 
	 * @param observer
	 */
	public static void registerApplicationStateObserver(IAppStateObserver observer) {
		// The contains check keeps duplicates out, so each observer hears each change once.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}
	
	public static void unRegisterApplicationStateObserver(IAppStateObserver observer) {
		if (mObservers.contains(observer)) {
			mObservers.remove(observer);
		}
	}
	
	/**
	 * Check if application is in background or foreground
	 */
	public static void applicationToBackgroundCheck() {
		final Context context = App.get();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched; an empty result leaves the flag and observers
        // untouched.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                appInBackground = true;
                notifyApplicationStateObservers();
                Log.i(TAG, "app going into background");
            }
        }
	}
	
	public static void applicationToForegroundCheck() {
		if (appInBackground == true) {
			appInBackground = false;
			Log.i(TAG, "app come back to foreground");
            notifyApplicationStateObservers();
		}
	}
	
	/**
	 * Check if application is in background or foreground of existing activity
	 */
	public static boolean isApplicationInBackground()
	{
		return appInBackground;
	}

	/**
	 * Loop through all registered for notification
	 */
	private static void notifyApplicationStateObservers() {
		for (IAppStateObserver observer : mObservers) {
			if (observer != null) {
				// Observers receive the flag's new value: true after a background check, false
				// after a foreground check.
				observer.handleApplicationsStateChange(appInBackground);
			}
		}
	}
	
}
