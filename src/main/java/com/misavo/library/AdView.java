/*
 * Hosts playback of the cached ad video in a layout with a full-size SurfaceView and a countdown
 * label. startAd builds a fresh MediaPlayer for the path the AdManager cached, and a progress
 * Runnable on the main looper polls the position to report quartiles and refresh the countdown
 * until the player is released. Playback events go to the AdManager through the PlaybackListener
 * interface, while a playback failure goes straight to the app's AdListener as adEnd. release is
 * the one place that stops polling and frees the player, and every end path calls it.
 */
package com.misavo.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavo.library.controller.AdManager;
import com.misavo.library.network.PlaybackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The view that loads and plays a video ad. It stays hidden until startAd; a tap
 * on the playing ad opens its click-through URL and pauses the ad until the
 * window has the focus again. Playback events go to the AdManager, which tracks
 * them and tells the listener.
 * 
 */
public class AdView extends RelativeLayout implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/** Size of the video cache in MB */
	private static final int CACHE_SIZE = 10;

	/** How often the position is checked for the quartiles and the countdown, in ms */
	private static final int PROGRESS_INTERVAL = 250;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The same AdManager singleton used elsewhere in this class, seen through its PlaybackListener
	 * interface.
	 */
	private final PlaybackListener playbackListener = AdManager.getInstance();

	private Map parameters;

	private AdListener listener;

	private boolean debug;

	private SurfaceHolder surfaceHolder;

	private TextView countdown;

	private MediaPlayer player;

	/** Quartiles reported for the running ad, 0 to 3 */
	private int quartiles;

	/**
	 * Set only when a tap paused the ad, so regaining focus resumes only that pause.
	 */
	private boolean pausedForClickThrough;

	public AdView(Context context) {
		super(context);
		setVisibility(View.GONE);
		setBackgroundColor(Color.BLACK);

		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(surface, surfaceParams);

		countdown = new TextView(context);
		countdown.setTextColor(Color.WHITE);
		countdown.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		countdownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(countdown, countdownParams);

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openClickThrough();
			}
		});
	}

	/**
	 * Sets the ad request parameters (LR_... names to values)
	 */
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Requests the ad and caches its video; the listener is told initComplete or
	 * initError
	 */
	public void initAd() {
		// The manager takes the skin message out of the map it is given.
		Map adParameters = parameters == null ? new HashMap() : new HashMap(parameters);
		AdManager.getInstance().init(getContext().getApplicationContext(), adParameters, listener,
				CACHE_SIZE, debug);
	}

	/**
	 * Shows the view and plays the cached ad video; when it cannot be played the
	 * listener is told the ad has ended
	 */
	public void startAd() {
		// Releasing first stops any earlier player and its progress loop, so calling startAd twice
		// leaves one player.
		release();
		String path = AdManager.getInstance().getCachedVideoPath();
		setVisibility(View.VISIBLE);
		bringToFront();
		quartiles = 0;
		pausedForClickThrough = false;
		countdown.setText("");
		countdown.setVisibility(AdManager.getInstance().getCountdownFormat() != null ? View.VISIBLE : View.GONE);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// The surface may not exist yet; surfaceCreated attaches it to the player once it does.
		if (surfaceHolder != null) {
			player.setDisplay(surfaceHolder);
		}
		try {
			player.setDataSource(path);
			// Preparation is asynchronous; onPrepared starts playback, and a later failure arrives
			// through onError.
			player.prepareAsync();
		} catch (Exception e) {
			Log.w("MisaVoSDK", "Cannot play the ad video " + path, e);
			failed();
		}
	}

	/**
	 * Stops the playing ad, which is tracked as closed
	 */
	public void stopAd() {
		// Only an ad with a player reports a close, so stopping twice or before startAd sends
		// nothing.
		if (player != null) {
			release();
			setVisibility(View.GONE);
			playbackListener.onVideoClose();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		playbackListener.onVideoStart();
		// Polling starts only after start, so quartiles are measured against a prepared player's
		// duration.
		handler.post(progress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reporting quartile 3 first sends, in order, any quartile the 250 ms polling missed
		// before the complete event.
		reportQuartiles(3);
		release();
		setVisibility(View.GONE);
		playbackListener.onVideoComplete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w("MisaVoSDK", "Ad video error " + what + "/" + extra);
		failed();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion
		// and report a complete.
		return true;
	}

	/**
	 * Ends an ad that cannot be played, so the app goes on with its content
	 */
	private void failed() {
		release();
		setVisibility(View.GONE);
		if (listener != null) {
			listener.adEnd();
		}
	}

	private void release() {
		handler.removeCallbacks(progress);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Reports the quartiles passed, in order, up to the given one
	 */
	private void reportQuartiles(int reached) {
		// quartiles only grows until startAd resets it, so each event is sent once per ad; a jump
		// from 0 to 3 sends first quartile, midpoint and third quartile in that order.
		while (quartiles < reached) {
			quartiles++;
			if (quartiles == 1) {
				playbackListener.onFirstQuartile();
			} else if (quartiles == 2) {
				playbackListener.onMidpoint();
			} else {
				playbackListener.onThirdQuartile();
			}
		}
	}

	private final Runnable progress = new Runnable() {
		public void run() {
			// A run already queued when release removed the callbacks finds a null player and ends
			// the loop here.
			if (player == null) {
				return;
			}
			int duration = player.getDuration();
			int position = player.getCurrentPosition();
			if (duration > 0) {
				// Integer math gives the quartile index, e.g. position 16000 of duration 30000
				// gives 64000 / 30000 = 2; min caps the end of the video at 3, since the complete
				// event covers the last quarter.
				reportQuartiles(Math.min(3, position * 4 / duration));
				String format = AdManager.getInstance().getCountdownFormat();
				if (format != null) {
					// Remaining time rounded up to whole seconds and never below 0, e.g. 1500 ms
					// left gives (1500 + 999) / 1000 = 2.
					int seconds = (Math.max(0, duration - position) + 999) / 1000;
					countdown.setText(String.format(format, seconds));
				}
			}
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	private void openClickThrough() {
		String url = AdManager.getInstance().getAdData() == null ? null
				: AdManager.getInstance().getAdData().getClickThroughUrl();
		// Taps do nothing unless the ad is actually playing and has a non-empty click-through URL;
		// the parser stores an empty string when the ad has none.
		if (player == null || !player.isPlaying() || url == null || url.length() == 0) {
			return;
		}
		player.pause();
		pausedForClickThrough = true;
		playbackListener.onVideoPause();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		playbackListener.onClickThrough();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Resumes only an ad this view paused for a click-through and has not released since.
		if (hasWindowFocus && pausedForClickThrough && player != null) {
			pausedForClickThrough = false;
			player.start();
			playbackListener.onVideoResume();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the player when the view leaves the window, without hiding it or reporting a
		// close.
		release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player loses its display with the surface; surfaceCreated attaches the next one.
		surfaceHolder = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
