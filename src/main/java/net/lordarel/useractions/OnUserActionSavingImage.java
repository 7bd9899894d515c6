/*
 * Callback receiving the file path once an image is saved.
 */
package net.lordarel.useractions;

public interface OnUserActionSavingImage extends MoroActionCallback {
	public void onImageSaved(String imagePath);
}
