/*
 * Ties a SonicHelper to Home's task lifecycle. execute initialises and resumes it, and the resume,
 * pause and destroy callbacks are passed straight through to it.
 */
package net.lordarel.app_43249.home;

import net.lordarel.app_43249.SonicHelper;
import net.lordarel.framework.AbstractActivityII;

/**
 * Runs the Sonic SDK on Home through SonicHelper, which starts it only when the configuration
 * names a Sonic app id. It follows Home's lifecycle. Home executes this task after the user
 * interface task, so the layout's sonic_ui_container exists by then.
 */
class CybeRenTask extends HomeTaskAbstract {

	static final String TAG = CybeRenTask.class.getName();

	/**
	 * Created in the constructor, so it exists before any lifecycle callback reaches it.
	 */
	private SonicHelper sonicHelper;

	CybeRenTask(AbstractActivityII activity) {
		super(activity);
		sonicHelper = new SonicHelper(activity);
	}

	@Override
	public void execute() {
		sonicHelper.init();
		// Home runs its tasks once it is resumed: the SDK learns now that Home is in front
		sonicHelper.resume();
	}

	@Override
	public void resume() {
		sonicHelper.resume();
	}

	@Override
	public void pause() {
		sonicHelper.pause();
	}

	@Override
	public void destroy() {
		sonicHelper.destroy();
	}
}
