/*
 * Builds and launches an Android share chooser for one item. execute() sets an in-progress flag,
 * and determineAction() then checks the network and creates a chooser thread without starting it.
 * Next, an AsyncTask fetches the message body when none was set. The chooser thread then starts in
 * one of two ways: right away when there is no image URL or the share type is "like", or else
 * after the image is saved as a PNG and the media scanner reports it. The chooser combines one
 * ACTION_SEND intent per installed package with in-app social, calendar, contact and image-view
 * entries, and launches with request code 203. Setters and background threads share the same
 * mutable fields.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.user.SocialAccounts;
import net.lordarel.app_43249.user.SocialShare;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.ShareActionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;
import net.lordarel.models.DataRow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OnShareClickListener extends MoroActionListener implements MediaScannerConnection.MediaScannerConnectionClient {

	public static final String TAG = OnShareClickListener.class.getName();

	/**
	 * saveImage passes quality 100, but PNG is lossless, so Bitmap.compress ignores that value.
	 */
	private static final Bitmap.CompressFormat SAVED_IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

	/**
	 * Created in init with this listener as client, so connect() leads to onMediaScannerConnected
	 * and then onScanCompleted, which starts the chooser.
	 */
	private MediaScannerConnection mediaScannerConnection;
	
	/**
	 * Non-null only while an image is being saved and scanned.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Guards against overlapping shares; it is cleared at the end of the chooser thread's run,
	 * when offline, or when saving the image fails.
	 */
	private boolean inProgress;
	/**
	 * When true, the per-package ACTION_SEND targets are dropped on Honeycomb and later, but kept
	 * on pre-Honeycomb devices.
	 */
	private boolean socialOnly;
	/**
	 * When true, only ACTION_SEND targets for mail packages are kept, and all social, calendar,
	 * contact and image-view entries are skipped.
	 */
	private boolean emailOnly;
	private String itemId;
	private String shareTitle;
	/**
	 * A "like" type skips image saving, and a "photocard" type adds the saved image path to social
	 * share intents.
	 */
	private String shareType = "item";
	/**
	 * When empty, doInBackground fills it from the server or from a locally built fallback before
	 * the chooser runs.
	 */
	private String messageBody;
	private String imageUrl;
	private String savedImagePath;
	private DataRow contactItem;
	private DataRow calendarItem;
	/**
	 * A new thread is created on each determineAction call and started once, from either
	 * onPostExecute or onScanCompleted.
	 */
	private Thread chooserThread;

	public OnShareClickListener(Activity activity, String itemId) {
		super(activity);
		init(itemId);
	}

	public OnShareClickListener(Activity activity, String itemId,
			OnUserActionSharing callback) {
		super(activity);
		this.callback = callback;
		init(itemId);
	}

	private void init(String _itemId) {
		mediaScannerConnection = new MediaScannerConnection(App.get(), this);
		itemId = _itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSavedImagePath(String savedImagePath) {
		this.savedImagePath = savedImagePath;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public void setContactItem(DataRow item) {
		contactItem = item;
	}

	public void setCalendartItem(DataRow item) {
		calendarItem = item;
	}

	public void setEmailOnly(boolean emailOnly) {
		this.emailOnly = emailOnly;
	}

	public void setSocialOnly(boolean socialOnly) {
		this.socialOnly = socialOnly;
	}

	/**
	 * Like the other execute overloads, this overwrites the fields even while a share is in
	 * progress, and the values persist into later calls.
	 */
	public void execute(String type) {
		shareType = type;
		this.execute();
	}

	public void execute(String type, String title) {
		shareTitle = title;
		shareType = type;
		this.execute();
	}

	public void execute(String _itemId, String type, String title) {
		itemId = _itemId;
		shareTitle = title;
		shareType = type;
		this.execute();
	}

	@Override
	public void execute() {
		// A second call while the flag is set is ignored. The flag clears only when the chooser
		// thread finishes, when the device is offline, or when saving fails.
		if (!inProgress) {
			inProgress = true;
			if (Utils.isEmpty(shareType))
				shareType = "item";
			determineAction();
		}
	}

	private void determineAction() {
		// if the network is not available right now...
		if (!Utils.isNetworkUp()) {

			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			// Clearing the flag here lets the next tap try again.
			inProgress = false;

		} else {

			// The thread is not started yet, because its intents read messageBody and
			// savedImagePath when it runs, and both may still be filled in below.
			chooserThread = ThreadFactory
					.newThread(new Runnable() {

						@Override
						public void run() {

							Context context = App.get();
							List<Intent> targetedShareIntents = new ArrayList<Intent>();
							Intent shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							// Lists every activity that accepts a text/plain ACTION_SEND.
							List<ResolveInfo> resInfo = context
									.getPackageManager().queryIntentActivities(
											shareIntent, 0);

							if ((!resInfo.isEmpty())
									&& (socialOnly == false || Versions
											.preHoneycomb())) {
								for (ResolveInfo resolveInfo : resInfo) {
									String packageName = resolveInfo.activityInfo.packageName;
									Intent targetedShareIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									// Pinning the package makes each intent an explicit target for
									// that one app.
									targetedShareIntent.setPackage(packageName);
									targetedShareIntent.setType("text/plain");
									targetedShareIntent.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											String.format(activity
													.getString(R.string.share_subject),
													ConfigManager.get()
															.getAppName()));
									targetedShareIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											messageBody);
									// Messaging apps read the body from "sms_body" instead of
									// EXTRA_TEXT.
									targetedShareIntent.putExtra("sms_body",
											messageBody);
									if (!Utils.isEmpty(savedImagePath)) {
										targetedShareIntent.putExtra(
												Intent.EXTRA_STREAM,
												Uri.parse("file://"
														+ savedImagePath));
										targetedShareIntent.setType("image/*");
									}
									// Packages for these four services are left out of the list;
									// those services appear only through buildSocialIntent
									// entries, when enabled.
									if ((!packageName.contains("facebook"))
											&& (!packageName.contains("twitter"))
											&& (!packageName.contains("weibo"))
											&& (!packageName.contains("renren"))) {
										if (emailOnly) {
											// The Gmail package is matched separately because
											// "com.google.android.gm" does not contain "mail".
											if (packageName.contains("mail")
													|| packageName
															.contains("com.google.android.gm"))
												targetedShareIntents
														.add(targetedShareIntent);
										} else {
											targetedShareIntents
													.add(targetedShareIntent);
										}
									}
								}
							}
							if (!emailOnly) {
								if (Debug.SOCIAL_ENABLED) {
									for (String service : ConfigManager.get()
											.getShareServices()) {
										targetedShareIntents
												.add(buildSocialIntent(service
														.toLowerCase()));
									}
								}
								if (calendarItem != null) {
									// Built from city and state joined by a space, the body, venue
									// and address joined by a space, and the timestamp and end
									// values of the calendar row.
									Intent intent = ShareActionHelper
											.createCalendarIntent(
													Strings.build(new String[] {
															calendarItem
																	.getValue(R.string.K_CITY),
															" ",
															calendarItem
																	.getValue(R.string.K_STATE) }),
													calendarItem
															.getValue(R.string.K_BODY),
													Strings.build(new String[] {
															calendarItem
																	.getValue(R.string.K_VENUE),
															" ",
															calendarItem
																	.getValue(R.string.K_ADDRESS) }),
													calendarItem
															.getValue(R.string.K_TIMESTAMP),
													calendarItem
															.getValue(R.string.K_END));
									targetedShareIntents.add(intent);
								}
								if (contactItem != null) {
									// Opens the contact insert-or-edit screen, prefilled with the
									// row's name and phone.
									Intent intent = new Intent(
											Intent.ACTION_INSERT_OR_EDIT);
									intent.setType("vnd.android.cursor.item/person");
									intent.putExtra("name",
											contactItem.getValue("name"));
									intent.putExtra("phone",
											contactItem.getValue("phone"));
									targetedShareIntents.add(intent);
								}
								// Lets the user open the saved image itself.
								if (!Utils.isEmpty(savedImagePath)) {

									Intent intent = new Intent();
									intent.setAction(android.content.Intent.ACTION_VIEW);
									intent.setType("image/*");
									intent.setDataAndType(
											Uri.parse("file://" + savedImagePath),
											"image/*");
									targetedShareIntents.add(intent);
								}
							}
							if (!targetedShareIntents.isEmpty()) {

								// The first intent becomes the chooser's main target, and the rest
								// become EXTRA_INITIAL_INTENTS. For example, five collected
								// intents give one target and four initial intents.
								Intent targetIntent = targetedShareIntents
										.remove(0);
								Intent chooserIntent = Intent
										.createChooser(
												targetIntent,
												activity.getString(R.string.share));
								chooserIntent
										.putExtra(
												Intent.EXTRA_INITIAL_INTENTS,
												targetedShareIntents
														.toArray(new Parcelable[] {}));
								// socialShare also uses request code 203, so the activity receives
								// results from both paths under the same code.
								activity.startActivityForResult(chooserIntent,
										203);

							}
							// The flag is cleared once the chooser is launched, not when the user
							// picks a target, and it is also cleared when nothing was collected.
							inProgress = false;
						}
					}, Strings.build(new String[] { TAG, "->", "share()" }));

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// The request sends shareType as both share_type and item_type. It sends
					// item_guid only when an id is set, and always sends post_type "facebook".
					if (Utils.isEmpty(messageBody)) {
						HttpClient httpClient = HttpClient.get();
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("share_type",
								shareType));
						nameValuePairs.add(new BasicNameValuePair("item_type",
								shareType));
						if (Utils.isEmpty(shareTitle))
							shareTitle = shareType;
						nameValuePairs.add(new BasicNameValuePair("item_title",
								shareTitle));
						if (!Utils.isEmpty(itemId))
							nameValuePairs.add(new BasicNameValuePair(
									"item_guid", itemId));
						nameValuePairs.add(new BasicNameValuePair("post_type",
								"facebook"));
						try {
							String response = httpClient.postRequest(
									ConfigManager.get().getShareMessageUrl(),
									nameValuePairs);
							JSONObject json = new JSONObject(response);
							messageBody = json.getString("body");
						} catch (Exception e) {
							Log.v(TAG, "", e);
						}
						if (Utils.isEmpty(messageBody))
							messageBody = ShareActionHelper
									.makeShareEmailBody(messageBody,
											shareTitle, shareType);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the UI thread, which the progress dialog needs.
					if (Utils.isEmpty(imageUrl)
							|| shareType.equals("like")) {
						chooserThread.start();
					} else {
						// When the activity is finishing, neither the dialog nor the save starts,
						// so no chooser appears.
						if (!activity.isFinishing()) {
							showLoadingDialog();
							saveImage();
						}
					}
				}
			}.execute();

		}
	}
	
	/**
	 * Logged-out services get an intent for SocialAccounts, and logged-in ones get a SocialShare
	 * intent. Facebook and Twitter are checked through preference flags, and Weibo and Renren
	 * through a stored token and expiry.
	 */
	private LabeledIntent buildSocialIntent(String service) {
		Context context = App.get();
		Intent intent = null;
		if (service.equalsIgnoreCase("facebook")
				&& !prefMan.getBoolean("isLoggedInFacebook")) {
			intent = new Intent(App.get(), SocialAccounts.class);
		} else if (service.equalsIgnoreCase("twitter")
				&& !prefMan.getBoolean("isLoggedInTwitter")) {
			intent = new Intent(App.get(), SocialAccounts.class);
		} else if (service.equalsIgnoreCase("weibo")
				&& !Utils.isLoggedIn("weibo_token",
						"weibo_exp")) {
			intent = new Intent(App.get(), SocialAccounts.class);
		} else if (service.equalsIgnoreCase("renren")
				&& !Utils.isLoggedIn("renren_token",
						"renren_exp")) {
			intent = new Intent(App.get(), SocialAccounts.class);
		}
		if (intent == null) {
			intent = createSocialShareIntent(service);
		}
		intent.putExtra(IntentExtras.get("accountType"), service);
		// Both kinds of intent carry this custom action and the account type.
		intent.setAction("net.lordarel.app_43249.SOCIAL_SHARE");
		// The label and icon are resources named after the service; for example, "twitter" looks
		// up string and drawable resources named twitter. getIdentifier returns 0 when no resource
		// has that name.
		return new LabeledIntent(intent, context.getApplicationContext()
				.getPackageName(), context
				.getResources()
				.getIdentifier(service, "string",
						App.get().getApplicationContext().getPackageName()),
				context.getResources().getIdentifier(service, "drawable",
						App.get().getApplicationContext().getPackageName()));
	}

	private Intent createSocialShareIntent(String service) {
		Intent intent = new Intent(App.get(), SocialShare.class);
		intent.putExtra(IntentExtras.get("accountType"), service);
		intent.putExtra(IntentExtras.get("shareItemId"), itemId);
		intent.putExtra(IntentExtras.get("shareType"), shareType);
		intent.putExtra(IntentExtras.get("shareTitle"), shareTitle);
		// Only "photocard" shares send the saved image path, while the image URL is always sent.
		if ("photocard".equals(shareType))
			intent.putExtra(IntentExtras.get("shareImagePath"), savedImagePath);
		intent.putExtra(IntentExtras.get("shareImageUrl"), imageUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return intent;
	}

	/**
	 * Launches a social share directly, without the chooser or the in-progress guard.
	 */
	public void socialShare(String service) {
		activity.startActivityForResult(createSocialShareIntent(service),
				203);
	}

	private void showLoadingDialog() {
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setMessage(activity.getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog is showing, so both the scan path and the failure path can call
	 * it.
	 */
	private void destroyLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Saves the image on a background thread to external storage, under a folder named after the
	 * app, as <itemId>.png; for example, item id "42" becomes .../AppName/42.png. A null bitmap
	 * from ImageAccess throws inside the try block and ends in saveImageFailed.
	 */
	private void saveImage() {
		ThreadFactory
				.newThread(new Runnable() {
					@Override
					public void run() {
						try {
							String filepath = Strings.build(new String[] {
									Environment.getExternalStorageDirectory()
											.toString(), "/",
									ConfigManager.get().getAppName(), "/" });
							String filename = Strings.build(new String[] {
									itemId, ".png" });
							String fullfilepath = Strings.build(new String[] {
									filepath, filename });
							if (Utils.ensureFileExists(fullfilepath)) {
								OutputStream outstream = new FileOutputStream(
										fullfilepath);
								Bitmap bitmap = ImageAccess.get().getImage(
										imageUrl);
								boolean success = bitmap.compress(
										SAVED_IMAGE_COMPRESS_FORMAT, 100,
										outstream);
								outstream.close();
								if (success) {
									// The path is set before the scanner connects, because
									// onMediaScannerConnected scans savedImagePath.
									savedImagePath = fullfilepath;
									mediaScannerConnection.connect();
								} else {
									saveImageFailed();
								}
							} else {
								saveImageFailed();
							}
						} catch (Exception e) {
							Log.e(TAG, "Exception saving image to disk", e);
							saveImageFailed();
						}
					}
				}, Strings.build(new String[] { TAG, "->", "saveImage()" }))
				.start();
	}

	private void saveImageFailed() {
		// Posted through the inherited handler, so the dialog dismissal, toast and flag reset
		// happen there rather than on the calling thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				destroyLoadingDialog();
				toast(R.string.error_try_again);
				inProgress = false;
			}
		});
	}

	private void toast(int errorMessageResId) {
		MoroToast.makeText(errorMessageResId, Toast.LENGTH_SHORT);
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type makes the scanner infer the type from the .png extension.
		mediaScannerConnection.scanFile(savedImagePath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mediaScannerConnection.disconnect();
		destroyLoadingDialog();
		// A null uri means the scan failed. In that case saveImageFailed shows the error, and its
		// second dialog dismissal has no effect.
		if (uri != null) {
			chooserThread.start();
		} else {
			saveImageFailed();
		}
	}

}
