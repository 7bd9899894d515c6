/*
 * Keeps a home-screen app widget showing player controls and a list of recent activity rows.
 * firstTimeSetup builds a template RemoteViews and wires every button to a PendingIntent that
 * restarts this service with an action string, which onStartCommand dispatches. Feed data comes
 * back through RecentActivityReadyListener, is turned into row views by
 * buildRecentActivityContent, and updateAppWidget pushes a copy of the template with those rows
 * attached. A MediaPlayerObserverImpl switches play/pause visibility and track text as player
 * states arrive. Most handlers call setters on remoteViews, so it must exist (set in
 * firstTimeSetup) before any button action runs.
 */
package net.lordarel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.lordarel.app_43249.home.Home;
import net.lordarel.app_43249.recentactivity.RecentActivity;
import net.lordarel.app_43249.recentactivity.RecentActivityModel;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.framework.AbstractService;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.mediaplayer.MediaPlayerObserverAdapter;
import net.lordarel.mediaplayer.MediaPlayerService;
import net.lordarel.models.DataRow;

public class MoroWidgetUpdateService extends AbstractService {
	public static final String TAG = MoroWidgetUpdateService.class.getName();
	/**
	 * Each action is set on an intent aimed back at this service; onStartCommand matches them, and
	 * any other action, including none, reruns the full setup.
	 */
	private static final String ACTION_PLAY = "net.lordarel.app_43249.ACTION_PLAY";
	private static final String ACTION_NEXT = "net.lordarel.app_43249.ACTION_NEXT";
	private static final String ACTION_PREV = "net.lordarel.app_43249.ACTION_PREV";
	private static final String ACTION_REFRESH = "net.lordarel.app_43249.ACTION_REFRESH";
	private static final String ACTION_OFFICIALACTIVITY = "net.lordarel.app_43249.ACTION_OFFICIALACTIVITY";
	private static final String ACTION_USERACTIVITY = "net.lordarel.app_43249.ACTION_USERACTIVITY";

