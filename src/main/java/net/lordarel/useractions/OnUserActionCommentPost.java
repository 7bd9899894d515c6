/*
 * Callback receiving the item id after a comment posts successfully.
 */
package net.lordarel.useractions;

public interface OnUserActionCommentPost extends MoroActionCallback {
	public void onCommentPostedSuccessfully(String itemId);
}
