/*
 * Plays the video linked from a content item and finishes when there is nothing to play, when
 * playback completes, or on error. onCreate cancels notifications, checks the layout resources,
 * reads the content by the intent's id and takes its URL field. A loading overlay with an
 * indeterminate progress bar stays up until the player reports it is prepared. The video comes
 * from the local SonicCache file when one exists for the URL; otherwise it streams from the URL.
 */
package com.cyberen.sdk.ui.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.SonicUI;
import com.cyberen.sdk.ui.internal.SonicResources;
import com.cyberen.sdk.ui.internal.SonicUIInternal;
import com.cyberen.sdk.ui.internal.cache.SonicCache;

public class SonicContentVideoPlayerActivity extends Activity {
    private static final String TAG = "SonicContentVideoPlayerActivity";

    private static final String LAYOUT_VIEWER = "sonic_content_video_player_layout";
    private static final String ID_VIDEO_SURFACE = "sonic_content_video_surface";
    private static final String ID_LOADING_LAYOUT = "sonic_content_loading_layout";
    private static final String ID_LOADING_PROGRESSBAR = "sonic_content_loading_progressbar";

    private VideoView mSurface;
    private String mMovieUrl;

    /**
     * Reverses showLoading: it stops the indeterminate animation and removes the overlay from
     * layout with GONE. It is called from onPrepared once the media is ready.
     */
    public void hideLoading() {
        SonicResources r = SonicUIInternal.getInternal().getResources();
        ProgressBar progress = (ProgressBar)findViewById(r.getResourceId(ID_LOADING_PROGRESSBAR));
        progress.setIndeterminate(false);
        View loading = findViewById(r.getResourceId(ID_LOADING_LAYOUT));
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SonicUI.get().cancelNotifications();

        SonicResources r = SonicUIInternal.getInternal().getResources();
        // All four names must resolve, because showLoading and hideLoading look up the progress
        // bar and overlay by these ids.
        r.confirmResourcesExist(LAYOUT_VIEWER, ID_VIDEO_SURFACE, ID_LOADING_LAYOUT, ID_LOADING_PROGRESSBAR);
        setContentView(r.getResourceLayout(LAYOUT_VIEWER));

        SonicContent content = Sonic.get().getContent(getIntent().getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0L));
        mSurface = (VideoView)findViewById(r.getResourceId(ID_VIDEO_SURFACE));

        mMovieUrl = content.getField("URL");
        if (mMovieUrl == null) {
            // finish only requests closing, and onCreate still returns normally. Nothing else runs
            // because the player setup sits in the else branch.
            finish();
        }
        else {
            showLoading();

            MediaController media_Controller = new MediaController(this);
            media_Controller.setAnchorView(mSurface);
            // start is called only here, after the player reports it is prepared, and the loading
            // overlay is hidden just before playback begins.
            mSurface.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    hideLoading();
                    player.start();
                }
            });
            mSurface.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    finish();
                }

            });
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called. The toast shows both error codes, for
            // example "Video error occured: 1/-1004".
            mSurface.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what,
                        int extra) {
                    Toast.makeText(SonicContentVideoPlayerActivity.this, "Video error occured: " + what + "/" + extra, Toast.LENGTH_LONG).show();
                    finish();
                    return true;
                }
            });

            mSurface.setMediaController(media_Controller);
            Uri movieUri;
            // The cache is keyed by the remote URL. getCacheFile is given that same URL and a null
            // second argument.
            if (SonicCache.get().cacheFileExists(mMovieUrl)) {
                movieUri = Uri.fromFile(SonicCache.get().getCacheFile(mMovieUrl, null));
                Log.v(TAG, "Cached local movie uri: " + movieUri);
            }
            else {
                mMovieUrl.replace("https://", "http://");
                movieUri = Uri.parse(mMovieUrl);
            }
            mSurface.setVideoURI(movieUri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run after setContentView, because both views are found by id in the current layout.
     */
    public void showLoading() {
        SonicResources r = SonicUIInternal.getInternal().getResources();
        ProgressBar progress = (ProgressBar)findViewById(r.getResourceId(ID_LOADING_PROGRESSBAR));
        progress.setIndeterminate(true);
        View loading = findViewById(r.getResourceId(ID_LOADING_LAYOUT));
        loading.setVisibility(View.VISIBLE);
    }
}
