/*
 * Startup task built on the shared handler constructor; its execute() takes no action.
 */
package net.lordarel.app_43249.startup;

import android.os.Handler;

public class MoroConnectTask extends StartupTaskAbstract
{
	MoroConnectTask(final Handler target)
	{
		super(target);
	}

	@Override
	public void execute()
	{
		
	}
}
