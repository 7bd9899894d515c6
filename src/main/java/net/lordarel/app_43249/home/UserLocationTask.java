/*
 * Both entry points make the same LocationHelper.init call: execute on the first run and resume on
 * every later return. Nothing is stopped on pause.
 */
package net.lordarel.app_43249.home;

import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.LocationHelper;

/**
 * Keeps the user's location fresh while Home is in front: each time Home comes back, the location
 * providers are asked for a new fix, which comments and geofencing then use.
 */
class UserLocationTask extends HomeTaskAbstract {

	static final String TAG = UserLocationTask.class.getName();

	UserLocationTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		LocationHelper.init();
	}

	@Override
	public void resume() {
		LocationHelper.init();
	}
}
