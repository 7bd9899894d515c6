/*
 * Shows a detail screen for one music track: a pager of track headers over a darkened header
 * image, with notes, lyrics, a buy button and comments below. onCreate requests the track list.
 * listDataReady groups the tracks by album, keeps the visible ones, fills the pager and moves it
 * to the track whose id matches itemId. Selecting a page finds the track at that visible index and
 * requests its detail, which detailDataReady turns into streaming, share text and detail sections.
 * Player state changes work the other way, moving the pager to the track the player starts
 * loading.
 */
package net.lordarel.app_43249.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.lordarel.app_43249.ImageDetail;
import net.lordarel.app_43249.R;
import net.lordarel.app_43249.home.MediaPlayerTask;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractInfiniteFragmentPagerAdapter;
import net.lordarel.framework.AbstractParallaxActivity;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.GraphicsHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.ShareActionHelper;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.IMediaPlayerObserver;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.mediaplayer.MediaPlayerService;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;
import net.lordarel.views.MoroInfiniteViewPager;
import net.lordarel.views.ParallaxScrollView;
import net.lordarel.views.ProgressView;
import net.lordarel.views.ThreadedImageView;

public class MusicDetail extends AbstractParallaxActivity implements IMediaPlayerObserver{

	public static final String TAG = MusicDetail.class.getName();
	
	private MusicPagerAdapter musicDetailPagerAdapter;
	private MoroInfiniteViewPager musicDetailPager;

	/**
	 * Tracks grouped by album in insertion order. listDataReady, handleStateChanged and
	 * onPageSelected walk the keys and lists in the same order with the same visibility test, so a
	 * running count of visible tracks gives the same index in all three. Changing the test or the
	 * order in only one of them would make pager pages and tracks disagree.
	 */
	private LinkedHashMap<String, List<DataRow>> tracksByAlbum;
	
	private ParallaxScrollView scrollView;
	private ThreadedImageView parallaxImage;
	/**
	 * Set in onCreate to (headerPadding - deviceWidth) / 2. For example, a width of 1080 and
	 * padding of 300 give (300 - 1080) / 2 = -390. Integer division truncates toward zero.
	 */
	private int parallaxImageOffset;
	private int deviceWidth;
	
	// associated objects
	private DataRow selectedTrack;
	private String musicListUrl;
	private MusicModel listModel;
	private MusicModel detailModel;

	private BitmapManager bitmapMgr;
	private MoroButton buyBtn;
	private View detailHeader;
	
	private ContentManager contentManager = ContentManager.newInstance();

	// associated content strings
	private String notes;
	private String lyrics;
	private String sevenDigitalUrl;
	private String playCount;
	private int headerHeight;
	private int headerPadding;
	private int albumImageHeight;
	/**
	 * Last state seen by handleStateChanged. It starts as LOADING, so a first LOADING report is
	 * not treated as a change and does not move the pager.
	 */
	private MediaPlayerStates savedState = MediaPlayerStates.LOADING;
	
	/**
	 * Sets the comment settings inherited from the parent activity before onCreate runs.
	 */
	public MusicDetail(){
		commentType = "music";
		controller = "MusicDetailViewController";
		initCommentsEnabled = true;
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_detail);
		configActionBar();

		// set the background image
		initBackground();

		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = (ProgressView)findViewById(R.id.progress_component_large);
	
		deviceWidth = Utils.getDeviceWidth();
		headerPadding = Utils.pix(100);
		
		musicDetailPager = (MoroInfiniteViewPager)findViewById(R.id.music_detail);
		musicDetailPager.setOnPageChangeListener(new MusicDetailPageListener(musicDetailPager));
		musicDetailPager.setOffscreenPageLimit(3);
		musicDetailPagerAdapter = new MusicPagerAdapter(this);
		musicDetailPager.setAdapter(musicDetailPagerAdapter);

		buyBtn = (MoroButton)findViewById(R.id.buy_button);
		
