package net.lordarel.app_43249.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.misavo.library.AdListener;
import com.misavo.library.AdView;

import java.util.HashMap;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.qrcodes.QRLaunch;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractDetailActivity;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.GraphicsHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.viewHolders.EnhancedMediaViewHolder;
import net.lordarel.views.ProgressView;
import net.lordarel.views.TabView;
import net.lordarel.views.ThreadedImageView;

/**
 * Detail screen for one video row, fetched by itemId. It also listens for the pre-roll ad, which
 * is shown only when the app id is "4412".
 */
public class VideosDetail extends AbstractDetailActivity implements AdListener {
	
	/** Constants ******************************************************/
	
	public static final String TAG = VideosDetail.class.getName();
	
	/** Instance Variables *********************************************/

	private EnhancedMediaViewHolder vh = new EnhancedMediaViewHolder();
	private VideosHelper helper;
	
	private RelativeLayout windowContainer,adProgress;
	
	private AdView adView;
	
	/**
	 * These flags are set by the ad callbacks and polled by waitForAd on a background thread.
	 * Either flag ends the wait.
	 */
	private boolean adInitComplete = false;
	private boolean adInitError = false;
	
	private DataRow item;
	private String description, buyUrl;
	
	/**
	 * Holds at most one wait thread. A new tap interrupts the previous one before starting
	 * another.
	 */
	private Thread waitForAdThread;
	
	/** Constructors ***************************************************/
	
	public VideosDetail() {
		super();
		// Set in the constructor so the values are in place before super.onCreate runs.
		commentType = "video";
		controller = "VideoDetailViewController";
	}
	
	/** LifeCycle Methods **********************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// inflate the parent layout
		setContentView(R.layout.videos_detail);
		
		// create the action bar
		configActionBar(getString(R.string.video));
		
		// get references to ui components
		windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		adProgress = (RelativeLayout) findViewById(R.id.ad_progress);
		
		// theme the parent layout background
		ViewBuilder.windowBackground(windowContainer);
		
		// init any component facades
		super.initBackground();
		// Sets up mTabHost and mTabsAdapter, which createTabs uses once the data arrives.
		super.initTabHost();
		
		// init the media component (video image)
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		vh.titleWrapper = (RelativeLayout) findViewById(R.id.title_wrapper);
		vh.titleWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newMediaTitleBackground());
		// Stays hidden until detailsReady fills in the title and shows it.
		vh.titleWrapper.setVisibility(View.GONE);
		vh.title = (TextView) findViewById(R.id.title);
		// mediaImage must be assigned before initAvatar below, which dereferences it.
		vh.mediaImage = (ThreadedImageView) findViewById(R.id.media_image);
		
		// init the avatar image
		initAvatar();
		
		// set a background image to the stats bar
		vh.statsContainer = (RelativeLayout) findViewById(R.id.stats_container);
		vh.statsContainer.setBackgroundDrawable(
			getResources().getDrawable(R.drawable.stats_background)
		);
	
		// init the play icon and count components
		vh.playImage = (ImageView) findViewById(R.id.play_image);
		vh.playImage.setImageDrawable(
			GraphicsHelper.tintDrawableResource(
				R.drawable.ab_play_icon_light, -7829368
			)
		);
		vh.playCountTxt = (TextView) findViewById(R.id.play_count_text);

		// init the like icon and count components
		vh.likeImage = (ImageView) findViewById(R.id.like_image);
		vh.likeImage.setImageDrawable(
			GraphicsHelper.tintDrawableResource(
				R.drawable.ab_like_icon_light, -7829368
			)
		);
		vh.likeCountTxt = (TextView) findViewById(R.id.like_count_text);

		// init the comment icon and count components
		vh.commentsImage = (ImageView) findViewById(R.id.comments_image);
		vh.commentsImage.setImageDrawable(
			GraphicsHelper.tintDrawableResource(
				R.drawable.ab_comment_icon_light, -7829368
			)
		);
		vh.commentCountTxt = (TextView) findViewById(R.id.comments_count_text);
		
		// hide comments related items if comments are disabled
		if (! Debug.SOCIAL_ENABLED) {
			vh.commentsImage.setVisibility(View.GONE);
			vh.commentCountTxt.setVisibility(View.GONE);
		}
		
		// init the helper component
		helper = new VideosHelper(this);
		
		// request the detail data
		getDetail();
	}
	
	/**
	 * Shows the progress view and requests the row. The result comes back through onDataReady,
	 * which hands off to the handler.
	 */
	@Override
	protected void getDetail() {
		
		// display the progress component
		progress.setVisibility(View.VISIBLE);
		
		// build the service url
		serviceUrl = confMan.getVideosDetailUrl(itemId);
		
		// get data from the service
		DataAccess.newInstance().getData(serviceUrl, "VideosDetail", this);
	}	
	
