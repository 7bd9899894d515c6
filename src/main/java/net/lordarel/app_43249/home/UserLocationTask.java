package net.lordarel.app_43249.home;

import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.LocationHelper;

/**
 * Keeps the user's location fresh while Home is in front: each time Home comes back, the location
 * providers are asked for a new fix, which comments and geofencing then use.
 */
class UserLocationTask extends HomeTaskAbstract {

	static final String TAG = UserLocationTask.class.getName();

	private boolean executed;

	UserLocationTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		executed = true;
		LocationHelper.init();
	}

	/**
	 * Home resumes before its tasks first execute; HomeActivityTask has just asked for a fix then.
	 */
	@Override
	public void resume() {
		if (executed)
			LocationHelper.init();
	}
}
