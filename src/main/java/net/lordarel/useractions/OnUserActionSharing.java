/*
 * Callback notified after an item is shared, accepted by OnShareClickListener.
 */
package net.lordarel.useractions;

public interface OnUserActionSharing extends MoroActionCallback {
	public void onItemShared();
}
