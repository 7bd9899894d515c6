/*
 * Overlays a downloaded frame image on a live camera preview, captures a photo, and merges it with
 * the frame. It saves the result as a JPEG on external storage and registers it with the media
 * scanner, then optionally posts it to a gallery and shares it. Control runs from onCreate through
 * getFrame to frameReady, which sizes and stacks the views. onResume or surfaceCreated opens the
 * camera, and the capture button leads to saveCallback, which builds combined. The save button
 * runs SaveToDiskTask, which records savedImageFilePath for the scanner, upload and share steps.
 * saveMode decides whether that same button saves or shares.
 */
package net.lordarel.app_43249.photos;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.lordarel.app_43249.R;
import net.lordarel.browserscanner.CameraManager;
import net.lordarel.browserscanner.FinishListener;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.GraphicsHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.MultipartPostRequest;
import net.lordarel.helpers.ShareActionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.useractions.OnShareClickListener;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ProgressView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Photocards extends AbstractActivityII implements
		SurfaceHolder.Callback, MediaScannerConnection.MediaScannerConnectionClient {

	public static final String TAG = Photocards.class.getName();
	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	private static final int DIALOG_POST_PHOTO = 0;
	private static final int DIALOG_SAVING = 1;

	private RelativeLayout wrapper;
	private ImageView frameContainer;
	private ImageView resultContainer;
	private MoroButton captureBtn;
	private MoroButton rotateBtn;
	private MoroButton cancelBtn;
	private MoroButton saveShareBtn;
	private LinearLayout buttonContainer;

	private int surfaceHeight;
	private int surfaceWidth;

	/**
	 * The merged photo and frame, built by saveCallback and written out by SaveToDiskTask; null
	 * until the first capture.
	 */
	private Bitmap combined;

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume knows whether it can open
	 * the camera now or must wait for the surface callback.
	 */
	private boolean hasSurface;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private boolean ageVerified;
	/**
	 * True while the save button saves; SaveToDiskTask sets it false on success so the button
	 * shares instead, and cancel sets it back to true.
	 */
	private boolean saveMode = true;

	private String frameUrl;
	private ProgressView progress;

	private TextView progressText;

	/**
	 * Set only after a successful compress; read by the media scanner callback, share and
	 * uploadToGallery.
	 */
	private String savedImageFilePath;

	private MediaScannerConnection mediaScannerConnection;

	private OnShareClickListener shareClickListener;

	private CameraManager camMan;

	/**
	 * Runs either directly from getFrame when the frame is cached, or as the completion callback
	 * of ImageAccess.put.
	 */
	private Runnable frameReady = new Runnable() {
		@Override
		public void run() {

			Bitmap bm = ImageAccess.get().getImage(frameUrl);

			if (bm != null) {
				// Landscape frames are turned upright so they match the portrait-locked screen.
				if (bm.getWidth() > bm.getHeight()) {
					bm = GraphicsHelper.rotateBitmap(bm, 90);
				}

				int height = bm.getHeight();
				int width = bm.getWidth();
				int dheight = Utils.getDeviceHeight();
				// Scales down to the device height and keeps the aspect ratio, e.g. a 1000x2000
				// frame on a 1600 px tall device gives width 1000*1600/2000 = 800 and height 1600.
				if (height > dheight) {
					width = (width * dheight) / height;
					height = dheight;
				}

				Log.d(TAG, "--frame-- frameReady: height: " + height
						+ " width: " + width);

				surfaceWidth = width;
				// Preview height follows from the width at 480:640, e.g. width 800 gives
				// 800*640/480 = 1066 after integer division, so the preview can be taller than the
				// frame.
				surfaceHeight = (surfaceWidth * 640) / 480;

				Log.d(TAG, "--frame-- surfaceHeight: " + surfaceHeight
						+ " surfaceWidth: " + surfaceWidth);

				/*
				 * Camera preview is added first, beneath the result and frame
				 */
				wrapper.addView(surfaceView, surfaceWidth, surfaceHeight);
				// Added after the preview so they stack above it; the frame is added last and so
				// sits on top of the result.
				wrapper.addView(resultContainer, width, height);
				wrapper.addView(frameContainer, width, height);

				frameContainer.setImageDrawable(new BitmapDrawable(
						getResources(), bm));

			}
			// Runs even when no bitmap was returned, so the buttons appear without a frame; the
			// progress text is switched to the later saving message.
			progress.setVisibility(View.GONE);
			progressText.setText(R.string.saving);
			buttonContainer.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Posted to the handler by the upload thread so it runs on the UI thread.
	 */
	private Runnable uploadDone = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			share();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The 90 degree rotations of the frame and the shot assume this portrait lock.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Gates both the post-to-gallery dialog and sharing.
		ageVerified = "passed".equals(prefMan.getString("age_gate"))
				|| Utils.isLoggedIn();

		setContentView(R.layout.photocards);
		configActionBar(context.getString(R.string.photocards));
		hideActionBar();

		frameContainer = new ImageView(this);
		frameContainer.setAdjustViewBounds(true);
		// Needed so saveCallback can read the frame as drawn on screen through getDrawingCache.
		frameContainer.setDrawingCacheEnabled(true);
		frameContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);

		resultContainer = new ImageView(this);
		resultContainer.setAdjustViewBounds(true);
		resultContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);

		surfaceView = new SurfaceView(this);

		CameraManager.init(getApplication());
		camMan = CameraManager.get();

		// The front camera is chosen only when there is no rear one.
		if (!camMan.hasRearCamera() && camMan.hasFrontCamera()) {
			camMan.useFrontCamera();
		} else {
			camMan.useRearCamera();
		}

		shareClickListener = new OnShareClickListener(this, null);
		shareClickListener.setShareType("photocard");

		// This activity is the client, so connect leads to onMediaScannerConnected and then
		// onScanCompleted.
		mediaScannerConnection = new MediaScannerConnection(context, this);

		createButtons();

		wrapper = (RelativeLayout) findViewById(R.id.wrapper);

		progress = (ProgressView) findViewById(R.id.progress_component_large);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressText.setText(R.string.loading_picture_frame);

		// Buttons stay hidden until frameReady has laid out the views.
		buttonContainer.setVisibility(View.GONE);
		getFrame();
	}

	private void getFrame() {
		progress.setVisibility(View.VISIBLE);
		frameUrl = extras.getString(IntentExtras.get("url"));
		// The rewritten URL is the key for the cache check here and for getImage in frameReady, so
		// both must use the same string.
		frameUrl = UrlUtils.changeWidthScaledPhotocard(frameUrl);

		ImageAccess images = ImageAccess.get();

		if (ImageAccess.exists(frameUrl)) {
			frameReady.run();
		} else {
			images.put(frameUrl, true, frameReady);
		}
	}

	private void createButtons() {

		buttonContainer = (LinearLayout) findViewById(R.id.button_container);
		captureBtn = (MoroButton) findViewById(R.id.capture_btn);

		ViewBuilder.button(captureBtn, getString(R.string.capture),
				new Runnable() {
					@Override
					public void run() {
						camMan.takePicture(null, null, saveCallback);
					}
				});

		// The rotate button is wired only when both cameras exist; otherwise rotateBtn stays null,
		// which is why later code checks it.
		if (camMan.hasFrontCamera() && camMan.hasRearCamera()) {
			rotateBtn = (MoroButton) findViewById(R.id.rotate_btn);
			rotateBtn.setVisibility(View.VISIBLE);

			ViewBuilder.button(rotateBtn, getString(R.string.rotate_camera),
					new Runnable() {
						@Override
						public void run() {
							if (camMan.usingFrontCamera()) {
								camMan.useRearCamera();
							} else {
								camMan.useFrontCamera();
							}
							// Reopens the driver so the newly chosen camera is used.
							initCamera();
						}
					});
		}

		cancelBtn = (MoroButton) findViewById(R.id.cancel_btn);
		ViewBuilder.button(cancelBtn, getString(R.string.cancel),
				new Runnable() {
					@Override
					public void run() {
						// Returns to capture mode and restarts the preview; combined itself is
						// kept until the next capture replaces it.
						saveMode = true;

						saveShareBtn.setText(getString(R.string.save));
						saveShareBtn.setVisibility(View.GONE);

						cancelBtn.setVisibility(View.GONE);
						if (rotateBtn != null) {
							rotateBtn.setVisibility(View.VISIBLE);
						}
						captureBtn.setVisibility(View.VISIBLE);
						frameContainer.setVisibility(View.VISIBLE);

						camMan.startPreview();
						if (resultContainer != null) {
							resultContainer.setImageDrawable(null);
						}
					}
				});

		saveShareBtn = (MoroButton) findViewById(R.id.share_btn);
		ViewBuilder.button(saveShareBtn, getString(R.string.save),
				new Runnable() {
					@Override
					public void run() {
						if (saveMode) {
							new SaveToDiskTask().execute();
						} else {
							share();
						}
					}
				});

	}

	private class SaveToDiskTask extends AsyncTask<Void, Void, Void> {

		private boolean saveFailed;

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_SAVING);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);

				Date day = new Date();
				SimpleDateFormat spf = new SimpleDateFormat(
						"yyyyMMddHHmmss");

				// The path is the external storage root, then the app name folder, then a
				// yyyyMMddHHmmss timestamp. Two saves within the same second get the same name,
				// and FileOutputStream overwrites the file.
				String filepath = Strings.build(Environment
						.getExternalStorageDirectory().toString(), "/",
						ConfigManager.get().getAppName(), "/");
				String filename = Strings.build(spf.format(day), ".jpg");
				String fullfilepath = Strings.build(filepath, filename);
				if (Utils.ensureFileExists(fullfilepath)) {
					File file = new File(fullfilepath);
					OutputStream outstream = new FileOutputStream(file);
					// JPEG quality 70 out of 100.
					boolean success = combined.compress(
							Bitmap.CompressFormat.JPEG, 70, outstream);
					outstream.flush();
					outstream.close();

					// The scan runs asynchronously; its outcome arrives in onScanCompleted.
					if (success) {
						savedImageFilePath = file.getAbsolutePath();
						mediaScannerConnection.connect();
					} else {
						// doInBackground runs off the UI thread, so the failure toast is posted
						// through the handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								savePicFailed();
							}
						});
					}
				} else {
					MoroToast.makeText(R.string.error_save_failed_sdcard, Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				// Failures are logged; onPostExecute then keeps the screen in save mode.
				saveFailed = true;
				Log.e(TAG, "", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(DIALOG_SAVING);
			// On an exception saveMode stays true, so the button still offers saving.
			if (saveFailed) {
				savePicFailed();
				return;
			}
			// After a save, capture is hidden. With social enabled and a verified age, the button
			// becomes Share and the post dialog opens; otherwise the button is hidden.
			saveMode = false;
			captureBtn.setVisibility(View.GONE);
			if (Debug.SOCIAL_ENABLED && ageVerified) {
				saveShareBtn
						.setText(Strings.capitalize(getString(R.string.share)));
				showDialog(DIALOG_POST_PHOTO);
			} else {
				saveShareBtn.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Decodes the JPEG bytes, turns them upright, mirrors front-camera shots, and merges them with
	 * the on-screen frame into combined. It then switches the buttons to the review state.
	 */
	private Camera.PictureCallback saveCallback = new Camera.PictureCallback() {
		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				System.gc();
				BitmapFactory.Options options = new BitmapFactory.Options();

				Camera.Size s = camMan.getPictureSize();

				Log.d(TAG, "--frame-- pictureSize: height: " + s.height
						+ " width: " + s.width);
				
				// The picture height is compared with the surface width because the shot is
				// rotated 90 degrees afterwards, e.g. height 2448 and surface width 800 give
				// 2448/800 = 3.
				int sample = 1;
				if (s.height > surfaceWidth) {
					sample = s.height / surfaceWidth;
				}
				
				Log.d(TAG, "--frame-- sample: " + sample);
				
				// On these devices the value from that example is raised from 3 to 4.
				if (Versions.preHoneycomb()) {
					if (sample < 4) {
						// Pre-Honeycomb devices use a sample size of at least 4
						sample = 4;
					}
				}
				options.inSampleSize = sample;
				options.inTempStorage = new byte[16 * 1024];
				options.inPurgeable = true;
				Bitmap shot = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);
				// Each source bitmap is recycled as soon as the next one is derived, keeping only
				// one large copy alive besides combined.
				Bitmap rotated = GraphicsHelper.rotateBitmap(shot, 90);
				shot.recycle();
				Bitmap frame = frameContainer.getDrawingCache();
				// preScale(1, -1) flips the rows of the rotated front-camera image before it is
				// merged.
				if (camMan.usingFrontCamera()) {
					Matrix matrix = new Matrix();
					matrix.preScale(1.0f, -1.0f);
					Bitmap mirror = Bitmap.createBitmap(rotated, 0, 0,
							rotated.getWidth(), rotated.getHeight(), matrix,
							false);
					rotated.recycle();
					combined = GraphicsHelper.compositePhotocardBitmaps(mirror,
							frame);
					mirror.recycle();
				} else {
					combined = GraphicsHelper.compositePhotocardBitmaps(
							rotated, frame);
					rotated.recycle();
				}

				resultContainer.setImageDrawable(new BitmapDrawable(
						getResources(), combined));
				frameContainer.setVisibility(View.GONE);
				if (rotateBtn != null) {
					rotateBtn.setVisibility(View.GONE);
				}
				captureBtn.setVisibility(View.GONE);
				saveShareBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
				// Stopping the preview keeps the result on screen; cancel restarts it.
				camMan.stopPreview();

			} catch (OutOfMemoryError e) {
				System.gc();
				Log.e(TAG, "OOM", e);
				camMan.startPreview();
			} catch (Exception e) {
				Log.e(TAG, "an error occured while combining photocard images",
						e);
				MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 203:
			// For results other than 125 and 126, a logged-in user with an accountType extra
			// shares through that account; any other case records an Email share.
			if (resultCode != 125 && resultCode != 126) {
				if (Utils.isLoggedIn() && data != null
						&& data.hasExtra(IntentExtras.get("accountType"))) {
					String shareType = data
							.getStringExtra(IntentExtras.get("accountType"));

					if (!Utils.isEmpty(shareType)) {
						shareClickListener.socialShare(shareType);
					}
				} else {
					ShareActionHelper.trackShare(confMan.getAppId(), "Email");
				}
			}
			break;
		}
	}

	@Override
	public void onMediaScannerConnected() {
		// savedImageFilePath was set by SaveToDiskTask before connect was called.
		mediaScannerConnection.scanFile(savedImageFilePath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mediaScannerConnection.disconnect();
		// A null uri means the file was not registered, and a failure toast is shown on the UI
		// thread.
		if (uri == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					savePicFailed();
				}
			});

		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					String.format(context.getString(R.string.image_saved_on_sd),
							confMan.getAppName());
				}
			});
		}
	}

	private static void savePicFailed() {
		MoroToast.makeText(R.string.error_save_failed_sdcard, Toast.LENGTH_SHORT);
	}

	@Override
	protected void onResume() {
		super.onResume();

		surfaceHolder = surfaceView.getHolder();

		// If the surface survived, the camera opens now; otherwise surfaceCreated opens it once
		// the surface exists.
		if (hasSurface) {
			initCamera();
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on every pause and reopened on resume or surface creation.
		camMan.stopPreview();
		camMan.closeDriver();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the driver twice if the callback repeats.
		if (!hasSurface) {
			hasSurface = true;
			surfaceHolder = holder;
			initCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera() {
		try {
			camMan.openDriver(surfaceHolder, true, false);
			// Takes height before width.
			camMan.setOptimalPreviewSize(surfaceHeight, surfaceWidth);

		} catch (IOException ioe) {
			Log.e(TAG, "", ioe);
			displayFrameworkBugMessage();
			return;
		} catch (RuntimeException e) {
			Log.e(TAG, "Unexpected error initializating camera:", e);
			displayFrameworkBugMessage();
			return;
		}
		// Reached only when opening succeeded; on failure a dialog appears that uses
		// FinishListener for both OK and cancel.
		camMan.startPreview();
	}

	private void displayFrameworkBugMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		FinishListener finishListener = new FinishListener(this);
		builder.setPositiveButton(R.string.ok, finishListener);
		builder.setOnCancelListener(finishListener);
		builder.show();
	}

	/**
	 * Does nothing unless social is enabled and the age check passed.
	 */
	private void share() {
		if (Debug.SOCIAL_ENABLED && ageVerified) {
			shareClickListener.setSavedImagePath(savedImageFilePath);
			shareClickListener.setShareTitle(context.getString(R.string.photo));
			shareClickListener.execute();
		}
	}

	/**
	 * Sends the saved file as the multipart field image, with an empty body field, to the post URL
	 * for this photocard id. This runs on a new thread, and uploadDone then hides progress and
	 * shares whatever the upload returned.
	 */
	private void uploadToGallery() {
		progressText.setText(R.string.uploading);
		progress.setVisibility(View.VISIBLE);

		String photocardId = extras.getString(IntentExtras.get("id"));
		final String url = confMan.getPhotocardsPostUrl(photocardId);

		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("body", ""));
				MultipartPostRequest mpr = new MultipartPostRequest(url, params,
						savedImageFilePath, "image");
				mpr.upload();
				handler.post(uploadDone);
			}
		}, Strings.build(TAG, "->", "postPhoto photocards Runnable")).start();

	}

	/**
	 * DIALOG_SAVING is removed with removeDialog in onPostExecute, so a fresh one is built for
	 * each save.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		case DIALOG_POST_PHOTO:
			d = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.post_to_gallery_title)
					.setMessage(getString(R.string.post_to_gallery_body))
					.setPositiveButton(R.string.post,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									uploadToGallery();
								}
							})
					.setNegativeButton(R.string.dont_post,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									share();
								}
							}).create();
			break;
		case DIALOG_SAVING:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.saving));
			d = pd;
			break;
		default:
			d = null;
			break;
		}
		return d;
	}
}
