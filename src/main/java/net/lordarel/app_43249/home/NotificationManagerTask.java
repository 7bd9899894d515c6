/*
 * Fetches the system NotificationManager when the home tasks execute, and cancels every
 * notification this app has shown when destroy runs. noteMan is set only in execute, so execute
 * must come before destroy.
 */
package net.lordarel.app_43249.home;

import android.app.NotificationManager;
import android.content.Context;

import net.lordarel.framework.AbstractActivityII;

class NotificationManagerTask extends HomeTaskAbstract {

	static final String TAG = NotificationManagerTask.class.getName();
	
	private NotificationManager noteMan;
	
	NotificationManagerTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		noteMan = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);	
	}
	
	@Override
	public void destroy() {
		noteMan.cancelAll();
	}
}
