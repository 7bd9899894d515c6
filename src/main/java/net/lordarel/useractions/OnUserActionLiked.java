/*
 * Callback receiving the item id after a like succeeds.
 */
package net.lordarel.useractions;

public interface OnUserActionLiked extends MoroActionCallback {
	public void onLikedSuccess(String itemId);
}
