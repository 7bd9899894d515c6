/*
 * Requests the livestream channel list through DataAccess, which answers through onDataReady or
 * onDataError. Both callbacks post runnables to the handler so that view work runs there. When
 * exactly one row arrives, its channel is opened. On Honeycomb and later, this is a mobile web
 * link through LaunchActionHelper, and this activity finishes. Earlier versions use a
 * ChannelLauncher, whose delegate callback opens VideoScreen with the channel info.
 */
package net.lordarel.app_43249.videos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.livestream.ChannelLauncher;
import com.livestream.ChannelLauncherDelegate;
import com.livestream.VideoScreen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractActivity;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Versions;
import net.lordarel.models.DataRow;

public class Livestream extends AbstractActivity implements ChannelLauncherDelegate
{
	public static final String TAG = Livestream.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livestream);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		getLivestream();
	}
	
	private void getLivestream() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getLivestreamChannelUrl();
		// The result arrives in onDataReady, which casts it to LivestreamModel.
		DataAccess.newInstance().getData(serviceUrl, "Livestream", this);
	}
	
	//DATA
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onDataError(Exception e) {
		// An error only hides the spinner; the activity stays open with nothing else shown.
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		LivestreamModel dataModel = (LivestreamModel) data;
		// The list is cleared first so that a second delivery replaces the rows instead of
		// appending to them.
		items.clear();
		items.addAll(dataModel.getData());
		handler.post(dataReady);
	}
	
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			// The loop leaves channel holding the last row's id. It is used only when there is
			// exactly one row, so it is that row's id. With zero or several rows, nothing opens
			// and the spinner stays visible.
			String channel = "";
			for(DataRow row : items) {
				channel = row.getValue(LivestreamModel.CHANNEL_ID);
			}
			if(items.size() == 1)
			    showChannelPage(channel);
		}
	};
	
	//HELPER METHODS
	public void showChannelPage(String channelName) {
		if(Versions.minHoneycomb()) {
			String link = "http://mobile.livestream.com/" + channelName;
			new LaunchActionHelper(this, link, "Livestream").run();
			finish();
		} else {
			ChannelLauncher channelLauncher = new ChannelLauncher(this);
			channelLauncher.setDelegate(this);
			channelLauncher.channelInfoRequest(channelName);
		}
	}
	
	public void channelInformationOnError(Exception error) {
		Log.e(TAG, "LSChannelPage error", error);
	}
	
	public void channelInformationReceived(Object info) {
		// info is cast to Serializable and wrapped in a Bundle, which itself becomes the
		// "selected_channel" extra. finish() runs before startActivity so this screen is not left
		// behind on the back stack.
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedChannel", (Serializable) info);
		Intent goIntent = new Intent(context, VideoScreen.class);
		goIntent.putExtra("selected_channel", bundle);
		finish();
		startActivity(goIntent);
	}
	
	//VARIABLES
	private RelativeLayout progress;
	private List<DataRow> items = new ArrayList<DataRow>();
}
