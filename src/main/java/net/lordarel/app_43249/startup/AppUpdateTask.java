package net.lordarel.app_43249.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.App;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;

/**
 * AppUpdateTask is a version poller. Will hit the update service at app startup and determine the current version.
 * If the application currently running has a version less that the current build, will offer the user an update.
 * Only if user opts-in will the client download and install the new version.
 */
class AppUpdateTask extends StartupTaskAbstract
{
	static final String				TAG							= AppUpdateTask.class.getName();
	private ConfigManager			confMan						= ConfigManager.get();
	private Handler					handler						= new Handler(Looper.getMainLooper());
	private FragmentActivity		activity;
	private String					downloadUrl;
	private String					latestVersion;

	AppUpdateTask(final FragmentActivity activity, final Handler target)
	{
		super(target);

		this.activity = activity;
	}

	@Override
	public void execute()
	{
		boolean updateCheck = confMan.getValue(R.string.K_ANDROID_UPDATE_CHECK).equals("1");
		// The check runs if either the remote config key is "1" or the check_version resource is
		// true.
		if (updateCheck | Utils.isTrue(App.get().getString(R.string.check_version))) {
			new DetermineCurrentVersionTask().execute();
		} else {
			Log.i(TAG, "No update check used");
			Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
			msg.sendToTarget();
		}
	}

