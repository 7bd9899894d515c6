// Stand-in for the Livestream SDK (com.livestream): the screen that plays a channel's live stream.
// It is started with the channel's information (from ChannelLauncher) in the bundle extra
// "selected_channel" under "selectedChannel", shows the channel's title and plays its stream.
package com.livestream;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Map;

public class VideoScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle selected = getIntent().getBundleExtra("selected_channel");
		Map<?, ?> channel = selected == null ? null : (Map<?, ?>) selected.getSerializable("selectedChannel");
		if (channel == null) {
			finish();
			return;
		}
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		VideoView video = new VideoView(this);
		layout.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		TextView title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setText((String) channel.get("title"));
		layout.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		setContentView(layout);

		MediaController controller = new MediaController(this);
		video.setMediaController(controller);
		video.setVideoPath((String) channel.get("stream"));
		video.start();
	}
}
