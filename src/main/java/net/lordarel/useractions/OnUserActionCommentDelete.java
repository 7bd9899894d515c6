/*
 * Callback for a successful comment deletion, extending MoroActionCallback.
 */
package net.lordarel.useractions;

public interface OnUserActionCommentDelete extends MoroActionCallback {
	public void onCommentDeletedSuccessfully();
}
