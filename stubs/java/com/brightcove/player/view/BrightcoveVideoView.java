// Stand-in for the Brightcove player SDK (com.brightcove.player.view): the video view of the
// player. add takes a catalog video, sets its file (the FLVURL field) to play and then emits
// "didSetVideo"; start plays it. Playback is Android's VideoView.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

public class BrightcoveVideoView extends VideoView {

	private final EventEmitter eventEmitter = new EventEmitter();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BrightcoveVideoView(Context context) {
		super(context);
	}

	public BrightcoveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventEmitter getEventEmitter() {
		return eventEmitter;
	}

	/** Sets the video to play; "didSetVideo" follows on the main thread. */
	public void add(Video video) {
		setVideoPath(video.getStringProperty(Video.URL));
		handler.post(new Runnable() {
			public void run() {
				eventEmitter.emit("didSetVideo");
			}
		});
	}
}
