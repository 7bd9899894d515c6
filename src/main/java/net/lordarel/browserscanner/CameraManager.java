/*
 * Wraps the legacy android.hardware.Camera as a lazily made singleton. The constructor scans the
 * cameras once for the first front-facing and first rear-facing id, and cameraId keeps the current
 * choice. Callers pick a camera, call openDriver with the surface, optionally call
 * setOptimalPreviewSize, then call startPreview. takePicture stops the preview and closeDriver
 * releases the camera. The previewing flag mirrors the camera's preview state, so repeated start
 * or stop calls do nothing and closeDriver can stop before releasing.
 */
package net.lordarel.browserscanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Drives the device's camera for a preview on a surface and for taking pictures: which camera
 * (front or rear), opening and closing it, the preview size, and the preview itself. One instance
 * serves the app; init makes it and get returns it.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static CameraManager cameraManager;

	/**
	 * Each stays -1 until the scan finds a camera facing that way, and stays -1 on a device
	 * without one.
	 */
	private int frontId = -1;
	private int rearId = -1;
	/**
	 * The id that openDriver opens; it is -1 when the device reports no camera, since both ids are
	 * then -1.
	 */
	private int cameraId;
	private Camera camera;
	private boolean previewing;

	/**
	 * Makes the instance, once. The context goes unused: android.hardware.Camera needs none.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			// The frontId < 0 test keeps the first camera of each facing when a device reports
			// several.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontId < 0) {
				frontId = i;
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && rearId < 0) {
				rearId = i;
			}
		}
		// Prefers the rear camera and falls back to the front; for example, a device whose only
		// camera is front-facing at id 0 starts on 0.
		cameraId = rearId >= 0 ? rearId : frontId;
	}

	public boolean hasFrontCamera() {
		return frontId >= 0;
	}

	public boolean hasRearCamera() {
		return rearId >= 0;
	}

	/** Takes effect at the next openDriver. */
	public void useFrontCamera() {
		// With no front camera this sets -1, and the next openDriver then throws.
		cameraId = frontId;
	}

	/** Takes effect at the next openDriver. */
	public void useRearCamera() {
		cameraId = rearId;
	}

	public boolean usingFrontCamera() {
		// The frontId >= 0 test stops a device without a front camera from matching when cameraId
		// is also -1.
		return frontId >= 0 && cameraId == frontId;
	}

	/**
	 * Opens the chosen camera, closing one already open, and shows its preview on the holder's
	 * surface once startPreview is called.
	 *
	 * @param portrait whether the screen is upright (else turned a quarter to the left)
	 * @param flash whether the flash fires for pictures
	 * @throws IOException if there is no camera or the surface cannot take the preview
	 */
	public void openDriver(SurfaceHolder holder, boolean portrait, boolean flash) throws IOException {
		// Closing first lets a second call switch camera or orientation without keeping the old
		// camera open.
		closeDriver();
		if (cameraId < 0) {
			throw new IOException("No camera");
		}
		camera = Camera.open(cameraId);
		if (camera == null) {
			throw new IOException("Camera " + cameraId + " cannot be opened");
		}
		camera.setPreviewDisplay(holder);

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Converts the screen's rotation to degrees: 0 for portrait, 90 for landscape.
		int screen = portrait ? 0 : 90;
		int orientation;
		// Front camera: the angles are added and then negated mod 360 to undo the mirror. For
		// example, a sensor at 270 in portrait gives (360 - 270) % 360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// the front camera's preview is mirrored
			orientation = (360 - (info.orientation + screen) % 360) % 360;
		} else {
			// Rear camera: sensor angle minus screen angle, kept in 0..359. For example, a sensor
			// at 90 in landscape gives (90 - 90 + 360) % 360 = 0.
			orientation = (info.orientation - screen + 360) % 360;
		}
		camera.setDisplayOrientation(orientation);

		Camera.Parameters parameters = camera.getParameters();
		String flashMode = flash ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		List<String> flashModes = parameters.getSupportedFlashModes();
		// Cameras without flash return null or leave the mode out of the list; the parameters are
		// then left untouched.
		if (flashModes != null && flashModes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
			camera.setParameters(parameters);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping before release resets previewing to false for the next open.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Sets the preview size the camera offers that is nearest to width by height (in the
	 * camera's own, landscape, terms): of those with about the same shape, the nearest in height.
	 */
	public void setOptimalPreviewSize(int width, int height) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// Keeps the current size when the camera lists none or the target is not positive; this
		// also avoids dividing by zero.
		if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
			return;
		}
		double ratio = (double) width / height;
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			// First pass: sizes within 0.1 of the target aspect ratio, keeping the one nearest in
			// height. For example, a 1280x720 target (ratio 1.78) accepts both 1920x1080 and
			// 1280x720 and picks 1280x720.
			if (Math.abs((double) size.width / size.height - ratio) <= 0.1
					&& (best == null || Math.abs(size.height - height) < Math.abs(best.height - height))) {
				best = size;
			}
		}
		// Second pass, when no size has a close shape: nearest height regardless of shape. sizes
		// is non-empty here, so best always ends up set.
		if (best == null) {
			for (Camera.Size size : sizes) {
				if (best == null || Math.abs(size.height - height) < Math.abs(best.height - height)) {
					best = size;
				}
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		camera.setParameters(parameters);
	}

	public Camera.Size getPictureSize() {
		return camera.getParameters().getPictureSize();
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Takes a picture; the preview stops, as the camera does on taking one.
	 */
	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		camera.takePicture(shutter, raw, jpeg);
		// Cleared so that a later startPreview restarts the preview the camera stopped.
		previewing = false;
	}
}
