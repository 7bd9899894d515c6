/*
 * Three calls a home strategy implements: init to build its views, then pause and resume.
 */
package net.lordarel.app_43249.home;

interface IHomeStrategy {

    void init();
    void pause();
    void resume();
}