	/**
	 * Runs on every start, so each return to the screen replaces the AdView with a new one for
	 * this app id.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(confMan.getAppId().equals("4412")){
			initAdView();
		}
	}
	
	/**
	 * The AdView is added over the whole window container. initAd starts loading, and the outcome
	 * is reported through initComplete or initError.
	 */
	private void initAdView(){
		if (adView != null) {
			windowContainer.removeView(adView);
		}
		adView = new AdView(this);
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		windowContainer.addView(adView, adViewLayoutParams);
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("LR_PUBLISHER_ID", "1331");
		parameters.put("LR_SCHEMA", "vast2");
		parameters.put("LR_FORMAT", "video/mp4");
		parameters.put("LR_ADMAP", "in::0");
		adView.setParameters(parameters);
		adView.setListener(this);
		adView.setDebug(true);
		adView.initAd();
	}
	
	/**
	 * Stops any pending wait and any running ad after the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (waitForAdThread != null) {
			waitForAdThread.interrupt();
		}
		if (adView != null) {
			adView.stopAd();
		}
	}
	
	/** Adapter Implementation *****************************************/
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_VIDEOS_BG);
	}
	
	/**
	 * Called from onCreate, from detailsReady and on configuration change. It rebuilds the image
	 * from the current imageUrl each time.
	 */
	private void initAvatar() {
		
		// size of the play icon drawn over the image
		int size = Utils.pix(50);
		
		int containerHeight;
		
		// remove all views from container
		// prevents the image from being drawn multiple times from recycling
		vh.mediaImage.removeAllViews();
		
		// center the media image
		vh.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		vh.mediaImage.setChildImageSize(size, size);
		vh.mediaImage.setChildImage(R.drawable.ab_play_icon_light);
		
		// container height depends on orientation
		if (! Utils.isLandscapeMode()) {
			// Portrait uses a height of 150 and landscape uses 90, both passed through Utils.pix.
			containerHeight = Utils.pix(150);
		} else {
			containerHeight = Utils.pix(90);
		}
		
		// init the media image to fill the container horizontally
		vh.mediaImage.initFillHorizontal(null, null, containerHeight);

		// set the main image
		if (! Utils.isEmpty(imageUrl)) {
			// Skipped while imageUrl is empty. detailsReady sets imageUrl from K_FULLSIZE before
			// calling this again.
			vh.mediaImage.setImageUrl(imageUrl);
		}
	
	}
	
	/**
	 * Event handler for when the data is ready
	 */
	@Override
	public void onDataReady(final Object data) {
		// Assumes the result is a VideosModel and uses only its first row. No row means the error
		// runnable is posted.
		VideosModel dataModel = (VideosModel) data;
		item = dataModel.getFirst();
		if (item != null) {
			handler.post(detailsReady);
		} else {
			handler.post(error);
		}
	}

	/**
	 * Completes the layout build process when data is ready
	 */
	private Runnable detailsReady = new Runnable() {
		public void run() {
			// Runs before the lock check, so an unlock requested by an outside app is already
			// applied when isLocked reads the state.
			checkForUnlock();
			if (helper.isLocked(item)) {
				// A locked item shows the lock icon, and tapping it opens the QR launch screen
				// instead of playing.
				vh.mediaImage.setChildImage(R.drawable.lock_icon);
				vh.mediaImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchQR();
					}
				});
			} else {
				vh.mediaImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// For this app id a tap waits for the ad to load, then plays the ad or the
						// video. Other apps play the video directly.
						if(confMan.getAppId().equals("4412")){
							if (waitForAdThread != null) {
								waitForAdThread.interrupt();
							}
							adProgress.setVisibility(View.VISIBLE);
							waitForAdThread = ThreadFactory.newThread(waitForAd, "waitForAdThread");
							waitForAdThread.start();
						}else {
							helper.playVideo(item);
						}
					}
				});
			}
			description = item.getValue(R.string.K_DESCRIPTION);
			buyUrl = item.getValue(R.string.K_BUY_URL);
			
			// don't offer iTunes links as a buy button
			if (! Utils.isEmpty(buyUrl)) {
				// The match is case-sensitive. An emptied buyUrl removes the buy row and can
				// remove the description tab.
				if (buyUrl.indexOf("itunes") > -1) {
					buyUrl = "";
				}
			}
			
			// create the tabs for the view pager
			createTabs();
			
			// get data not covered by the default layout
			String title = item.getValue(R.string.K_TITLE);
			// Must be set before initAvatar below, which reads imageUrl.
			imageUrl = item.getValue(R.string.K_FULLSIZE);
			String plays = Strings.formatCount(item.getValue(R.string.K_PLAYS));
			String likes = Strings.formatCount(item.getValue(R.string.K_LIKES));
			String comments = Strings.formatCount(item.getValue(R.string.K_TOTAL_COMMENTS));
			
			// init the media image
			initAvatar();
			
			// configure the media image
			// setImageUrl() is excluded because it is called by initAvatar()
			vh.title.setText(title);
			vh.titleWrapper.setVisibility(View.VISIBLE);
			vh.playCountTxt.setText(plays);
			vh.likeCountTxt.setText(likes);
			vh.commentCountTxt.setText(comments);
			
			// configure the share object
			shareClickListener.setShareTitle(title);
			
			// hide the progress view
			progress.setVisibility(View.GONE);
		}
	};
	
	private void createTabs() {
		
		// configure the tabs per screen count
		ViewBuilder.tabView(mTabHost.getTabWidget());
		
		// clear and recreate the tabs
		mTabsAdapter.clearTabs();
		// Counts the tabs added before the comments tab, so it is 0 or 1. It is passed to
		// createCommentsTab.
		int tabsCnt = 0;
		
		// only add the description tab if there is a description or buy url
		if (! Utils.isEmpty(description) || ! Utils.isEmpty(buyUrl)) {
			TabView tabContent = new TabView(this);
			String tabCaption = getString(R.string.description);
			tabContent.init(tabCaption);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabCaption).setIndicator(tabContent);
			Bundle args = new Bundle();
			args.putString(IntentExtras.get("description"), description);
			args.putString(IntentExtras.get("buyUrl"), buyUrl);
			mTabsAdapter.addTab(tabSpec, VideosDetailDescription.class, args);
			tabsCnt++;
		}
		
		// add the comments tab
		if(Debug.SOCIAL_ENABLED) {
			createCommentsTab(tabsCnt);
		}
		
		// make the first tab active
		mTabHost.setCurrentTab(0);
	}
	
	private void launchQR() {
		Intent intent = new Intent(context, QRLaunch.class);
		// Passes K_GUID as a long under the "id" extra.
		intent.putExtra(IntentExtras.get("id"), item.getLong(R.string.K_GUID));
		startActivity(intent);
	}
	
	@Override
	protected void handleConfigurationChange() {
		// for now re-init the avatar image;
		initAvatar();
	}
	
	/**
	 * Check to see if this detail view was initiated from an
	 * outside app. If so, do the unlock.
	 */
	private void checkForUnlock(){
		// Applies only when launched with initiator "unlock" and a non-empty itemId. Only rows
		// with K_HIDDEN equal to "1" are unlocked and get result code 127.
		if("unlock".equals(initiator) && ! Utils.isEmpty(itemId)){
			// only unlock items that are hidden
			if(item.getValue(R.string.K_HIDDEN).equals("1")){
				helper.unlockItem(item);			
				// set the result
				setResult(127, getIntent());
			}
		}
	}

	/**
	 * Starts the video when the ad ends. Setting adInitComplete also lets a still-running wait
	 * loop exit. The ad view is removed and nulled 150 ms later.
	 */
	@Override
	public void adEnd() {
		helper.playVideo(item);
		adInitComplete = true;
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				windowContainer.removeView(adView);
				adView = null;
			}
		}, 150);
	}

	@Override
	public void adStart() {
		
	}

	@Override
	public void clickThroughOpen() {

	}

	@Override
	public void initComplete() {
		adInitComplete = true;
	}

	@Override
	public void initError() {
		adInitError = true;
	}
	
	/**
	 * Polls every 100 ms until one flag is set. An interrupt only cuts the current sleep short,
	 * and the loop keeps checking the flags. The outcome is posted to the UI thread, and the ad
	 * progress view is hidden on both paths.
	 */
	private Runnable waitForAd = new Runnable() {
        public void run() {
        	while (! adInitComplete && ! adInitError) {
        		try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
        	}
        	handler.post(new Runnable() {
        		public void run() {
		        	if (! adInitError) {
		        		// Reached only when init completed without an error; on error the video
		        		// plays with no ad.
		        		adView.startAd();
		        	} else {
		        		helper.playVideo(item);
		        	}
		        	adProgress.setVisibility(View.GONE);
        		}
        		});
        }
	};

}
