/*
 * A layout that shows at most one MRAID ad at a time. An activations broadcast triggers the load,
 * and the view reports ad lifecycle events. While attached, the view listens for activation
 * broadcasts and picks the first MRAID content whose reshow delay has passed. It loads that
 * content when the app is in the foreground; otherwise it posts a notification and an
 * ad-notification event. loadContent builds an MraidView, wires its close, ready and failure
 * callbacks, and pushes ad events with the current location when one is known. The interstitial
 * flag decides both the placement type and the view's visibility.
 */
package com.cyberen.sdk.ui.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.SonicInternal;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.core.objects.SonicEvent;
import com.cyberen.sdk.ui.activities.SonicAdActivity;
import com.cyberen.sdk.ui.ads.MraidView;
import com.cyberen.sdk.ui.ads.MraidView.ExpansionStyle;
import com.cyberen.sdk.ui.ads.MraidView.NativeCloseButtonStyle;
import com.cyberen.sdk.ui.ads.MraidView.OnCloseListener;
import com.cyberen.sdk.ui.ads.MraidView.OnFailureListener;
import com.cyberen.sdk.ui.ads.MraidView.OnReadyListener;
import com.cyberen.sdk.ui.ads.MraidView.PlacementType;
import com.cyberen.sdk.ui.ads.MraidView.ViewState;
import com.cyberen.sdk.ui.internal.SonicUIInternal;
import com.cyberen.sdk.ui.internal.constants.ContentTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SonicAdView extends RelativeLayout {
	private static final String TAG = "SonicAdView";

	private final MraidView.ExpansionStyle mExpansionStyle;
	private final MraidView.NativeCloseButtonStyle mButtonStyle;
	private MraidView mAdView;
	private boolean mInterstitial;
	private SonicContent mContent;
	private final Context mContext;
	/**
	 * Maps a content id to the earliest time in epoch milliseconds at which that content may be
	 * chosen again. Entries are written in loadContent and never removed.
	 */
	private final Map<Integer, Long> shownContentIdToReshowTime = new HashMap<Integer, Long>();
	
	private BroadcastReceiver mActivationReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with a missing or empty id list are ignored.
			List<Integer> contentIds = intent.getIntegerArrayListExtra("com.cyberen.sdk.EXTRA_CONTENT_IDS");
			if (contentIds == null || contentIds.size() == 0) {
				Log.d(TAG, "Content ID extra is null or empty");
				return;
			}
			
			// First MRAID content that is not waiting for its reshow time, if any
			SonicContent content = null;
			for(Integer contentId : contentIds) {
				SonicContent candidate = Sonic.get().getContent(contentId);
				Long reshowTime = shownContentIdToReshowTime.get(contentId);
				// The type check ignores case. A content id with no map entry has never been shown
				// and qualifies at once.
				if (candidate.getTypeAlias().equalsIgnoreCase(ContentTypes.MRAID_CONTENT) 
						&& (reshowTime == null || reshowTime < System.currentTimeMillis())) {
					Log.d(TAG, "Going to load MRAID content: " + candidate.getId());
					content = candidate;
					break;
				}
			}
			
			if (content != null) {
				if (isInterstitial()) {
					setVisibility(View.VISIBLE);
				} 
				// When the app is in the background, the ad is not loaded. A notification and an
				// ad-notification event are sent instead, and no reshow time is recorded.
				if (SonicUIInternal.getInternal().inForeground()) {
					loadContent(context, content);
				} else {
					SonicUIInternal.getInternal().createNotification(content);
					
	        		SonicInternal internal = SonicInternal.getInternal();
	        		internal.pushEvent(SonicEvent.createAdNotification(
	        				internal.getApplicationGuid(), 
	        				internal.getDeviceId(context), 
	        				content.getField("URL"), 
	        				content.getActivationUuid(), 
	        				internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLatitude()) : null, 
	    							internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLongitude()) : null));
				}
			}
			
		}
	};
	
	public SonicAdView(Context context) {
		this(context, null);
	}
	
	/**
	 * Defaults are expansion ENABLED and a close button controlled by the ad.
	 */
	public SonicAdView(Context context, AttributeSet attrs) {
		this(context, MraidView.ExpansionStyle.ENABLED, MraidView.NativeCloseButtonStyle.AD_CONTROLLED, attrs);
	}
	
	public SonicAdView(Context context, ExpansionStyle expandStyle, NativeCloseButtonStyle buttonStyle, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mExpansionStyle = expandStyle;
		mButtonStyle = buttonStyle;
	}
	
	public boolean isInterstitial() {
		return mInterstitial;
	}
	
	/**
	 * Does nothing while an ad is on screen, and nothing if the content has the same id as the
	 * last loaded one. mContent is kept after close, so the same content is refused until a
	 * different content has been loaded.
	 */
	public void loadContent(final Context context, final SonicContent content) {
		if (mAdView != null) {
			return;
		}
		
		if (content == null || (mContent != null && mContent.getId() == content.getId())) {
			return;
		}
		
		mContent = content;
		
		final String url =  content.getField("URL");
		
		// The placement type is fixed from the interstitial flag at the moment of creation.
		// Changing the flag later does not affect an ad that is already showing.
		mAdView = new MraidView(context, mExpansionStyle, mButtonStyle, 
				isInterstitial() ? PlacementType.INTERSTITIAL : PlacementType.INLINE,
				null);
		addView(mAdView, LayoutParams.MATCH_PARENT);
		// Inline or interstitial, the view is shown again, because onClose or setInterstitial may
		// have set it to GONE.
		setVisibility(View.VISIBLE);
		
		mAdView.setOnCloseListener(new OnCloseListener() {
			@Override
			public void onClose(MraidView view, ViewState newViewState) {
				// Tear-down order: hide, detach, clear and destroy the MraidView, then null
				// mAdView so that the next loadContent is allowed.
				setVisibility(View.GONE);
				SonicAdView.this.removeView(mAdView);
				mAdView.removeAllViews();
				mAdView.destroy();
				
				invalidate();
				mAdView = null;
				
				// The hosting SonicAdActivity is finished too, so an ad shown full-screen takes
				// its activity down with it.
				Activity a = SonicUIInternal.getInternal().getActivity();
				if (a != null && a instanceof SonicAdActivity) {
					a.finish();
				}
	        	SonicInternal internal = SonicInternal.getInternal();
	        	internal.pushEvent(SonicEvent.createAdClosed(
	        			internal.getApplicationGuid(), 
	        			internal.getDeviceId(context), 
						url, 
						content.getActivationUuid(),
	        			internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLatitude()) : null, 
	    						internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLongitude()) : null));
			}
		});
		mAdView.setOnReadyListener(new OnReadyListener() {
			@Override
			public void onReady(MraidView view) {
				// Only interstitial ads expand and send a loaded event; inline ads send no loaded
				// event.
				if (isInterstitial()) {
					mAdView.expand();
		        	SonicInternal internal = SonicInternal.getInternal();
		        	internal.pushEvent(SonicEvent.createAdLoaded(
		        			internal.getApplicationGuid(), 
		        			internal.getDeviceId(context), 
							url, 
							content.getActivationUuid(),
		        			internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLatitude()) : null, 
		    						internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLongitude()) : null));
				}
			}
		});
		mAdView.setOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(MraidView view) {
	        	SonicInternal internal = SonicInternal.getInternal();
	        	internal.pushEvent(SonicEvent.createAdFailedToLoad(
	        			internal.getApplicationGuid(), 
	        			internal.getDeviceId(context), 
						url, 
						content.getActivationUuid(),
	        			internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLatitude()) : null, 
	    						internal.getCurrentLocation() != null ? Double.valueOf(internal.getCurrentLocation().getLongitude()) : null));
			}
		});
		// loadUrl is called from doInBackground, after all three listeners are set.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				Log.d(TAG, "Loading MRAID Unit: " + url);
				mAdView.loadUrl(url);
				return null;
			};
		}.execute();
		
		// Same content may be shown again after 300 seconds
		shownContentIdToReshowTime.put((int)content.getId(), System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(300L));
	}
	
	/**
	 * Listening starts on attach and ends on detach, so activations only arrive while the view is
	 * in a window. From Android 13 on, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts
	 * from this app.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyberen.sdk.ACTION_ACTIVATIONS_RECEIVED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mActivationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mActivationReceiver, filter);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		mContext.unregisterReceiver(mActivationReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Turning the flag off while it was on hides the view, so an interstitial container doesn't
	 * stay visible as an inline one. Turning it on does not show the view; the activation receiver
	 * or loadContent does that.
	 */
	public void setInterstitial(boolean isInterstitial) {
		if (mInterstitial != isInterstitial && !isInterstitial) {
			setVisibility(View.GONE);
		}
		mInterstitial = isInterstitial;
	}
}
