/*
 * Steps a home task follows: execute builds its part of the screen, pause and resume follow, and
 * destroy releases what it holds.
 */
package net.lordarel.app_43249.home;

interface IHomeTask {

	public void execute();
	public void pause();
	public void resume();
	public void destroy();
}
