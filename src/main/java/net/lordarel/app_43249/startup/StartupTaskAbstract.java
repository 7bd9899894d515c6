package net.lordarel.app_43249.startup;

import android.os.Handler;

// base class to contain some boilerplate code.
class StartupTaskAbstract implements IStartupTask {
    Handler target = null;

    StartupTaskAbstract(Handler target) {
        this.target = target;
    }

    /**
     * Does nothing by default. Subclasses override execute() to run their own step.
     */
    public void execute() {}
}