		scrollView = (ParallaxScrollView)findViewById(R.id.scroll_view);
		if(hasBackgroundImage()){ scrollView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable()); }
		parallaxImage = (ThreadedImageView)findViewById(R.id.static_parallax_image);
		// The three steps compute (headerPadding - deviceWidth) / 2 in place; see the field for a
		// worked value.
		parallaxImageOffset = -deviceWidth;
		parallaxImageOffset += headerPadding;
		parallaxImageOffset /= 2;
		scrollView.setParallaxImageOffset(parallaxImageOffset);
		scrollView.setViewOffset(0);
		
		// With parallax on, the scroll view's own image is used. Otherwise the static image is
		// shifted up by a negative top margin.
		if(Debug.PARALLAX_ENABLED){
			scrollView.getParallaxImage().init(0,0, deviceWidth, deviceWidth, false);	
		}else{
			parallaxImage.init(0,0, deviceWidth, deviceWidth, false);
			((RelativeLayout.LayoutParams)parallaxImage.getLayoutParams()).setMargins(0, -200, 0, 0);
		}
		
		// initView must run before the list arrives, because it assigns detailHeader, which
		// listDataReady makes visible.
		initView();
		getMusicList();
	}

	private void getMusicList(){
		progress.setVisibility(View.VISIBLE);
		musicListUrl = confMan.getMusicUrl(categoryId);
		DataAccess.newInstance().getData(musicListUrl, "Music", this);
	}
	
	private void getDetail(){
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getMusicDetailUrl(itemId);
		DataAccess.newInstance().getData(serviceUrl, "MusicDetail", this);
	}
	
	@Override
	public void onDataReady(Object data) {
		super.onDataReady(data);
		if(data instanceof MusicModel){
			if(Utils.isEqual(((MusicModel)data).getUrl(), musicListUrl)){
				if(listModel == null){
					listModel = (MusicModel)data;
					handler.removeCallbacks(listDataReady);
					handler.post(listDataReady);
				}
			}else{
				detailModel = (MusicModel)data;
				selectedTrack = detailModel.getFirst();
				if(selectedTrack != null){
					handler.removeCallbacks(detailDataReady);
					handler.post(detailDataReady);
				}else{
					handler.post(error);
				}
			}
		}
	}

	private Runnable listDataReady = new Runnable(){
		@Override
		public void run() {
			ArrayList<DataRow> headerTracks = new ArrayList<DataRow>();
			tracksByAlbum = listModel.buildGroupedData(R.string.K_ALBUM);

			ArrayList<String> albums = new ArrayList<String>(tracksByAlbum.keySet());
			
			if(Debug.PARALLAX_ENABLED){
				scrollView.getParallaxImage().setImageUrl(listModel.getHeader());	
			}else{
				parallaxImage.setImageUrl(listModel.getHeader());	
			}
			
			// Index among the visible tracks of the row matching itemId. It is read as
			// headerTracks.size() before that row is added. For example, with A and B visible and
			// C matching, position is 2. If no row matches, it stays 0.
			int position = 0;
			for(int x = 0; x < albums.size(); x++){
				List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
				for(DataRow track : tracks){
					
					if(Utils.isEqual(track.getValue(R.string.K_GUID), itemId)){
						position = headerTracks.size();
						selectedTrack = track;
					}
					// Runs for every track, whether or not the track is visible.
					checkForUnlock(track);
					String hiddenVal = track.getValue(R.string.K_HIDDEN);
					String unlockGroupId = track.getValue(R.string.K_UNLOCK_GROUP_ID);
					String trackId = track.getValue(R.string.K_GUID);
					// A track is shown when its hidden flag is empty or "0", or when the content
					// manager's state for it is not 1.
					if(Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) || contentManager.getItemState(trackId, unlockGroupId, "Music", hiddenVal) != 1){
						headerTracks.add(track);
					}
				}
			}
			musicDetailPagerAdapter.setItems(headerTracks);
			
			// With a single track, swiping is turned off.
			if(headerTracks.size() == 1){
				musicDetailPager.setSwipeEnabled(false);
			}
			
			// Pages are addressed as an offset from half the adapter's count. For example, a count
			// of 100 and a position of 2 select item 52.
			musicDetailPager.setCurrentItem((musicDetailPagerAdapter.getCount() / 2) + position, false);
			
			detailHeader.setVisibility(View.VISIBLE);
		}
	};
	
	private Runnable detailDataReady = new Runnable(){
		@Override
		public void run() {
			// Runs on the UI thread after each detail response, including each one that follows a
			// page change.
			musicDetailPagerAdapter.notifyDataSetChanged();
			
			checkForUnlock(selectedTrack);
			
			// headerHeight is reset here before the buy button's height is added, so repeated
			// detail loads do not keep growing it.
			headerHeight = Utils.pix(80);
			notes = selectedTrack.getValue(R.string.K_DESCRIPTION); 
			lyrics = selectedTrack.getValue(R.string.K_LYRICS);
			sevenDigitalUrl = selectedTrack.getValue(R.string.K_7DIGITAL_URL);	
			playCount = selectedTrack.getValue(R.string.K_PLAYS);
			String hiddenVal = selectedTrack.getValue(R.string.K_HIDDEN);
			String unlockGroupId = selectedTrack.getValue(R.string.K_UNLOCK_GROUP_ID);
			
			String song = selectedTrack.getValue(R.string.K_TITLE); 
			shareClickListener.setShareTitle(song);
			shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(song));
			
			// Uses the same visibility test as the list, applied to itemId; only a visible track
			// is streamed.
			if(Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) || contentManager.getItemState(itemId, unlockGroupId, "Music", hiddenVal) != 1){
				startStreaming();
			}

			// The first detail load builds the comments section. Later loads reuse it and refresh
			// the comments, listeners and options menu instead.
			if(!initialized){
				constructCommentsSection(scrollView);
			}else{
				getComments(true);
				initListeners();
				ActivityCompat.invalidateOptionsMenu(MusicDetail.this);
			}

			if(Utils.isEmpty(sevenDigitalUrl)){ 
				buyBtn.setVisibility(View.GONE); 
			}else{ 
				buyBtn.setVisibility(View.VISIBLE); 
				ViewBuilder.button(buyBtn, getString(R.string.buy), 
					new Runnable(){
						@Override
						public void run() {
							// Connectivity is checked when the button is tapped, not when it is
							// built.
							if(!Utils.isNetworkUp()){
								MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
							}else{
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
								i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(i);
							}
						}
					}
				);
				headerHeight += buyBtn.getMeasuredHeight();
			}

			// On later loads, the previous notes and lyrics sections are removed first so they do
			// not stack.
			if(initialized){
				removeDetailViews(scrollView);
			}
			if(!Utils.isEmpty(notes))
				constructDetailSection(scrollView, getString(R.string.notes), notes);
			if(!Utils.isEmpty(lyrics))
				constructDetailSection(scrollView, getString(R.string.lyrics), lyrics);

            detailHeader.setMinimumHeight(headerHeight);
			progress.setVisibility(View.GONE);

			// From here on, detail loads skip building comments and the first-time reattach in
			// startStreaming, and instead remove old detail views.
			initialized = true;
		}
	};

	@Override
	protected String getBackgroundImageUrl() { return ThemeManager.get().getBackgroundUrl(R.string.K_MUSIC_BG); }
	
	/** media player helper methods **/
	
	private void startStreaming(){

		// Streaming and observer registration happen only while the streamer is bound.
		// onPageSelected unregisters the observer, so state callbacks resume only after the next
		// detail load starts streaming.
		if(MediaPlayerTask.isMediaStreamerBound()){
			mediaPlayer.startStreaming(selectedTrack);
			MediaPlayerService.registerObserver(this);
		}
        
        // The player view is reattached only during the first detail load.
        if(!initialized){ 
        	mediaPlayer.reattach();
        	mediaPlayer.reattach(true);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(detailDataReady);
		handler.removeCallbacks(listDataReady);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.cleanup();
		MediaPlayerService.unRegisterObserver(this);
		bitmapMgr.destroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer.reattach();
	}
	
	/**
	 * Only when the screen was started with initiator "unlock", and the track has a guid and a
	 * hidden flag of "1", does it set result 127 together with the launching intent.
	 */
	private void checkForUnlock(DataRow track){
		if(!Utils.isEmpty(initiator) && initiator.equals("unlock") && !Utils.isEmpty(track.getValue(R.string.K_GUID))){
			if("1".equals(track.getValue(R.string.K_HIDDEN))){
				setResult(127, getIntent());
			}	
		}
	}

	/**
	 * With parallax on, the part of the image below the header is clipped. For example, width
	 * 1080, padding 300 and header 240 give a total of 540, an offset of -390 and a visible amount
	 * of 690, so the clip offset is 690 - 540 = 150.
	 */
	private void initView(){
		headerHeight = Utils.pix(80);
		detailHeader = findViewById(R.id.detail_header);
		detailHeader.setMinimumHeight(headerHeight);
		parallaxImage.setPadding(0, 0, 0, Utils.pix(90));
		GraphicsHelper.darkenImageView(parallaxImage.getImageView(), 0x9F000000);
		
		if(Debug.PARALLAX_ENABLED){
			// clip the part of the parallax image that would show below the header
			int totalHeaderHeight = headerHeight + headerPadding;
			int parallaxImageVisibleAmount = deviceWidth + parallaxImageOffset;
			if(parallaxImageVisibleAmount > totalHeaderHeight){
				int parallaxImageClipOffset = parallaxImageVisibleAmount - totalHeaderHeight;
				scrollView.setViewOffset(parallaxImageClipOffset);
				scrollView.setOverscrollOffset(totalHeaderHeight);
			}
		}
	}

	/**
	 * Builds one Fragment per DataRow. A null item yields a null view.
	 */
	class MusicPagerAdapter extends AbstractInfiniteFragmentPagerAdapter {

		public MusicPagerAdapter(Activity activity) {
			super(getSupportFragmentManager(), activity);
		}

		@SuppressLint("ValidFragment")
		@Override
		protected Fragment makeFragment(final DataRow item) {
			Fragment detailFragment = new Fragment(){
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
					View view = null;
					if(item != null){
						view = inflater.inflate(R.layout.music_detail_pager, null);
						String song = item.getValue(R.string.K_TITLE);
							
						TextView titleTxt = (TextView)view.findViewById(R.id.title_text);
						ViewBuilder.titleText(titleTxt, song);
						
						TextView subtitleTxt = (TextView)view.findViewById(R.id.subtitle_text);
						String album = item.getValue(R.string.K_ALBUM);
						ViewBuilder.subTitleText(subtitleTxt, album);
						
						// Adds the measured heights of the title and subtitle to the activity's
						// shared headerHeight; detailDataReady resets that value on each load.
						headerHeight += titleTxt.getMeasuredHeight() + subtitleTxt.getMeasuredHeight();
						
						ImageView albumImage = (ImageView)view.findViewById(R.id.album_image);
						albumImageHeight = Utils.pix(140);
						
						// Tapping the art opens the full-size URL. Loading uses a URL capped to a
						// square of albumImageHeight pixels, decoded at a size of pix(100) with a
						// reflection.
						final String fullsizeUrl = item.getValue(R.string.K_FULLSIZE);
						String scaledAlbumImageUrl = UrlUtils.capSize(fullsizeUrl, albumImageHeight, albumImageHeight);
						albumImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ImageDetail.class);
								intent.putExtra(IntentExtras.get("thumbnail"), fullsizeUrl);
								intent.putExtra(IntentExtras.get("id"), "");
								intent.putExtra(IntentExtras.get("title"), "");
								// playCount is read when tapped, so it holds the value from the
								// latest detail load.
								intent.putExtra(IntentExtras.get("count"), playCount);
								startActivity(intent);
							}
						});
						
						BitmapManager.Parameters params = new BitmapManager.Parameters(scaledAlbumImageUrl, albumImage);
						params.size = new Point(Utils.pix(100),Utils.pix(100));
						params.reflectionPercentage = 0.33f;
						bitmapMgr.loadBitmap(params);
					}
					return view;
				}
			};
			return detailFragment;
		}
	}

	@Override
	public void handleStateChanged() {}

	@Override
	public void handleStateChanged(MediaPlayerStates state) {
		if(savedState != state && state == MediaPlayerStates.LOADING){
			int newSongPosition = -1;
			// derive the position of the new track
			String currSongId = mediaPlayer.getCurrentPlayingItem().getValue(R.string.K_GUID);
			String selectedId = selectedTrack.getValue(R.string.K_GUID);
			
			if(!Utils.isEqual(currSongId, selectedId)){
				ArrayList<String> albums = new ArrayList<String>(tracksByAlbum.keySet());
				int trackPos = 0;
				for(int x = 0; x < albums.size(); x++){
					List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
					for(DataRow track : tracks){
						String hiddenVal = track.getValue(R.string.K_HIDDEN);
						String unlockGroupId = track.getValue(R.string.K_UNLOCK_GROUP_ID);
						String trackId = track.getValue(R.string.K_GUID);
						if(Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) || contentManager.getItemState(trackId, unlockGroupId, "Music", hiddenVal) != 1){
							if(Utils.isEqual(track.getValue(R.string.K_GUID), currSongId)){
								newSongPosition = trackPos;
							}
							trackPos++;
						}
					}
				}	
			}

			if(newSongPosition != -1){
				musicDetailPager.setCurrentItem((musicDetailPagerAdapter.getCount() / 2) + newSongPosition, false);	
			}
		}
		
		// Stored for every state, so only a new transition into LOADING acts again.
		savedState = state;
	}

	@Override
	public void handleProgressChanged() {}

	@Override
	public void handleProgressChanged(int progress) {}

	@Override
	public void handleProgressChanged(int progressState, String time) {}
	
	@Override
	public void handleAirplaneModeChanged(boolean isAirplaneMode){}
	 
	/**
	 * Maps a selected page back to a track. It unregisters the observer, snaps to the page without
	 * animation, converts the position with getTrueIndex, then counts visible tracks in album
	 * order. The matching track becomes selectedTrack and itemId before its detail is requested.
	 * If nothing matches, both keep their old values and that track's detail is fetched again.
	 */
	private class MusicDetailPageListener extends ViewPager.SimpleOnPageChangeListener{
		
		ViewPager viewPager;
		
		public MusicDetailPageListener(ViewPager _viewPager){
			viewPager = _viewPager;
		}
		
		@Override
		public void onPageSelected(int position) {
			MediaPlayerService.unRegisterObserver(MusicDetail.this);
			viewPager.setCurrentItem(position, false);
			position = musicDetailPagerAdapter.getTrueIndex(position);
			
			ArrayList<String> albums = new ArrayList<String>(tracksByAlbum.keySet());
			int trackPos = 0;
			for(int x = 0; x < albums.size(); x++){
				List<DataRow> tracks = tracksByAlbum.get(albums.get(x));
				for(DataRow track : tracks){
					String hiddenVal = track.getValue(R.string.K_HIDDEN);
					String unlockGroupId = track.getValue(R.string.K_UNLOCK_GROUP_ID);
					String trackId = track.getValue(R.string.K_GUID);
					if(Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal) || contentManager.getItemState(trackId, unlockGroupId, "Music", hiddenVal) != 1){
						if(trackPos == position){
							selectedTrack = track;
							itemId = track.getValue(R.string.K_GUID);
						}
						trackPos++;	
					}
				}
			}
			 
			getDetail();
		}
	}
}
