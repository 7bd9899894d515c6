package net.lordarel.app_43249.startup;

import android.os.Handler;

/**
 * AgeGateTask is a startup task placeholder. (Nothing in place yet)
 */
class AgeGateTask extends StartupTaskAbstract
{
	AgeGateTask(final Handler target)
	{
		super(target);
	}

	@Override
	public void execute()
	{

	}
}
