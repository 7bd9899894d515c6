/*
 * Callback receiving the item id after a favorite succeeds.
 */
package net.lordarel.useractions;

public interface OnUserActionFavorite extends MoroActionCallback {
	public void onFavoriteSuccess(String itemId);
}