	/**
	 * The provider component that every update targets; set once in onCreate, and a null value is
	 * only logged by updateAppWidget's catch.
	 */
	private ComponentName thisWidget;
	/**
	 * Template holding the controls, tab labels and track text; setters change it in place and
	 * only clones of it are sent.
	 */
	private RemoteViews remoteViews;
	// The activity rows are kept apart from remoteViews and only added to the copy sent.
	private List<RemoteViews> rows = new ArrayList<RemoteViews>();
	/**
	 * One listener instance is passed to every getFreshData call, so all feed results land in the
	 * same handler.
	 */
	private RecentActivityReadyListener recentActivityListener = new RecentActivityReadyListener();
	/**
	 * Static and refreshed from MoroWidgetProvider on each updateMediaStreamer call; it can be
	 * null whenever the provider has no player.
	 */
	private static MediaPlayerService mediaPlayerService = null;
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	private RecentActivityModel activityDataModel;
	/**
	 * Last state applied to the controls; starting at LOADING means the first different state
	 * reported is applied.
	 */
	private MediaPlayerStates currState = MediaPlayerStates.LOADING;
	/**
	 * Cached after the first lookup, so later refreshes reuse the configured URL without asking
	 * ConfigManager again.
	 */
	private static String feedUrl = null;
	private Runnable activityUpdater;
	/**
	 * Button actions run only while this is at most 2; stopLoading lowers it by one and never
	 * below 0.
	 */
	private static byte servicesLoading = 0;
	/**
	 * Chosen in firstTimeSetup from whether the config has a "MusicViewController" section; it
	 * decides which layout is inflated.
	 */
	private static boolean noMusic = false;
	/**
	 * Picks which list buildRecentActivityContent reads: "official" when true, "users" when false.
	 */
	private static boolean officialActivitySelected = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Setup runs only when neither the view set nor the component exists yet.
		if ((remoteViews == null) && (thisWidget == null)) {
			thisWidget = new ComponentName(this, MoroWidgetProvider.class);
			firstTimeSetup();
		}
	}

	/**
	 * Callers use the result as a guard before touching mediaPlayerService, since the provider may
	 * hand back null.
	 */
	private boolean updateMediaStreamer() {
		mediaPlayerService = MoroWidgetProvider.getMediaStreamer();
		return (mediaPlayerService != null) ? true : false;
	}

	@Override
	public IBinder onBind(Intent arg) {
		// No binding is offered; the service is driven only by start intents from the widget
		// buttons.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int startFlags, int startId) {
		super.onStartCommand(intent, startFlags, startId);
		// A START_STICKY restart can deliver a null intent, in which case nothing is done.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				if (servicesLoading <= 2) {
					playButton();
				}
			} else if (ACTION_NEXT.equals(action)) {
				if (servicesLoading <= 2) {
					nextButton();
				}
			} else if (ACTION_PREV.equals(action)) {
				if (servicesLoading <= 2) {
					prevButton();
				}
			} else if (ACTION_REFRESH.equals(action)) {
				if (servicesLoading <= 2) {
					loadingRecentActivity(true);
					getRecentActivity();
				}
			} else if (ACTION_OFFICIALACTIVITY.equals(action)) {
				if (servicesLoading <= 2) {
					officialActivityButton();
				}
			} else if (ACTION_USERACTIVITY.equals(action)) {
				if (servicesLoading <= 2) {
					userActivityButton();
				}
			} else {
				// Unrecognised or missing actions rebuild the whole template and refetch the feed.
				firstTimeSetup();
			}

		}
		return START_STICKY;
	}

	private void stopLoading() {
		if (servicesLoading != 0) {
			servicesLoading--;
		}
		if (servicesLoading <= 0) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(activityUpdater);
		mediaPlayerService = null;
		MediaPlayerService.unRegisterObserver(observer);
	}

	private void firstTimeSetup() {
		if (confMan == null) {
			App.set(getApplicationContext());
			confMan = ConfigManager.get();
		}
		// Without the music section the feed-only layout is used and none of the player buttons
		// are wired.
		noMusic = confMan.hasSection("MusicViewController") ? false : true;

		if (noMusic == true) {
			// The feed-only layout reuses the artist_name view to show the app name.
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			remoteViews.setTextViewText(R.id.artist_name, getString(R.string.app_name));
		} else {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);

			// subscribe to mediaplayer events
			MediaPlayerService.registerObserver(observer);
			updateMediaStreamer();
			// Create and register our onClick listener
			Intent mainActivityIntent = new Intent(context, Home.class);
			// The logo opens Home; FLAG_UPDATE_CURRENT lets repeated setups replace the extras of
			// the same PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setImageViewResource(R.id.logo, R.drawable.icon);
			remoteViews.setOnClickPendingIntent(R.id.logo, pendingIntent);

			// Track text starts as the loading message with the spinner shown until the player
			// reports a state.
			makeControlsForLoadingState(false);

			// Play / Pause
			Intent serviceIntent = new Intent(this, MoroWidgetUpdateService.class);
			serviceIntent.setAction(ACTION_PLAY);
			// All service PendingIntents use request code 0 but differ by action, so the system
			// keeps them as separate intents.
			pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.play_button, pendingIntent);
			// Play and pause share one intent; playButton decides which to do from the player's
			// current state.
			remoteViews.setOnClickPendingIntent(R.id.pause_button, pendingIntent);

			// Prev Track
			serviceIntent = new Intent(this, MoroWidgetUpdateService.class);
			serviceIntent.setAction(ACTION_PREV);
			pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.previous_btn, pendingIntent);

			// Next Track
			serviceIntent = new Intent(this, MoroWidgetUpdateService.class);
			serviceIntent.setAction(ACTION_NEXT);
			pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.next_btn, pendingIntent);
		}

		Intent serviceIntent = new Intent(this, MoroWidgetUpdateService.class);
		serviceIntent.setAction(ACTION_OFFICIALACTIVITY);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.official_activity_button, pendingIntent);

		// Both tab labels start in normal style; userActivityButton below then bolds the user tab.
		SpannableString foo = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
		foo.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, foo.length(), 0);
		remoteViews.setTextViewText(R.id.official_activity_button, foo);

		serviceIntent = new Intent(this, MoroWidgetUpdateService.class);
		serviceIntent.setAction(ACTION_USERACTIVITY);
		pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.user_activity_button, pendingIntent);

		foo = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
		foo.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, foo.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, foo);

		// Refresh
		serviceIntent = new Intent(this, MoroWidgetUpdateService.class);
		serviceIntent.setAction(ACTION_REFRESH);
		pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.refresh_button, pendingIntent);

		// Order matters: the user tab is selected and shows a loading row, the feed is requested,
		// then the template is pushed.
		userActivityButton();
		getRecentActivity();
		updateAppWidget();
	}

	/**
	 * The result is not returned here; DataAccess calls recentActivityListener when the
	 * "RecentActivity" data is ready.
	 */
	private void getRecentActivity() {
		if (feedUrl == null) {
			if (confMan == null) {
				App.set(getApplicationContext());
				confMan = ConfigManager.get();
			}
			feedUrl = confMan.getRecentActivityUrl();
		}
		DataAccess.newInstance().getFreshData(feedUrl, "RecentActivity", recentActivityListener, null);
	}

	// Feeds can arrive on two data threads at once (onCreate and the first start both set up),
	// so builds of the shared views take turns.
	private synchronized void buildRecentActivityContent(boolean refreshView) {
		// stopLoading is called on every build, so each feed result lowers servicesLoading by one.
		stopLoading();

		// A rebuilt template matches the layout choice but has none of the click intents that
		// firstTimeSetup wired.
		if (remoteViews == null) {
			if (noMusic) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			} else {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
			}
		}

		// Clearing first replaces any loading placeholder row with the real rows below.
		rows.clear();
		getString(R.string.error_msg_no_app_data);

		// Before any feed has arrived the model is null, leaving the rows empty.
		if (activityDataModel != null) {
			List<DataRow> recent;

			if (officialActivitySelected == true) {
				recent = activityDataModel.getRecentActivity("official");
			} else {
				recent = activityDataModel.getRecentActivity("users");
			}
			// counter starts at 1 and the loop stops once it reaches 9, so at most 8 rows are
			// built; it is also the request code that keeps each row's link intent distinct.
			int counter = 1;
			for (DataRow dr : recent) {
				Bitmap bm;
				String detailText;
				String icon = dr.getValue(Keys.get(R.string.K_TWO_X));

				// make the widget row content view
				RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
				// Comment rows show the message, else the summary; other rows try detail text,
				// then title, and if that is still empty the summary.
				if (dr.getValue(R.string.K_TYPE).equals("comment")) {
					if (Utils.isEmpty(dr.getValue(R.string.K_MESSAGE))) {
						detailText = dr.getValue(R.string.K_SUMMARY);
					} else {
						detailText = dr.getValue(R.string.K_MESSAGE);
					}
				} else {
					if (Utils.isEmpty(dr.getValue(R.string.K_DETAIL_TEXT))) {
						detailText = dr.getValue(R.string.K_TITLE_TEXT);
					} else {
						detailText = dr.getValue(R.string.K_DETAIL_TEXT);
					}
					if (Utils.isEmpty(detailText)) {
						detailText = dr.getValue(R.string.K_SUMMARY);
					}
				}
				rowRemoteViews.setTextViewText(R.id.activity_content, detailText);
				rowRemoteViews.setTextColor(R.id.activity_content, Color.WHITE);
				String nickname = dr.getValue(R.string.K_NAME);
				// An empty nickname leaves the nickname view as the layout defines it.
				if (!Utils.isEmpty(nickname)) {
					rowRemoteViews.setTextViewText(R.id.nickname, nickname);
					rowRemoteViews.setTextColor(R.id.nickname, Color.WHITE);
					rowRemoteViews.setViewVisibility(R.id.nickname, View.VISIBLE);
				}

				if (!Utils.isEmpty(icon)) {
					bm = ImageAccess.get().getImage(icon);
					// setBitmap invokes setImageBitmap on the icon view by name with the image
					// fetched for the row's icon key.
					rowRemoteViews.setBitmap(R.id.activity_icon, "setImageBitmap", bm);
				}

				String url = dr.getValue(R.string.K_LINK);
				if (!Utils.isEmpty(url)) {
					// Rows with a link open whatever launchIntent resolves; rows without one share
					// request code 0 and open the RecentActivity screen.
					Intent intent = launchIntent(url);
					PendingIntent pIntent = PendingIntent.getActivity(context, counter, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					rowRemoteViews.setOnClickPendingIntent(R.id.activity_content, pIntent);
					rowRemoteViews.setOnClickPendingIntent(R.id.activity_icon, pIntent);
				} else {
					Intent intent = new Intent(context, RecentActivity.class);
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					rowRemoteViews.setOnClickPendingIntent(R.id.activity_content, pIntent);
					rowRemoteViews.setOnClickPendingIntent(R.id.activity_icon, pIntent);
				}

				rows.add(rowRemoteViews);
				counter++;
				if (counter == 9) {
					break;
				}
			}
		}
		// Callers pass false when they will push the widget themselves after further changes.
		if (refreshView) {
			updateAppWidget();
		}
	}

	private void updateAppWidget() {
		try {
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			// A null widget component or view set is logged rather than thrown. Each update sends a
			// fresh copy with only the current rows, so earlier rows and their bitmaps are not kept.
			RemoteViews views = remoteViews.clone();
			// Clearing the wrapper on the copy keeps the template free of rows, so the next call
			// starts from the controls alone.
			views.removeAllViews(R.id.activity_wrapper);
			for (RemoteViews row : rows)
				views.addView(R.id.activity_wrapper, row);
			// Sending to the component updates every placed instance of this widget provider at
			// once.
			appWidgetManager.updateAppWidget(thisWidget, views);
		} catch (NullPointerException ne) {
			Log.e(TAG, "", ne);
		}
	}

	/**
	 * Replaces all rows with one "loading" row, shown while a fetch or tab switch is pending.
	 */
	private void loadingRecentActivity(boolean refreshView) {
		rows.clear();
		RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);
		rowRemoteViews.setTextViewText(R.id.activity_content, getString(R.string.loading));
		rows.add(rowRemoteViews);
		if (refreshView) {
			updateAppWidget();
		}
	}

	private class RecentActivityReadyListener extends OnDataReadyAdapter {
		@Override
		public void onDataReady(Object data) {
			activityDataModel = (RecentActivityModel) data;
			if (activityDataModel != null) {
				// The model is also written to the "recent_activity" file whenever it is non-null.
				FileSystemAccessor.get().putObjectToFile("recent_activity", activityDataModel);
			}
			// Every fresh feed resets the selection to the user list before rows are built.
			if (officialActivitySelected == true) {
				officialActivitySelected = false;
			}
			// When music is enabled and a player exists but is not playing, the observer is fed
			// PAUSED and the current progress so the play button shows.
			if ((noMusic == false) && updateMediaStreamer() && !mediaPlayerService.isPlaying()) {
				observer.handleStateChanged(MediaPlayerStates.PAUSED);
				observer.handleProgressChanged(mediaPlayerService.getProgress(), mediaPlayerService.getElapsedTime());
			}
			buildRecentActivityContent(true);
		}

		@Override
		public void onDataError(Exception error) {
		}
	}

	/**
	 * Skipped without a player or while it reports airplane mode; otherwise toggles between pause
	 * and play.
	 */
	private void playButton() {
		if (updateMediaStreamer() && !mediaPlayerService.getAirplaneMode()) {
			if (mediaPlayerService.isPlaying()) {
				pause();
			} else {
				play();
			}
		}
	}

	private void prevButton() {
		if (updateMediaStreamer() && !mediaPlayerService.getAirplaneMode()) {
			// The loading text and spinner show first; the observer replaces them once the player
			// reports its new state.
			makeControlsForLoadingState(true);
			mediaPlayerService.playPrevItem();
		}
	}

	private void nextButton() {
		if (updateMediaStreamer() && !mediaPlayerService.getAirplaneMode()) {
			makeControlsForLoadingState(true);
			mediaPlayerService.playNextItem();
		}
	}

	/**
	 * A paused player is resumed; any other state starts streaming from the current item.
	 */
	Runnable playMediaRunnable = new Runnable() {
		public void run() {
			if (mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				mediaPlayerService.resume();
			} else {
				mediaPlayerService.startStreaming();
			}
		}
	};

	Runnable pauseMediaRunnable = new Runnable() {
		public void run() {
			mediaPlayerService.pause();
		}
	};

	/**
	 * The controls change and are pushed first; the player call is posted to the handler with zero
	 * delay so it runs afterwards.
	 */
	private void pause() {
		makeControlsForPausedState(false);
		makeLoadingControls(true);
		handler.postDelayed(pauseMediaRunnable, 0);
	}

	private void play() {
		makeControlsForPlayingState(false);
		makeLoadingControls(true);
		handler.postDelayed(playMediaRunnable, 0);
	}

	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

		@Override
		public void handleProgressChanged(int progress, String elapsedTime) {
			// Progress while the player is playing but currState is not PLAYING is treated as a
			// PLAYING state change.
			if (mediaPlayerService.isPlaying() && currState != MediaPlayerStates.PLAYING) {
				handleStateChanged(MediaPlayerStates.PLAYING);
			}
		}

		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			Log.d(TAG, "handleStateChanged: " + state);
			// Repeated reports of the same state are ignored; for example a second PLAYING in a
			// row changes nothing.
			if (currState != state) {
				currState = state;
				switch (state) {
					case LOADING:
						break;
					case PLAYING:
						makeControlsForPlayingState(false);
						updateTrackInfo(false, true);
						break;
					case PAUSED:
						makeControlsForPausedState(false);
						updateTrackInfo(false, true);
						break;
					case COMPLETED:
						stopLoading();
						updateTrackInfo(false, true);
						break;
					case REFRESH_TITLE:
						updateTrackInfo(false, true);
						break;
					case IDLE:
						// Text is set without a push here because makeControlsForPausedState(true)
						// pushes right after.
						updateTrackInfo(false, false);
						makeControlsForPausedState(true);
						break;
					case DESTROYED:
						break;
					default:
						// States not listed above show the playing controls and push the widget.
						makeControlsForPlayingState(true);
						break;
				}
			}
		}

		@Override
		public void handleAirplaneModeChanged(boolean airplaneMode) {
			// Any airplane mode change while the controls are in the PLAYING state pauses
			// playback.
			if (updateMediaStreamer())
				if (currState == MediaPlayerStates.PLAYING) {
					pause();
				}
		}

	}

	/**
	 * clear empties the three track fields; otherwise they are filled from the player's current
	 * item, and any exception is only logged.
	 */
	private void updateTrackInfo(boolean clear, boolean refreshView) {
		try {
			if (clear) {
				remoteViews.setTextViewText(R.id.artist_name, "");
				remoteViews.setTextViewText(R.id.track_title, "");
				remoteViews.setTextViewText(R.id.album_name, "");
				if (refreshView) {
					updateAppWidget();
				}
			} else {
				if (updateMediaStreamer()) {
					DataRow currItem = mediaPlayerService.getCurrentPlayingItem();

					remoteViews.setTextViewText(R.id.artist_name, currItem.getValue(R.string.K_ARTIST));

					// For an MPEG stream with a non-empty ShoutCast title that title is shown
					// instead of the item's own title.
					if (mediaPlayerService.getMpegStream() && !mediaPlayerService.getShoutCastSongTitle().isEmpty()) {
						remoteViews.setTextViewText(R.id.track_title, mediaPlayerService.getShoutCastSongTitle());
					} else {
						remoteViews.setTextViewText(R.id.track_title, currItem.getValue(R.string.K_TITLE));
					}

					remoteViews.setTextViewText(R.id.album_name, currItem.getValue(R.string.K_ALBUM));
					if (refreshView) {
						updateAppWidget();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Only switches the flag and rebuilds from the cached model; no new feed is fetched.
	 */
	Runnable loadOfficialActivity = new Runnable() {
		public void run() {
			officialActivitySelected = true;
			buildRecentActivityContent(true);
		}
	};

	/**
	 * The official tab is bolded and recoloured, a loading row is pushed, then the rebuild is
	 * posted so the placeholder shows first.
	 */
	private void officialActivityButton() {
		SpannableString foo = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
		foo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, foo.length(), 0);
		SpannableString foo2 = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
		foo2.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, foo2.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, foo2);
		remoteViews.setTextViewText(R.id.official_activity_button, foo);
		// The selected tab gets colour -1 and the other tab a second fixed colour value;
		// userActivityButton swaps the two.
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", -1);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", -1111638595);
		loadingRecentActivity(false);
		updateAppWidget();
		handler.postDelayed(loadOfficialActivity, 0);
	}

	Runnable loadUserActivity = new Runnable() {
		public void run() {
			officialActivitySelected = false;
			buildRecentActivityContent(true);
		}
	};

	private void userActivityButton() {
		SpannableString foo = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
		foo.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, foo.length(), 0);
		SpannableString foo2 = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
		foo2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, foo2.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, foo2);
		remoteViews.setTextViewText(R.id.official_activity_button, foo);
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", -1111638595);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", -1);
		loadingRecentActivity(false);
		updateAppWidget();
		handler.postDelayed(loadUserActivity, 0);
	}

	/**
	 * Only shows the spinner; makeControlsForPlayingState and makeControlsForPausedState hide it
	 * again.
	 */
	private void makeLoadingControls(boolean refreshView) {	
		Log.d(TAG, "hidePlayPauseControls()");
		remoteViews.setViewVisibility(R.id.progress_container, View.VISIBLE);
		if (refreshView) {
			updateAppWidget();
		}
	}

	private void makeControlsForPlayingState(boolean refreshView) {
		Log.d(TAG, "makeControlsForPlayingState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.GONE);
		remoteViews.setViewVisibility(R.id.pause_button, View.VISIBLE);
		if (refreshView) {
			updateAppWidget();
		}
	}

	private void makeControlsForPausedState(boolean refreshView) {
		Log.d(TAG, "makeControlsForPausedState()");
		stopLoading();
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.pause_button, View.GONE);
		if (refreshView) {
			updateAppWidget();
		}
	}

	/**
	 * Clears artist and album, puts the loading text in the title and shows the spinner.
	 */
	private void makeControlsForLoadingState(boolean refreshView) {
		remoteViews.setTextViewText(R.id.artist_name, "");
		remoteViews.setTextViewText(R.id.album_name, "");
		remoteViews.setTextViewText(R.id.track_title, getString(R.string.loading));
		makeLoadingControls(false);
		if (refreshView) {
			updateAppWidget();
		}
	}

	// Builds the intent that opens a link's content from the widget
	private Intent launchIntent(String contentLinkStr) {
		Hashtable<String, String> controllerToSection = confMan.getControllerToSectionMap();
		
		String param = null;
		// This RecentActivity intent is returned whenever the link is not a Moro URL, no section
		// matches, or building the class fails.
		Intent itemIntent = new Intent(context, RecentActivity.class);
		
		try {
	
			if (UrlUtils.isMoroUrl(contentLinkStr)) {		
				// The first seven characters are dropped, spaces removed, and the rest split at
				// '?'; for example a remainder of "News?id=42" gives controller "News" and param
				// "42".
				String[] contentLinkParts = Strings.removeSpaces(contentLinkStr.substring(7)).split("\\?");
				String controller = contentLinkParts[0];
				String section = (String) confMan.getControllerToSectionMap().get(controller);
				
				if (!Utils.isEmpty(section)) {
					if ((contentLinkParts.length > 1) && (!Utils.isEmpty(contentLinkParts[1]))) {
						// Only the text after the first '=' is kept, so "id=42" yields "42" and a
						// query without '=' yields no param.
						String[] paramParts = contentLinkParts[1].split("=");
						if (paramParts.length > 1) {
							param = paramParts[1];
						}
					}
				} else {
					section = controllerToSection.get(controller);
				}
				
				if (!Utils.isEmpty(section)) {
					// The activity class name is the package name, a dot and the section with its
					// sub-package prefix; a missing class is caught and logged.
					Class<?> c = Class
							.forName(Strings.build(new String[] { context.getPackageName(), ".", Utils.prependSubPkgName(section) }));
					itemIntent = new Intent(context, c);
					// NEW_TASK is needed because the intent is started from the widget rather than
					// from an activity.
					itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (!Utils.isEmpty(param))
						itemIntent.putExtra(IntentExtras.get("guid"), param);					
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error starting activity", e);
		}
		return itemIntent;
	}
}
