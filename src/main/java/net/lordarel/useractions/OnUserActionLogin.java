/*
 * Callback notified with the user name on login and logout.
 */
package net.lordarel.useractions;

public interface OnUserActionLogin extends MoroActionCallback {
	public void onUserLoginSuccessfully(String userName);
	public void onUserLogoutSuccessfully(String userName);
}
