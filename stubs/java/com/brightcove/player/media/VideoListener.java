// Stand-in for the Brightcove player SDK (com.brightcove.player.media): told the video that the
// catalog found, or why it found none.
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public interface VideoListener {

	void onVideo(Video video);

	void onError(String error);
}
