/*
 * Records a like for an item on the server and updates a count view shown beside it. A click first
 * captures the progress bar and count from the clicked view and swaps the count for the spinner.
 * execute then either posts the like on a background thread or, if the item is already liked,
 * skips the request. On a "true" reply the request thread adds one to the shown count and marks
 * the item liked. In every case share is posted to the handler; it restores the count view and
 * passes the raw reply to the OnUserActionLiked callback. The fields are shared between the
 * request thread and the handler runnables.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnLikeClickListener extends MoroActionListener {	


////////////////////////////////////////////////////////////////////////
///// Constants
/////
	public static final String TAG = OnLikeClickListener.class.getName();
	

////////////////////////////////////////////////////////////////////////
///// Private Fields
/////
	private boolean hasView;
	/**
	 * The two view fields are set only by getView; hasView guards every use, since execute can run
	 * without a view being captured.
	 */
	private ProgressBar likeProgressBar;
	private TextView likeCount;		
	private String itemId;	
	private String liked;	
	/**
	 * This is the count text as displayed, kept in its formatted form and turned back into digits
	 * before it is incremented.
	 */
	private String likes;	
	private String response;	
    private String controller;
	
	
////////////////////////////////////////////////////////////////////////
///// Constructor
/////		
	public OnLikeClickListener(Activity activity, String itemId, String controller, OnUserActionLiked callback) {
		super(activity);
		this.itemId = itemId;
        this.controller = controller;
		this.itemId = itemId;		
		this.callback = callback;
	}
	
	
////////////////////////////////////////////////////////////////////////
///// Interface Implementation
/////	
    @Override
	public void onClick(View v) {
    	// The view is captured before super.onClick, so the spinner is already showing when the
    	// action runs.
    	getView(v);
		super.onClick(v);
	}	


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// For a menu item, the count layout is the item's action view.
		getView(item.getActionView());
		return super.onMenuItemClick(item);
	}	
	

	/**
	 * The view must contain both count_progress_bar and count; the current count text is read
	 * before it is hidden.
	 */
	private void getView(View view) {
		likeProgressBar = (ProgressBar) view.findViewById(R.id.count_progress_bar);
		likeCount = (TextView) view.findViewById(R.id.count);
		likes = likeCount.getText().toString();
		likeProgressBar.setVisibility(View.VISIBLE);
		likeCount.setVisibility(View.GONE);		
		hasView = true;
	}	

	
	/**
	 * Lets one listener be reused for another item; the like is then posted for the new id.
	 */
	public void execute(String _itemId) {
		itemId = _itemId;
		execute();
	}
	
	
	@Override
	public void execute() {
		// A liked value of "1" means the like is already recorded, so no request is made and share
		// runs after 500 ms to restore the view and notify the callback.
		if ( ! Utils.isNetworkUp())
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		else if ( ! "1".equals(liked))
			saveLike();
		else
			handler.postDelayed(share, 500);
	}
	
	
////////////////////////////////////////////////////////////////////////
///// Public Methods
///// 	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public void setLiked(String liked) {
		this.liked = liked;
	}



////////////////////////////////////////////////////////////////////////
///// Private Methods
/////	
	private void saveLike() {
    	ThreadFactory.newThread(new Runnable() {
				
				public void run() {
					// The item id and controller go both into the URL built by ConfigManager and
					// into the form body.
					String dataSource = ConfigManager.get().getLikeUrl("add", itemId, controller);
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("guid", itemId));
					params.add(new BasicNameValuePair("controller", controller));
					HttpClient httpClient = HttpClient.get();
					response = httpClient.postRequest(dataSource, params);
					// Only the exact reply "true" counts as success; otherwise the count and liked
					// stay unchanged.
					if ( ! Utils.isEmpty(response) && "true".equals(response)) {
						if ( ! Utils.isEmpty(likes)) {
							// The shown text is inflated back to a plain integer, incremented by
							// one and formatted again, so the view keeps its display format.
							int likeTot = Integer.parseInt(Strings.inflateFormattedCount(likes)) + 1;
							likes = Strings.formatCount(Integer.toString(likeTot));
						} else {
							// An empty count means there were no likes yet, so the first like
							// shows "1".
							likes = "1";
						}
						liked = "1";
						if (hasView) //prevent NPE
							handler.post(likeReady);
					}
					// This is posted after likeReady, so the new count text is set before the
					// spinner is hidden.
					handler.post(share);
				}
				
			},
			Strings.build(TAG, "->", "saveLike()")).start();   
		
		// share is posted by the request thread once the response has arrived.
	}


////////////////////////////////////////////////////////////////////////
///// Callbacks
/////
	private Runnable share = new Runnable() {		
			
			// Runs on the handler's thread; it hides the spinner only if a view was captured, and
			// it hands the reply to the callback cast to OnUserActionLiked.
			public void run() {
				if (hasView) {
					likeProgressBar.setVisibility(View.GONE);
					likeCount.setVisibility(View.VISIBLE);
				}
				if (callback != null) //prevent NPE
					((OnUserActionLiked) callback).onLikedSuccess(response);
			}
			
		};
		
		

	/**
	 * Posted only when hasView is set, so likeCount is present when this runs.
	 */
	private Runnable likeReady = new Runnable() {
		
		public void run() {
			likeCount.setText(likes);
		}
		
	};

}