	/**
	 * Generic error handler. Posts a retry toast and attempts to proceed to the next phase.
	 */
	private void error(Exception e)
	{
		Log.e(TAG, "Unexpected error with version update", e);
		// This can be called from doInBackground, so the toast is posted to the main looper.
		// Startup still advances, so a failed update never blocks launch.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
			}
		});
		
		Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
		msg.sendToTarget();
	}

	/**
	 * Checks that the downloaded archive is this application and is signed with the same certificates as the installed build.
	 */
	private boolean matchesInstalledSignature(File apk) throws PackageManager.NameNotFoundException
	{
		Context ctx = App.get();
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An archive with a different package name is rejected before any signatures are compared.
		if (archiveInfo == null || !ctx.getPackageName().equals(archiveInfo.packageName)) return false;
		PackageInfo installedInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
		Signature[] archiveSigs = archiveInfo.signatures;
		Signature[] installedSigs = installedInfo.signatures;
		// An archive with no signatures is rejected. Arrays.equals needs the same certificates in
		// the same order.
		if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) return false;
		return Arrays.equals(archiveSigs, installedSigs);
	}

	/**
	 * Asks the user if they'd like to download the latest version of the app.
	 */
	private class AppUpdatePrompt extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			return new AlertDialog.Builder(activity).setIcon(R.drawable.icon)
					.setMessage(activity.getString(R.string.application_download_text))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// The download runs in the background. Startup advances later through
							// request code 402 or error().
							new GetNewVersionTask().execute();
						}
					}).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface pDialog, int whichButton)
						{
							pDialog.dismiss();
							Log.w(TAG, "User rejected version update");
							// Declining skips the update and carries on with startup.
							Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
							msg.sendToTarget();
						}
					}).create();
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			super.onCancel(dialog);
			Log.w(TAG, "User dismissed version update prompt");
			Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
			msg.sendToTarget();
		}
	}
	
	/**
	 * Determines the latest version binary, then hands control to appropriate dialog.
	 */
	private class DetermineCurrentVersionTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{		
			try
			{
				Log.i(TAG, "Performing version check....");
				String url = Strings.build(App.get().getString(R.string.launcher_info_url),App.get().getString(R.string.app_id));		
				HttpClient httpClient = HttpClient.get();
				// The response is "url,version". For example, "a/b/app.apk,2.1" gives downloadUrl
				// "a/b/app.apk" and latestVersion "2.1". Extra tokens are ignored. With fewer than
				// two tokens, both fields keep their earlier values.
				String[] tokens = httpClient.makeHttpGetRequestGetString(url).split(",");
				if (tokens != null && tokens.length > 1)
				{
					downloadUrl = tokens[0];
					latestVersion = tokens[1];
				}
			}
			catch (Exception e)
			{
				// Failures are only logged here; onPostExecute then reports the empty downloadUrl.
				Log.e(TAG, "An unexpected error has occurred while checking the client's current version", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{	
			// This runs on the main thread, after the fields written in doInBackground are
			// visible.
			if(Utils.isEmpty(downloadUrl)){
				error(new Exception("downloadUrl variable unexpectedly empty. Aborting."));
			}else{
				if (needsUpdate())
				{
					Log.w(TAG, "Version check complete. Application needs update!");
					// Startup waits here until a dialog button, the download or error() posts the
					// next step.
					new AppUpdatePrompt().show(activity.getSupportFragmentManager(), "app_update");
				}
				else
				{
					Log.i(TAG, "Version check complete. Application is up-to-date.");
					Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
					msg.sendToTarget();
				}
			}
		}
		
		/**
		 * Determines if the application needs to be updated or not.
		 * @return boolean - Whether supplied version number is greater that currently running application.
		 */
		private boolean needsUpdate()
		{
			boolean result = false;
			
			try {
				Context ctx = App.get();
				// If the package cannot be found, the result stays false and no update is offered.
				PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				String currentVersion = packageInfo.versionName;
				result = Versions.compareVersion(currentVersion, latestVersion);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e(TAG, "", e);
			}
			return result;
		}
	}

	/**
	 * Downloads latest version of the application.
	 */
	private class GetNewVersionTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				Log.i(TAG, Strings.build("Application download url: ", downloadUrl));
				Intent intent = null;
				
				// Any URL containing ".apk" anywhere is downloaded and checked. Any other URL is
				// opened with ACTION_VIEW.
				if (downloadUrl.indexOf(".apk") > -1)
				{
					Log.i(TAG, "Downloading new .apk file...");
					URL url = new URL(downloadUrl);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.connect();

					// The file name is the text after the last '/'. For example, "x/app-2.1.apk"
					// gives "app-2.1.apk". An existing file with that name is overwritten.
					String appApk = downloadUrl.substring(downloadUrl.lastIndexOf('/')+1);
					String PATH = Environment.getExternalStorageDirectory() + "/download/";
					File file = new File(PATH);
					file.mkdirs();
					File outputFile = new File(file, appApk);
					FileOutputStream fos = new FileOutputStream(outputFile);

					InputStream inputStream = connection.getInputStream();

					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len);
					}
					fos.close();
					inputStream.close();
					connection.disconnect();
					// The signature is checked only after the whole file is written. A mismatching
					// archive is deleted, and error() then moves startup on.
					if (!matchesInstalledSignature(outputFile))
					{
						outputFile.delete();
						throw new Exception("Downloaded application package does not match the installed application signature. Aborting.");
					}
					intent = new Intent(Intent.ACTION_VIEW);
					// The path is built the same way as outputFile, so both name the same file.
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/"+appApk)), "application/vnd.android.package-archive");
					Log.i(TAG, "Downloading complete. startActivityForResult() executing");
				}
				else						// Otherwise, open the plain url
				{
					Log.i(TAG, "Navigating to plain url for update (non-APK)...");
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
				}
				
				final Intent viewIntent = intent;
				
				// The activity is started on the main thread. Request code 402 makes
				// Main.onActivityResult advance startup when the user returns.
				handler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							activity.startActivityForResult(viewIntent, 402);
						}
						catch (Exception e)
						{
							// If the intent cannot be started, a toast is shown and startup
							// advances.
							MoroToast.makeText(R.string.error_save_failed, Toast.LENGTH_LONG);
							Log.e(TAG, "Unexpected error with version update. " + e.toString());
							Message msg = Message.obtain(Main.getStartupHandler(), 3); // Proceed to next task
							msg.sendToTarget();
						}
					}
				});
			}
			catch (Exception e)
			{
				error(e);
			}
			return null;
		}
	}
}
