/*
 * Shows one content item's page in a WebView and links that page to native device features. The
 * page is loaded from a remote URL or from the index.html of a cached zip archive. The page asks
 * for native work by navigating to URLs of the SDK's own scheme: shouldOverrideUrlLoading splits
 * these into an action path and query parameters, and handleAction sends them to per-action
 * handlers. Handlers open other apps, keep key/value pairs in private shared preferences, toggle
 * the torch, show an action sheet or take photos. Results go back to the page as "javascript:"
 * URLs passed to loadUrl. The action sheet passes its state to the dialog through
 * mWebDialogBundle, and photo requests pass theirs to onActivityResult through the two pending
 * fields.
 */
package com.cyberen.sdk.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.helpers.Base64;
import com.cyberen.sdk.core.internal.util.FileUtility;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.SonicUI;
import com.cyberen.sdk.ui.internal.SonicResources;
import com.cyberen.sdk.ui.internal.SonicUIInternal;
import com.cyberen.sdk.ui.internal.cache.CacheCallback;
import com.cyberen.sdk.ui.internal.cache.SonicCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SonicContentWebViewActivity extends Activity {

	private static final String TAG = "SonicContentWebViewActivity";
	private static final String LAYOUT_VIEWER = "sonic_content_web_view_layout";
	private static final String ID_LOADING_LAYOUT = "sonic_content_loading_layout";
	private static final String ID_LOADING_PROGRESSBAR = "sonic_content_loading_progressbar";
	private static final String ID_WEB_VIEW = "sonic_content_web_view";
	private static final String ID_TITLE = "sonic_content_web_title";
	private static final String PREFS_WEB_STORAGE = ".sonic.web.storage";
	/**
	 * Tags the capture request from captureImage so that onActivityResult acts only on that
	 * result.
	 */
	private static final int REQUEST_CODE_CAMERA = 876554;

	private WebView mWebView;
	/**
	 * Tracks whether a page load is in progress; together with mRedirect it keeps a finish event
	 * that follows a redirect from marking the load as done.
	 */
	private boolean mLoadingFinished = true;
	private boolean mRedirect = false;
	/**
	 * True while the torch is lit; mWebCamera stays open only while it is on.
	 */
	private boolean mWebFlashlightOn;
	private Camera mWebCamera;
	private SharedPreferences mWebStorage;
	/**
	 * Runs delayed torch toggles; onDestroy drops anything still queued on it.
	 */
	private Handler mWebHandler = new Handler();
	/**
	 * JavaScript function that receives the photo as base64; set by the take-picture action.
	 */
	private String mWebPendingCallback;
	/**
	 * Tweet text waiting for a photo; set by the tweet-picture action. Both handlers clear both
	 * fields first, so at most one is set for a capture.
	 */
	private String mWebPendingTweet;
	/**
	 * Holds the action sheet title plus two parallel lists of labels and callbacks; a chosen row
	 * index picks the callback at the same index.
	 */
	private Bundle mWebDialogBundle;
	/**
	 * Set only after registration, so onDestroy skips unregistering when onCreate finished early
	 * for missing content.
	 */
	private boolean mReceiverRegistered;
	/** The content's own page, and the page the view was last sent to; see shouldOverrideUrlLoading. */
	private Uri mContentUri;
	private Uri mPageUri;

	/**
	 * Managed dialog id for showDialog, onCreateDialog and removeDialog.
	 */
	private static final int DIALOG_WEB_ID = 98765;
	private static final String DIALOG_WEB_TITLE = "title";
	private static final String DIALOG_WEB_VALUES = "values";
	private static final String DIALOG_WEB_CALLBACKS = "callbacks";

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera result is handled; other request codes and cancelled captures
		// just log the result code.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			if (data == null)
				com.cyberen.sdk.core.internal.util.Log.e(TAG, "Data is null for takePicture");
			else if (data.getExtras() == null)
				com.cyberen.sdk.core.internal.util.Log.e(TAG, "Extras is null for take picture");
			else {
				// With no output location in the capture intent, the camera returns a small bitmap
				// under the "data" extra.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				// save the picture to the media store
				String picUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
				com.cyberen.sdk.core.internal.util.Log.v(TAG, "CAMERA PIC SAVED : " + picUri);
				// A pending tweet takes priority; the picture is shared through its media store
				// URI together with the text.
				if (mWebPendingTweet != null) {
					// tweet the data
					Intent tweetIntent = findTwitterClient(this);
					if (tweetIntent != null) {
						tweetIntent.setType("image/jpeg");
						tweetIntent.putExtra(Intent.EXTRA_SUBJECT, mWebPendingTweet);
						tweetIntent.putExtra(Intent.EXTRA_TEXT, mWebPendingTweet);
						tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(picUri));
						startActivity(tweetIntent);
					}
				} else if (mWebPendingCallback != null) {
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 75 has no effect on the output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);
						String base64Image = Base64.encodeBytes(baos.toByteArray());
						baos.close();
						// For a callback named onPic this gives javascript:onPic('...base64...');
						// base64 output contains no quote, so the argument stays one string
						// literal.
						String url = String.format("javascript:%s('%s');", mWebPendingCallback, base64Image);
						WebView view = (WebView) findViewById(SonicUIInternal.getInternal().getResources().getResourceId(ID_WEB_VIEW));
						view.loadUrl(url);
					} catch (Exception e) {
						com.cyberen.sdk.core.internal.util.Log.e(TAG, "Unable to create encoded image", e);
						Toast.makeText(this, "Unable to create encoded image on this device", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			com.cyberen.sdk.core.internal.util.Log.e(TAG, "Result code: " + resultCode);
		}
	}

	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// cancel any open notifications
		SonicUI.get().cancelNotifications();

		SonicResources resources = SonicUIInternal.getInternal().getResources();
		// Checks that the layout and every view id exist before inflating, because all later
		// lookups go through these names.
		resources.confirmResourcesExist(LAYOUT_VIEWER, ID_WEB_VIEW, ID_LOADING_LAYOUT, ID_LOADING_PROGRESSBAR, ID_TITLE);
		setContentView(resources.getResourceLayout(LAYOUT_VIEWER));

		mWebView = (WebView) findViewById(resources.getResourceId(ID_WEB_VIEW));
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Fully transparent background, so the layout behind the page shows through until the
		// content paints.
		mWebView.setBackgroundColor(0x00000000);
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				if (mimetype.startsWith("audio"))
					mimetype = "audio/*";
				if (mimetype.startsWith("video"))
					mimetype = "video/*";
				viewIntent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(viewIntent);
					finish();
				} catch (ActivityNotFoundException ex) {
					com.cyberen.sdk.core.internal.util.Log.w("YourLogTag", "Couldn't find activity to view mimetype: " + mimetype);
				}
			}
		});
		// The loading layer stays up until onPageFinished or loadLocalFile hides it.
		showLoading();

		if (SonicUI.get().getClient() != null)
			SonicUI.get().getClient().decorateContentWebViewActivity(this);

		// The content id extra defaults to 0; if no content matches, the activity closes at once.
		long contentId = getIntent().getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0);
		SonicContent content = Sonic.get().getContent(contentId);
		if (content == null) {
			finish();
		} else {
			// load the content
			loadContent(content);

			// listen for signal heard events
			IntentFilter filter = new IntentFilter();
			// Registered only when content loaded, which keeps the mReceiverRegistered flag
			// accurate.
			filter.addAction("com.cyberen.sdk.ACTION_SIGNAL_HEARD_INTENT");
			registerReceiver(mSignalReceiver, filter);
			mReceiverRegistered = true;
		}
	}

	/**
	 * Starts the camera app; the photo comes back in onActivityResult under REQUEST_CODE_CAMERA.
	 */
	private void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * Builds the action sheet from mWebDialogBundle, so the bundle must be filled before
	 * showDialog(DIALOG_WEB_ID) is called.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_WEB_ID) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(mWebDialogBundle.getString(DIALOG_WEB_TITLE));
			ArrayList<String> values = mWebDialogBundle.getStringArrayList(DIALOG_WEB_VALUES);
			String[] arr = new String[values.size()];
			for (int x = 0; x < arr.length; x++)
				arr[x] = values.get(x);
			builder.setItems(arr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Removing the dialog makes the next showDialog rebuild it from the new bundle
					// instead of reusing the cached instance.
					removeDialog(DIALOG_WEB_ID);
					handleActionActionSheetResult(which);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					removeDialog(DIALOG_WEB_ID);
					// A cancel is reported as -1, which handleActionActionSheetResult treats as no
					// choice.
					handleActionActionSheetResult(-1);
				}
			});
			dialog = builder.create();
		} else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	protected void onDestroy() {
		com.cyberen.sdk.core.internal.util.Log.v(TAG, "onDestroy() ");
		if (mReceiverRegistered)
			unregisterReceiver(mSignalReceiver);
		// Drops queued torch toggles so none runs against a destroyed activity; a torch left on is
		// then released directly.
		mWebHandler.removeCallbacksAndMessages(null);
		if (mWebCamera != null) {
			mWebCamera.stopPreview();
			mWebCamera.release();
			mWebCamera = null;
			mWebFlashlightOn = false;
		}
		super.onDestroy();
	}

	/**
	 * Reloads the page for a new content id but keeps the receiver already registered; unknown
	 * content leaves the current page in place.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		long contentId = intent.getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0);
		SonicContent content = Sonic.get().getContent(contentId);
		if (content == null) {
			com.cyberen.sdk.core.internal.util.Log.e(TAG, "No content");
		} else
			// load the content
			loadContent(content);
	}

	protected void onResume() {
		super.onResume();
		// Restarts signal listening every time the activity returns to the foreground.
		Sonic.get().startListening();
	}

	private void handleActionActionSheetResult(int result) {
		SonicResources resources = SonicUIInternal.getInternal().getResources();
		com.cyberen.sdk.core.internal.util.Log.v(TAG, "Action sheet response: " + result);
		if (result == -1)
			com.cyberen.sdk.core.internal.util.Log.v(TAG, "Action sheet canceled");
		else {
			// Index into the parallel callback list; with callbacks ["a()","b()"] and choice 1
			// this loads javascript:b().
			String url = String.format("javascript:%s", mWebDialogBundle.getStringArrayList(DIALOG_WEB_CALLBACKS).get(result));
			com.cyberen.sdk.core.internal.util.Log.v(TAG, "Callback URL: " + url);
			WebView view = (WebView) findViewById(resources.getResourceId(ID_WEB_VIEW));
			view.loadUrl(url);
			// Cleared only after a real choice; after a cancel the bundle stays until the next
			// action sheet replaces it.
			mWebDialogBundle = null;
		}
	}

	private void loadContent(SonicContent content) {
		TextView tv = ((TextView) findViewById(SonicUIInternal.getInternal().getResources().getResourceId(ID_TITLE)));
		tv.setText(content.getField("TITLE"));

		String url = content.getField("URL");
		// Archive content goes through the cache. A file the cache returns that already exists is
		// loaded at once. The callback also loads the file when the cache reports it available,
		// and shows a toast on failure.
		if (url.endsWith(".zip")) {
			// cache the file
			File cacheFile = SonicCache.get().getCacheFile(url, new CacheCallback() {
				public void onFileAvailable(String fileUrl, File file) {
					loadLocalFile(file);
				}

				public void onFileFailed(String fileUrl, String msg, Exception e) {
					Toast.makeText(SonicContentWebViewActivity.this, "Unable to load content", Toast.LENGTH_LONG).show();
				}
			});
			if (cacheFile != null && cacheFile.exists())
				loadLocalFile(cacheFile);
		} else {
			// For remote content both URIs start as the content URL, so actions from that scheme
			// and host pass the origin check.
			mContentUri = mPageUri = Uri.parse(url);
			mWebView.loadUrl(content.getField("URL"));
		}
	}

	private void loadLocalFile(File file) {
		WebView view = (WebView) findViewById(SonicUIInternal.getInternal().getResources().getResourceId(ID_WEB_VIEW));
		// Reads index.html from the archive's unpacked directory. Using that directory's file URL
		// as the base lets relative links resolve inside the archive, and it sets the origin that
		// actions are checked against.
		String path = SonicCache.get().getCacheArchivePath(file.getAbsolutePath());
		File archive = new File(path);
		String html = FileUtility.readFileAsString(new File(archive, "index.html").getAbsolutePath());
		try {
			String base = archive.toURL().toString();
			mContentUri = mPageUri = Uri.parse(base);
			view.loadDataWithBaseURL(base, html, "text/html", "utf-8", null);
			hideLoading();
		} catch (Exception e) {
			com.cyberen.sdk.core.internal.util.Log.e(TAG, "Failed to load content", e);
		}
	}

	public void showLoading() {
		SonicResources resources = SonicUIInternal.getInternal().getResources();
		((ProgressBar) findViewById(resources.getResourceId(ID_LOADING_PROGRESSBAR))).setIndeterminate(true);
		findViewById(resources.getResourceId(ID_LOADING_LAYOUT)).setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		SonicResources resources = SonicUIInternal.getInternal().getResources();
		((ProgressBar) findViewById(resources.getResourceId(ID_LOADING_PROGRESSBAR))).setIndeterminate(false);
		findViewById(resources.getResourceId(ID_LOADING_LAYOUT)).setVisibility(View.GONE);
	}

	/**
	 * Created lazily and kept private to the app; the get, save and remove actions share this one
	 * store, and it lasts across launches.
	 */
	private SharedPreferences getWebStorage() {
		if (mWebStorage == null)
			mWebStorage = getSharedPreferences(PREFS_WEB_STORAGE, Context.MODE_PRIVATE);
		return mWebStorage;
	}

	/**
	 * Passes heard signals on to the page.
	 */
	private BroadcastReceiver mSignalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Extras that are missing default to -1 and are rejected below, so only complete
			// signals reach the page.
			if (mWebView != null && action.equals("com.cyberen.sdk.ACTION_SIGNAL_HEARD_INTENT")) {
				long beaconId = intent.getLongExtra("com.cyberen.sdk.EXTRA_CODE", -1);
				long timeIndex = intent.getLongExtra("com.cyberen.sdk.EXTRA_TIME_INTERVAL", -1);
				// A code of 42 at interval 7 becomes javascript:didHearCode('42','7');.
				if (beaconId >= 0 && timeIndex >= 0) {
					// call a javascript function named didHearCode
					// which takes the following parameters
					// didHearCode(beaconId,timeIndex)
					mWebView.loadUrl(String.format("javascript:didHearCode('%s','%s');", beaconId, timeIndex));
				} else {
					Log.e(TAG, "Invalid beacon/time index, not passing to web view.");
				}
			}
		}
	};

	/**
	 * Opens the camera in torch mode if none is held. Turning off stops and releases it; turning
	 * on starts the preview, which lights the torch.
	 */
	private void toggleFlashlight(long delay) {
		if (mWebCamera == null) {
			mWebCamera = Camera.open();
			Camera.Parameters mWebParams = mWebCamera.getParameters();
			mWebParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mWebCamera.setParameters(mWebParams);
		}
		if (mWebFlashlightOn) {
			mWebCamera.stopPreview();
			mWebCamera.release();
			mWebCamera = null;
		} else {
			mWebCamera.startPreview();
		}

		mWebFlashlightOn = !mWebFlashlightOn;

		// A positive delay schedules one toggle back. Seconds set to 3 lights the torch, and 3000
		// ms later toggleFlashlight(0) turns it off with no further repeat.
		if (delay > 0) {
			mWebHandler.postDelayed(new Runnable() {
				public void run() {
					toggleFlashlight(0);
				}
			}, delay);
		}
	}

	/**
	 * Lists launcher activities and checks the known package prefixes in array order. It returns
	 * an intent that carries only the matched package; callers add type and extras. Shows a toast
	 * and returns null when none matches.
	 */
	public static Intent findTwitterClient(Context context) {
		final String[] twitterApps = {
				"com.twitter.android",
				"com.twidroid",
				"com.handmark.tweetcaster",
				"com.thedeck.android" };
		Intent tweetIntent = new Intent(Intent.ACTION_MAIN);
		tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.GET_INTENT_FILTERS);
		// the first known client in list order wins
		for (int i = 0; i < twitterApps.length; i++) {
			Iterator<ResolveInfo> iter = list.iterator();
			while (iter.hasNext()) {
				ResolveInfo resolveInfo = iter.next();
				String pkg = resolveInfo.activityInfo.packageName;
				if (pkg != null && pkg.startsWith(twitterApps[i])) {
					Intent clientIntent = new Intent();
					clientIntent.setPackage(pkg);
					return clientIntent;
				}
			}
		}
		Toast.makeText(context, "No twitter client found on device", Toast.LENGTH_LONG).show();
		return null;
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		// The "json" parameter is URL-decoded, base64-decoded, then parsed. Without it jObject
		// stays null, and a handler that reads it throws into the catch below. Action names
		// include the leading slash and match without regard to case.
		private void handleAction(WebView view, String action, Map<String, String> params) {
			JSONObject jObject = null;
			try {
				if (params.containsKey("json")) {
					String json = new String(Base64.decode(URLDecoder.decode(params.get("json"))));
					jObject = new JSONObject(json);
				}
				if (action.equalsIgnoreCase("/launch")) {
					handleActionLaunch(view, params, jObject);
				} else if (action.equalsIgnoreCase("/email")) {
					handleActionEmail(view, params, jObject);
				} else if (action.equalsIgnoreCase("/logEvent")) {
					handleActionLogEvent(view, params, jObject);
				} else if (action.equalsIgnoreCase("/getuuid")) {
					handleActionGetUUID(view, params, jObject);
				} else if (action.equalsIgnoreCase("/actionsheet")) {
					handleActionActionSheet(view, params, jObject);
				} else if (action.equalsIgnoreCase("/tweet")) {
					handleActionTweet(view, params, jObject);
				} else if (action.equalsIgnoreCase("/tweetPic")) {
					handleActionTweetPic(view, params, jObject);
				} else if (action.equalsIgnoreCase("/takePicture")) {
					handleActionTakePicture(view, params, jObject);
				} else if (action.equalsIgnoreCase("/dismissKeyboard")) {
					handleActionDismissKeyboard(view, params, jObject);
				} else if (action.equalsIgnoreCase("/getValueForKey")) {
					handleActionGetValue(view, params, jObject);
				} else if (action.equalsIgnoreCase("/saveKeyAndValue")) {
					handleActionSaveValue(view, params, jObject);
				} else if (action.equalsIgnoreCase("/removeValueForKey")) {
					handleActionRemoveValue(view, params, jObject);
				} else if (action.equalsIgnoreCase("/flash")) {
					handleActionFlash(view, params, jObject);
				} else {
					com.cyberen.sdk.core.internal.util.Log.w(TAG, "Unknown action in handleAction(): " + action);
				}
			} catch (Exception e) {
				com.cyberen.sdk.core.internal.util.Log.e(TAG, "Failed to process Sonic Action: " + action + " params (" + params.toString() + ")", e);
			}
		}

		// Each element of values needs both "title" and "callback"; getString throws when either
		// is missing, and no dialog is shown.
		private void handleActionActionSheet(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			String title = jObject.has("title") ? jObject.getString("title") : null;
			JSONArray values = jObject.has("values") ? jObject.getJSONArray("values") : null;
			if (title != null && values != null) {
				ArrayList<String> labels = new ArrayList<String>();
				ArrayList<String> callbacks = new ArrayList<String>();
				for (int x = 0; x < values.length(); x++) {
					JSONObject o = values.getJSONObject(x);
					labels.add(o.getString("title"));
					callbacks.add(o.getString("callback"));
				}
				mWebDialogBundle = new Bundle();
				mWebDialogBundle.putString(DIALOG_WEB_TITLE, title);
				mWebDialogBundle.putStringArrayList(DIALOG_WEB_VALUES, labels);
				mWebDialogBundle.putStringArrayList(DIALOG_WEB_CALLBACKS, callbacks);
				showDialog(DIALOG_WEB_ID);
			} else
				com.cyberen.sdk.core.internal.util.Log.e(TAG, "To create an action sheet or dialog dynamically both title and values are required");
		}

		private void handleActionDismissKeyboard(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
		}

		private void handleActionEmail(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			// Missing fields become empty strings, so the chooser always opens.
			String subject = jObject.has("subject") ? jObject.getString("subject") : "";
			String data = jObject.has("data") ? jObject.getString("data") : "";
			String to = jObject.has("to") ? jObject.getString("to") : "";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
			intent.putExtra(android.content.Intent.EXTRA_TEXT, data);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			startActivity(intent);
		}

		private void handleActionFlash(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				Toast.makeText(SonicContentWebViewActivity.this, "No LED on this device", Toast.LENGTH_LONG).show();
			} else {
				// Seconds are turned into milliseconds: 2 gives a delay of 2000, and no field
				// gives 0, which leaves the torch in its new state.
				long delay = jObject.has("seconds") ? (jObject.getInt("seconds") * 1000) : 0;
				toggleFlashlight(delay);
			}
		}

		private void handleActionGetUUID(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			String uuid = Sonic.get().getDeviceId(SonicContentWebViewActivity.this);
			String callback = jObject.has("callback") ? jObject.getString("callback") : null;
			// The device id goes back only through a callback, so without one nothing is returned
			// to the page.
			if (callback == null)
				com.cyberen.sdk.core.internal.util.Log.e(TAG, "Callback can not be null for getuuid");
			else {
				String url = String.format("javascript:%s('%s');", callback, uuid);
				view.loadUrl(url);
			}
		}

		private void handleActionGetValue(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			String callback = jObject.has("callback") ? jObject.getString("callback") : null;
			String key = jObject.getString("key");
			// A key not in storage yields null, which String.format writes as the text null, so
			// callback cb gets javascript:cb('null').
			String value = getWebStorage().getString(key, null);
			if (callback != null) {
				String url = String.format("javascript:%s('%s');", callback, value);
				view.loadUrl(url);
			}
		}

		private void handleActionLaunch(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			String url = jObject.getString("url");
			if (url == null)
				com.cyberen.sdk.core.internal.util.Log.e(TAG, "URL is null");
			else {
				// Opens the URL with whatever app handles it, outside this WebView.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(it);
			}
		}

		private void handleActionLogEvent(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			com.cyberen.sdk.core.internal.util.Log.e(TAG, "SONIC NOTIFY : " + (jObject.has("eventName") ? jObject.getString("eventName") : "") + " - " + (jObject.has("value") ? jObject.getString("value") : ""));
		}

		private void handleActionRemoveValue(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			String callback = jObject.has("callback") ? jObject.getString("callback") : null;
			String key = jObject.getString("key");
			SharedPreferences.Editor editor = getWebStorage().edit();
			editor.remove(key);
			// commit writes synchronously, so the store is already updated when the callback runs.
			editor.commit();
			if (callback != null) {
				String url = String.format("javascript:%s();", callback);
				view.loadUrl(url);
			}
		}

		private void handleActionSaveValue(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			String callback = jObject.has("callback") ? jObject.getString("callback") : null;
			String key = jObject.getString("key");
			// A "value" field is required; getString throws if it is absent.
			String value = jObject.getString("value") == null ? "" : jObject.getString("value");
			SharedPreferences.Editor editor = getWebStorage().edit();
			editor.putString(key, value);
			editor.commit();
			if (callback != null) {
				String url = String.format("javascript:%s();", callback);
				view.loadUrl(url);
			}
		}

		private void handleActionTakePicture(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			// Both pending fields are cleared so onActivityResult acts only for this request;
			// without "cb" no photo is taken.
			mWebPendingCallback = null;
			mWebPendingTweet = null;
			if (jObject.has("cb")) {
				mWebPendingCallback = jObject.getString("cb");
				captureImage();
			}
		}

		private void handleActionTweet(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			Intent tweetIntent = findTwitterClient(SonicContentWebViewActivity.this);
			if (tweetIntent != null) {
				tweetIntent.setType("text/plain");
				tweetIntent.putExtra(Intent.EXTRA_SUBJECT, jObject.getString("data"));
				tweetIntent.putExtra(Intent.EXTRA_TEXT, jObject.getString("data"));
				// The sharing app starts in its own task.
				tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // make
																		// new
																		// activity
				startActivity(tweetIntent);
			}
		}

		private void handleActionTweetPic(WebView view, Map<String, String> params, JSONObject jObject) throws Exception {
			mWebPendingCallback = null;
			mWebPendingTweet = null;
			Intent tweetIntent = findTwitterClient(SonicContentWebViewActivity.this);
			if (tweetIntent != null) {
				// Needs both an installed client and "data"; the tweet itself is sent from
				// onActivityResult once the photo returns.
				if (jObject.has("data")) {
					// need to take a picture
					mWebPendingTweet = jObject.getString("data");
					captureImage();
				}
			}
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		};

		public void onPageFinished(WebView view, String url) {
			// A finish event right after a redirect leaves mLoadingFinished false; the flag resets
			// for the next load.
			if (!mRedirect)
				mLoadingFinished = true;

			// hide loading
			hideLoading();
			mRedirect = false;
		}

		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Marks a load in progress so shouldOverrideUrlLoading can spot redirects.
			mLoadingFinished = false;
		};

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			com.cyberen.sdk.core.internal.util.Log.e(TAG, "Error occured while loading web page: " + failingUrl);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			com.cyberen.sdk.core.internal.util.Log.d(TAG, "Checking url: " + url);
			try {
				// A URL without ':' makes substring throw; the catch logs it and the URL is then
				// loaded like a normal page.
				String scheme = url.substring(0, url.indexOf(":"));
				if (scheme.equalsIgnoreCase("cyberen")) {
					// Only a page of the content's own scheme and host may run native actions.
					if (mContentUri == null || !TextUtils.equals(mPageUri.getScheme(), mContentUri.getScheme())
							|| !TextUtils.equals(mPageUri.getHost(), mContentUri.getHost())) {
						// A blocked action URL is consumed without loading, so the page stays
						// where it is.
						return true;
					}
					int qLoc = url.indexOf("?");
					// might not have params so stop at the action
					String action = qLoc == -1 ? url : url.substring(0, qLoc);
					int aLoc = action.lastIndexOf("/");
					if (qLoc == -1)
						qLoc = action.length();
					action = url.substring(aLoc, qLoc);
					com.cyberen.sdk.core.internal.util.Log.d(TAG, "Executing SONIC ACTION: " + action);
					Map<String, String> params = new HashMap<String, String>();
					// The query is parsed only when at least two characters follow the '?'; a pair
					// without '=' throws on data[1] and ends in the catch.
					if (qLoc < url.length() - 2) {
						String[] value = url.substring(qLoc + 1).split("&");
						for (String pair : value) {
							String[] data = pair.split("=");
							params.put(data[0], data[1]);
						}
					}
					handleAction(view, action, params);
					return true;
				}
			} catch (Exception e) {
				com.cyberen.sdk.core.internal.util.Log.e(TAG, "Failed to parse url:", e);
			}

			// Redirected again ... may take a while
			if (!mLoadingFinished) {
				mRedirect = true;
			}

			mLoadingFinished = false;
			// Records the page being loaded, so later action URLs are checked against the page
			// that issued them.
			mPageUri = Uri.parse(url);
			// Every navigation is loaded in this view and reported as handled, so links never
			// leave the activity.
			view.loadUrl(url);
			return true;
		}
	};

}
