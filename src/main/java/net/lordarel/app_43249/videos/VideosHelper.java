package net.lordarel.app_43249.videos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.MediaPlayerTask;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Chooses how a video row is played: the YouTube activity, the Brightcove activity or a generic
 * view intent. It also reads and changes the lock state of rows.
 */
public class VideosHelper {
	
	/** Constants ******************************************************/
	
	public static final String TAG = VideosHelper.class.getName();
	
	private final String MORO_SERVICE_URL = "/services/videos";
	/**
	 * Both paths are matched with contains(). The ytembed path also contains "/services/videos",
	 * so without the YouTube app it falls through to service resolution in PlayVideoTask.
	 */
	private final String MORO_SERVICE_YOUTUBE_URL = "/services/videos/ytembed";
	
	/** Instance Variables *********************************************/

	private Activity activity;
	/**
	 * The last row passed to playVideo. PlayVideoTask and logVideoPlay read it later, so a newer
	 * call replaces it.
	 */
	private DataRow video;

	private ContentManager contentManager;

	private boolean useYouTubeApi;

	/** Constructors ***************************************************/

	public VideosHelper(Activity activity) {
		this.activity = activity;
		refreshContentManager();

		// use the YouTube player when a recent enough YouTube app is installed
		List<PackageInfo> packList = activity.getPackageManager().getInstalledPackages(0);
		// Scanned once at construction. Any package name containing the YouTube package with a
		// versionCode above 4216 qualifies.
		for (int i=0; i < packList.size(); i++) {
			PackageInfo packInfo = packList.get(i);
			if ((packInfo.packageName.contains("com.google.android.youtube")) && (packInfo.versionCode > 4216)) {
				useYouTubeApi = true;
				break;
			}
		}
	}

	/** Instance Methods ***********************************************/

	public void refreshContentManager() {
		contentManager = ContentManager.newInstance();
	}

	public int getLockState(DataRow item) {
		// A non-numeric GUID is looked up as item "0".
		String itemId = "0";
		String appId = item.getValue(R.string.K_GUID);
		if (Utils.isNumeric(appId)) {
			itemId = appId;
		}
		return contentManager.getItemState( itemId,
				item.getValue(R.string.K_UNLOCK_GROUP_ID),
				"Videos",
				item.getValue(R.string.K_HIDDEN));
	}

	public boolean isLocked(DataRow item) {
		// Only state 1 counts as locked. Every other value is treated as unlocked.
		return getLockState(item) == 1;
	}

	public void unlockItem(DataRow item) {
		// Passes the raw GUID, unlike getLockState, which maps a non-numeric GUID to "0".
		contentManager.unlockItem( item.getValue(R.string.K_GUID),
				item.getValue(R.string.K_UNLOCK_GROUP_ID),
				"Videos",
				item.getValue(R.string.K_UNLOCK_METHOD));
	}

	public void playVideo(DataRow video) {
		// A null row is ignored.
		if (video != null) {
			/* Use the video item to get data */
			this.video = video;

			/* Get the play URL */
			String url = this.video.getValue(R.string.K_URL);

			if ((url.contains(MORO_SERVICE_YOUTUBE_URL)) && useYouTubeApi) {
				/* Pause any other media that might be playing */
				pauseMusic();
				
				/* Log the video play */
				logVideoPlay();
				
				/* Parse the video ID */
				String videoId = url.substring(url.lastIndexOf("/") + 1);
				
				/* Start YouTube Activity */
				Intent intent = new Intent(activity, YouTube.class);
        		// The id is the text after the last slash, so ".../ytembed/abc123" gives "abc123".
        		intent.putExtra(IntentExtras.get("videoId"), videoId);
				activity.startActivity(intent);
			} else {
				/* Resolve and play the video in the background */
				new PlayVideoTask().execute();
			}
		}
	}

	/**
	 * Calls back to the backend to log a video play count.
	 */
	private void logVideoPlay() {
		// Fires on its own thread. The response is ignored, and playback does not wait for it.
		Thread t = ThreadFactory.newThread(new Runnable() {
			public void run() {
				/* Get the Service URL */
				String url = ConfigManager.get().getVideosPlayCountUrl(video.getValue(R.string.K_GUID));

				/* Make the service call */
				HttpClient httpClient = HttpClient.get();
				httpClient.makeHttpGetRequestGetString(url);
			}
		}, Strings.build(TAG, "->", "logVideoPlay()"));
		t.start();
	}

	private void pauseMusic() {
		// Pauses only when the media streamer is bound.
		if (MediaPlayerTask.isMediaStreamerBound()) {
			MediaPlayerTask.getMediaStreamer().pause();
		}
	}

	private void error() {
		MoroToast.makeText(R.string.error_cannot_play_video,Toast.LENGTH_SHORT);
	}

	/** Nested Classes *************************************************/

	private class PlayVideoTask extends AsyncTask<Void, Void, Void> {

		private String url;
		private String bcToken;
		private String bcVideoId;

		@Override
		protected void onPreExecute() {
			// Read on the UI thread before the background work starts.
			bcToken = video.getValue(R.string.K_BC_TOKEN);
			bcVideoId = video.getValue(R.string.K_BC_VIDEO_ID);
			url = video.getValue(R.string.K_URL);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Service URLs are replaced by the string the HTTP call returns. Other URLs are used
			// as they are.
			if (url.contains(MORO_SERVICE_URL)) {
				HttpClient httpClient = HttpClient.get();
				url = httpClient.executeHttpMethod(url);
			}
			return null;
		}			

		@Override
		protected void onPostExecute(Void result) {
			Intent intent;
			try {
				// Brightcove needs both a token and a video id, and then takes precedence over the
				// URL.
				if (! (Utils.isEmpty(bcToken) || Utils.isEmpty(bcVideoId))) {
					/* Use Brightcove's API to play the video */

					/* Pause any other media that might be playing */
					pauseMusic();
					
					/* Log the video play */
					logVideoPlay();

					/* Start BC Activity */
					intent = new Intent(activity, BrightCove.class);
					intent.putExtra(IntentExtras.get("bcToken"), bcToken);
					intent.putExtra(IntentExtras.get("bcVideoId"), bcVideoId);
					activity.startActivity(intent);
				} else if (! Utils.isEmpty(url) && Utils.isIntentAvailable(Intent.ACTION_VIEW, Uri.parse(url))) {
					/* Play the video through a generic view intent */

					/* Set the MIME type and data for the intent */
					if (url.contains(".m4v") || url.contains(".3gp") ||
							url.contains(".m3u8") || url.contains("videoMime")) {
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "video/*");
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					}

					/* Pause any other media that might be playing */
					pauseMusic();
					
					/* Log the video play */
					logVideoPlay();

					/* Start activity with the generic media intent */
					activity.startActivity(intent);
				} else {
					error();
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
				error();
			}
		}

	}

}
