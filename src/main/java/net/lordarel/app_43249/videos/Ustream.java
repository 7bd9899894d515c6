/*
 * Shows Ustream video entries grouped by video type in an expandable list, and opens a tapped
 * entry in the Ustream app or offers to install it. onCreate builds the views and adapter, then
 * getVideos shows the spinner and passes the activity to DataAccess as the callback. onDataReady
 * refills the shared items map from the UstreamModel and posts videosReady, which hands items to
 * the adapter and expands the groups. onDataError posts error, which shows the empty-state panel
 * instead. Both runnables hide the spinner, so it stays visible until one of the two callbacks
 * fires.
 */
package net.lordarel.app_43249.videos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.MediaPlayerTask;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractExpandableListActivity;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;

/**
 * Downloads the Ustream feed to display a list of Ustream videos
 */
public class Ustream 
	extends AbstractExpandableListActivity 
	implements
	ExpandableListView.OnChildClickListener
{
	public static final String TAG = Ustream.class.getName();
	private UstreamListAdapter listAdapter;
	private RelativeLayout progress;
	private RelativeLayout emptyView;
	/**
	 * Dialog id passed to showDialog when the viewer app is missing; onCreateDialog ignores the id
	 * and always builds the same install prompt.
	 */
	public static final int PROMPT_USTREAM_DOWNLOAD = 1;
	/**
	 * Runs through handler after onDataReady has filled items. Expanding each index from 0 to
	 * items.size()-1 opens every group, so three video types give three expanded groups.
	 */
	private Runnable videosReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			ExpandableListView lv = getExpandableListView();
			for (int i = 0; i < items.size(); i++) {
				lv.expandGroup(i);
			}
			requestAd();
			progress.setVisibility(View.GONE);
		}
	};
	/**
	 * Posted by onDataError. It hides the spinner and shows the no-videos panel in its place.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			showEmptyView();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.expandable_list_empty_view);
		
		configActionBar();
		
		initAdNetwork();
		

		// *******************************************************************
		// *** View building 
		// *******************************************************************
		ViewBuilder.windowBackground(findViewById(R.id.content));
		
		super.initBackground();
		
		// Must be looked up before getVideos runs, because getVideos makes this spinner visible.
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		listAdapter = new UstreamListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		ViewBuilder.expandableListView(
			getExpandableListView(),
			listAdapter,
			this,
			hasBackgroundImage(),
			true
		);

		// ********************************************************************
		// *** Initiate download
		// ********************************************************************
		getVideos();
	}

	private void getVideos() {
		progress.setVisibility(View.VISIBLE);
		// serviceUrl is an inherited field. The activity itself is the callback, so the result
		// arrives in onDataReady or onDataError.
		serviceUrl = confMan.getUstreamUrl();
		DataAccess.newInstance().getData(serviceUrl, "Ustream", this);
	}


	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_VIDEOS_BG);
	}


	private void showEmptyView() {
		// The panel is styled on first use and cached in emptyView, so later calls only make it
		// visible again. It gets a semi-transparent backdrop when a background image is set,
		// otherwise a transparent one.
		if (emptyView == null) {
			emptyView = (RelativeLayout) findViewById(R.id.container);
			if (hasBackgroundImage())
				emptyView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
			else
				emptyView.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
			
			final int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			
			TextView emptyTitle = (TextView) findViewById(R.id.title);
			emptyTitle.setTextColor(altColor);
			emptyTitle.setText(getString(R.string.no_videos));
			
			TextView emptyBody = (TextView) findViewById(R.id.body);
			emptyBody.setTextColor(altColor);
			emptyBody.setText(getString(R.string.no_videos_body));
			
			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setImageResource(R.drawable.ustream);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public boolean onChildClick(
		ExpandableListView parent,
		View v,
		int groupPosition,
		int childPosition,
		long id
	) {
		
		// When the viewer app is not installed, the click only opens the install prompt and no URL
		// is built.
		boolean ustreamInstalled = Utils.isPackageInstalled("tv.ustream.ustream");
		if (!ustreamInstalled) {
			showDialog(PROMPT_USTREAM_DOWNLOAD);
		} else {
			String group = listAdapter.getGroup(groupPosition);
			DataRow row = items.get(group).get(childPosition);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The path segment depends on the group: the archive group maps to recorded and every
			// other group to channel. The row's Ustream id follows, so an archive row with id 42
			// ends in /recorded/42.
			String url = Strings.build(
				new String[]{
					"http://www.ustream.tv/mobile/view","/",
					group.equals(Keys.get(R.string.ARCHIVE)) ? "recorded" : "channel","/",
					row.getValue(R.string.K_USTREAM_ID)
				} 
			);
			
			intent.setData(Uri.parse(url));
			startActivity(intent);  
			
			// After the external viewer has been started, pauses the app's own media streamer, but
			// only if one is bound.
			if (MediaPlayerTask.isMediaStreamerBound())
				MediaPlayerTask.getMediaStreamer().pause();
		}
		
		// Returning true marks the click as handled in both branches.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android caches the dialog per id, so this builder runs once. The yes button opens the
		// store details page for the viewer package, and the no button dismisses the prompt.
		return new AlertDialog.Builder(Ustream.this)
        	.setIcon(R.drawable.icon)
        	.setTitle(R.string.ustream)
        	.setMessage(getString(R.string.missing_ustream_app))
        	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	String packageId = "tv.ustream.ustream";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    StringBuffer sb = new StringBuffer("market://details?id=").append(packageId);
                    Uri uri = Uri.parse(sb.toString());
                    intent.setData(uri);
                    startActivity(intent);
                }
            })
            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismissDialog(PROMPT_USTREAM_DOWNLOAD);
                }
            })
        .create();
	}
		

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		UstreamModel model = (UstreamModel)data;
		
		// Clearing first makes each download replace the previous groups instead of merging into
		// them. Rows are grouped by their video-type value.
		items.clear();
		items.putAll(model.buildGroupedData(R.string.K_VIDEO_TYPE));
		handler.post(videosReady);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter release what it holds once the activity is destroyed.
		listAdapter.destroy();
	}
}
