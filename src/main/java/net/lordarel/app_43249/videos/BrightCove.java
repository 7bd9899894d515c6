/*
 * Full-screen video player: it reads a token and a video id from the intent extras, asks a
 * Brightcove Catalog for the video, and starts playback once the view reports that the video is
 * set. The large spinner is visible from creation until playback starts or an error occurs. A
 * failed lookup, or a video carrying an "error" property, goes through error(), which shows a
 * toast and closes the activity. A MediaController is attached to the view so the user gets
 * playback controls.
 */
package net.lordarel.app_43249.videos;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

public class BrightCove extends AbstractActivityII {

    public static final String TAG = BrightCove.class.getName();

    private String bcToken;

    private String bcVideoId;

    private RelativeLayout progress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.brightcove);

        configActionBar(context.getString(R.string.photocards));
        hideActionBar();

        // Both values are looked up under keys from IntentExtras.get and are passed straight to
        // the Catalog.
        bcToken = extras.getString(IntentExtras.get("bcToken"));
        bcVideoId = extras.getString(IntentExtras.get("bcVideoId"));

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);

        final BrightcoveVideoView videoView = (BrightcoveVideoView) findViewById(R.id.video_view);

        Catalog catalog = new Catalog(bcToken);
        catalog.findVideoByID(bcVideoId, new VideoListener() {
            @Override
            public void onVideo(final Video video) {
                // A Video can come back with an "error" property instead of calling onError; both
                // cases end in error().
                String errorMsg = video.getStringProperty("error");
                if (Utils.isEmpty(errorMsg)) {
                    videoView.add(video);
                    // Using once() removes the listener after the first "didSetVideo" event, so
                    // start() and hiding the spinner happen a single time.
                    videoView.getEventEmitter().once("didSetVideo", new EventListener() {
                        @Override
                        public void processEvent(final Event event) {
                            progress.setVisibility(View.GONE);
                            videoView.start();
                        }
                    });
                } else {
                    error(errorMsg);
                }
            }

            @Override
            public void onError(final String errorMsg) {
                error(errorMsg);
            }
        });

        // The controller uses the video view as its media player and anchors itself over it. It is
        // set up after the catalog request is issued, and does not wait for it.
        final MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);

        controller.setMediaPlayer(videoView);
        controller.setAnchorView(videoView);
    }

    private void error(final String error) {
        // The generic "cannot play video" text is used only when the given message is empty;
        // otherwise the message from the catalog is shown. finish() then leaves the screen after
        // the toast.
        String errorMsg = getString(R.string.error_cannot_play_video);

        progress.setVisibility(View.GONE);
        if (!Utils.isEmpty(error)) {
            errorMsg = error;
        }

        MoroToast.makeText(errorMsg, Toast.LENGTH_SHORT);
        finish();
    }

}
