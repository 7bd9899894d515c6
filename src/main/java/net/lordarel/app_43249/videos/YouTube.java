/*
 * Activity that plays one YouTube video whose id arrives in the launching intent's extras. With no
 * id it shows an error toast and finishes. Otherwise it adds a YouTubePlayerView to the layout's
 * content container and initializes it with the API key, and the success callback cues and starts
 * the video. On a user-recoverable failure it shows the library's error dialog, and
 * onActivityResult retries initialization when that dialog returns.
 */
package net.lordarel.app_43249.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

public class YouTube extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	public static final String TAG = YouTube.class.getName();

	/**
	 * Created only when a video id is present; onActivityResult relies on it.
	 */
	private YouTubePlayerView youTubeView;

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	private String videoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.empty_layout);

		Bundle extras = getIntent().getExtras();

		if(extras != null)
			videoId = extras.getString(IntentExtras.get("videoId"));

		// Covers both missing extras, where videoId stays null, and an id that Utils.isEmpty
		// rejects.
		if(Utils.isEmpty(videoId)) {
			MoroToast.makeText(getString(R.string.error), Toast.LENGTH_SHORT);
			finish();
		}
		else {
			youTubeView = new YouTubePlayerView(this);
			youTubeView.initialize(getString(R.string.api_key), this);
			RelativeLayout container = (RelativeLayout) findViewById(R.id.content);
			container.setGravity(Gravity.CENTER);
			container.addView(youTubeView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// The video is cued and played only on a fresh initialization, not when the player reports
		// a restored state.
		if(!wasRestored) {
			player.addFullscreenControlFlag(4);
			player.cueVideo(videoId);
			player.play();
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		// A recoverable error opens a dialog that reports back through onActivityResult under
		// RECOVERY_DIALOG_REQUEST; any other error only shows a toast.
		if(errorReason.isUserRecoverableError())
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		else
			MoroToast.makeText(getString(R.string.error), Toast.LENGTH_SHORT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Retries initialization whenever the recovery dialog returns, whatever the resultCode.
		if(requestCode == RECOVERY_DIALOG_REQUEST)
			youTubeView.initialize(getString(R.string.api_key), this);
	}

}
