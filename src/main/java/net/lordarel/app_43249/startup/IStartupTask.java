package net.lordarel.app_43249.startup;

/**
 * IStartupTask forces the execute() method to every class that attempts to participate in app startup process.
 */
interface IStartupTask
{
	/**
	 * Implementations move startup on by posting 3 (next), 4 (repeat) or 2 (quit) to
	 * Main.getStartupHandler().
	 */
	void execute();
}
