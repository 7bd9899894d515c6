/*
 * Shows a compact music player or a rotating feed of text updates, switching between the two faces
 * of playerFlipper. The constructor inflates the layout and wires the controls only when
 * Debug.MUSIC_ENABLED is set. After that, loadSettings, updateMusicSettings and attach read
 * preferences and airplane mode to pick the face and decide whether streaming continues. A
 * MediaPlayerObserverImpl registered with MediaPlayerService feeds state, progress and
 * airplane-mode events into manageState and the makeControlsFor methods, which swap the play/pause
 * icon, the loading indicator and the equalizer drawable. getUpdates loads the update strings, and
 * each push-up animation on recentFlipper fills the outgoing view with the next string, wrapping
 * at the end.
 */
package net.lordarel.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.home.MediaPlayerTask;
import net.lordarel.app_43249.music.MusicDetail;
import net.lordarel.app_43249.recentactivity.RecentActivity;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.AnimationAdapter;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.GraphicsHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.models.UpdatesModel;

public class MediaPlayerLayoutPro extends RelativeLayout implements IMediaPlayerLayout {

	public static final String TAG=MediaPlayerLayoutPro.class.getName();
	/**
	 * Flip interval for recentFlipper in milliseconds, so each update stays on screen for five
	 * seconds.
	 */
	public static final int UPDATES_FLIPPER_SPEED=5000;
	
	private Activity activity;
	private MediaPlayerService mediaPlayerService;
	/**
	 * Shared observer instance: attach, attachInPausedState and updateMusicSettings register it,
	 * and cleanup or updateMusicSettings remove it.
	 */
	private MediaPlayerObserverImpl observer=new MediaPlayerObserverImpl();
	/**
	 * Cached copy of the "is_player_include" preference; updateMusicSettings acts only when the
	 * stored preference differs from this value.
	 */
	private boolean isMusicAvailable = false;
	/**
	 * These two flags guard showRecent and showPlayer, so repeated calls do not call showNext
	 * again. Both start false, so the first call to either method always flips once.
	 */
	private boolean showingRecent=false;
	private boolean showingPlayer=false;
	/**
	 * True when startup music is off or the config has no "MusicViewController" section;
	 * updatesReady then switches to the recent face once updates arrive.
	 */
	private boolean noStartupMusic;
	/**
	 * Makes loadSettings run its body only once per instance.
	 */
	private boolean settingsLoaded=false;
	private boolean wasPlaying;
	private PreferenceManager prefMan;
	private ViewFlipper playerFlipper;
	private ViewFlipper recentFlipper;
	private ImageButton playButton;
	private ImageButton nextButton;
	private LinearLayout loadingContainer;
	private RelativeLayout playerContainer;
	private LinearLayout eqWrapper;
	private ImageView equalizer;
	private AnimationDrawable eqAnimation;
	private ImageView recentActivityIcon;
	private TextView songTitle;
	/**
	 * Index of the next update string to show; it wraps to 0 in getNextUpdateItem when it reaches
	 * updatesCount.
	 */
	private int counter;
	private int updatesCount;
	private List<String> updates=new ArrayList<String>();
	private Animation aRightIn;
	private Animation aRightOut;
	private Animation aLeftIn;
	private Animation aLeftOut;
	private Animation aPushUpIn;
	private Animation aPushUpOut;
	private LinearLayout recentLoading;
	private int labelColor=0;
	
	/**
	 * Bound to the looper of the thread that constructs the view, so the runnables below run on
	 * that thread.
	 */
	private Handler handler=new Handler();
	/**
	 * Starts recentFlipper only if it is not already flipping, so a second data callback does not
	 * restart it. It then hides the loader in a separately posted message.
	 */
	private Runnable updatesReady=new Runnable() {
		public void run() {
			if (!recentFlipper.isFlipping()){
				recentFlipper.startFlipping();
			}
			handler.post(new Runnable() {
				public void run() {
					recentLoading.setVisibility(View.GONE);
					if (noStartupMusic){
						showRecent();
					}
				}
			});
		}
	};
	/**
	 * On error only the loader is hidden; the flipper is never started.
	 */
	private Runnable updatesError=new Runnable() {
		public void run() {
			recentLoading.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Every constructor casts the context to Activity, so a non-Activity context throws
	 * ClassCastException. Each one then calls init.
	 */
	public MediaPlayerLayoutPro(Context context) {
		super(context);
		activity=(Activity)context;
		init();
	}

	public MediaPlayerLayoutPro(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity=(Activity)context;
		init();
	}

	public MediaPlayerLayoutPro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity=(Activity)context;
		init();
	}

	/**
	 * Re-reads the service from MediaPlayerTask on every call and overwrites the field, even with
	 * null. Callers skip all service calls when this returns false.
	 */
	public boolean updateMediaStreamer(){
		mediaPlayerService=MediaPlayerTask.getMediaStreamer();
		return mediaPlayerService!=null;
	}
	
	public void setWasPlaying(boolean wasPlaying){
		this.wasPlaying=wasPlaying;
	}
	
	public boolean wasPlaying(){
		return this.wasPlaying;
	}
	
	/**
	 * Acts only when "is_player_include" differs from the cached value. When it is now on, the
	 * observer is registered and the player view is shown; otherwise the observer is removed and
	 * the recent view is shown.
	 */
	public void updateMusicSettings(){
		
		// Example: cached false and stored preference true gives updateNow true, so the player is
		// enabled and shown; equal values leave everything untouched.
		boolean updateNow=isMusicAvailable!=prefMan.getBoolean("is_player_include");
		if (updateNow){
			isMusicAvailable = prefMan.getBoolean("is_player_include");
			if (isMusicAvailable){
				// The observer is registered before showPlayer so that state events reach the
				// controls from this point on.
				MediaPlayerService.registerObserver(observer);
				updateMediaStreamer();
				eqWrapper.setVisibility(View.VISIBLE);
				playerContainer.setVisibility(View.VISIBLE);
				showPlayer();
			}
			else{
				// Hiding eqWrapper removes the only control that calls showPlayer.
				MediaPlayerService.unRegisterObserver(observer);
				eqWrapper.setVisibility(View.GONE);
				showRecent();
			}
		}
	}
	
	/**
	 * Depends on init having run, because it uses prefMan and the inflated views.
	 */
	public void loadSettings(){
		
		if (!settingsLoaded){
			settingsLoaded=true;

			// Example: "is_music_at_startup" true but no "MusicViewController" section still gives
			// noStartupMusic true.
			noStartupMusic=!prefMan.getBoolean("is_music_at_startup") 
					|| !ConfigManager.get().hasSection("MusicViewController");
			isMusicAvailable = prefMan.getBoolean("is_player_include");

			if (isMusicAvailable){
				playerContainer.setVisibility(View.VISIBLE);
			}
			else{
				eqWrapper.setVisibility(View.GONE);
			}
			
			// With startup music off, any stream is stopped, the player container is hidden and
			// the update loader is shown until updatesReady or updatesError hides it.
			if (!prefMan.getBoolean("is_music_at_startup")){
				if (isMusicAvailable){
					stopStreaming();
				}
				playerContainer.setVisibility(View.GONE);
				setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
				recentLoading.setVisibility(View.VISIBLE);
			}
			
			// Reads the system airplane-mode flag with a default of 0; any non-zero value means
			// airplane mode is on.
			boolean isAirplaneMode=Settings.System.getInt(activity.getContentResolver(), 
	      Settings.System.AIRPLANE_MODE_ON, 0) != 0 ;
			
			if (isAirplaneMode){
				if (isMusicAvailable){
					stopStreaming();
				}
				// The whole panel is hidden; attach or the observer's airplane-off path makes it
				// visible again.
				setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * All view lookups happen inside the Debug.MUSIC_ENABLED check. When it is off, the view
	 * fields stay null and labelColor stays 0.
	 */
	private void init(){
		
		if (Debug.MUSIC_ENABLED){		
			labelColor=ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_LABEL);
			LayoutInflater.from(activity).inflate(R.layout.media_player_pro, this);
			// A height computed from 34 through deviceSizeConversion and Utils.pix; it is later
			// applied to both the player and the recent containers.
			int height=Utils.pix(Utils.deviceSizeConversion(new Point(34,0)).x);	

			prefMan=PreferenceManager.get();
			playerFlipper=(ViewFlipper)findViewById(R.id.flipper);
			// An interval of 0 because playerFlipper is never auto-flipped; showRecent and
			// showPlayer flip it by hand.
			playerFlipper.setFlipInterval(0);
			recentFlipper=(ViewFlipper)findViewById(R.id.flipper_recent);
			recentFlipper.setFlipInterval(UPDATES_FLIPPER_SPEED);

			//load animations:
			AnimationImpl animListener=new AnimationImpl();
			// Tension 1 with an extra tension of 1.5, shared by the four left and right slide
			// animations.
			AnticipateOvershootInterpolator interpol=new AnticipateOvershootInterpolator(1f, 1.5f);
			aLeftIn=AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
			aLeftIn.setInterpolator(interpol);
			// Every animation gets the same listener, but AnimationImpl only acts when the
			// outgoing push-up animation starts.
			aLeftIn.setAnimationListener(animListener);
			aLeftOut=AnimationUtils.loadAnimation(activity, R.anim.push_left_out);
			aLeftOut.setInterpolator(interpol);
			aLeftOut.setAnimationListener(animListener);
			aRightIn=AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
			aRightIn.setInterpolator(interpol);
			aRightIn.setAnimationListener(animListener);
			aRightOut=AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
			aRightOut.setInterpolator(interpol);
			aRightOut.setAnimationListener(animListener);
			aPushUpIn=AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
			aPushUpOut=AnimationUtils.loadAnimation(activity, R.anim.push_up_out);
			aPushUpIn.setAnimationListener(animListener);
			aPushUpOut.setAnimationListener(animListener);
			recentFlipper.setInAnimation(aPushUpIn);
			recentFlipper.setOutAnimation(aPushUpOut);
			
			ImageButton recentPlayer=(ImageButton)findViewById(R.id.recent_player);
			recentPlayer.setBackgroundDrawable(MediaPlayerBuilder.newProPlainBackground());
			recentPlayer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showRecent();
				}
			});
			
			equalizer=(ImageView)findViewById(R.id.equalizer);
			// The equalizer background is set to an animation resource and then cast to
			// AnimationDrawable. makeControlsForPausedState replaces it with a static drawable, so
			// makeControlsForPlayingState must reload it.
			equalizer.setBackgroundResource(R.anim.equalizer2);
			eqAnimation=(AnimationDrawable)equalizer.getBackground();
			eqWrapper=(LinearLayout)findViewById(R.id.eq_wrapper);
			eqWrapper.setBackgroundDrawable(MediaPlayerBuilder.newProPlainBackground());
			eqWrapper.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showPlayer();
				}
			});
			playButton=(ImageButton)findViewById(R.id.button_play);
			playButton.setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
			playButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Paused and not playing resumes, idle and not playing starts streaming, and
					// playing pauses. Any other state, such as loading, does nothing.
					if (updateMediaStreamer()){
						if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState()==MediaPlayerStates.PAUSED){
							mediaPlayerService.resume();
						}
						else if(!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState()==MediaPlayerStates.IDLE){
							mediaPlayerService.startStreaming();
						}
						else if (mediaPlayerService.isPlaying()){
							mediaPlayerService.pause();
						}
					}
				}
			});
			nextButton=(ImageButton)findViewById(R.id.button_next);
			nextButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (updateMediaStreamer()){
						// The loading controls are shown first; a later PLAYING or PAUSED state
						// event restores the play button.
						makeControlsForLoadingState();
						mediaPlayerService.playNextItem();
					}
				}
			});
			loadingContainer=(LinearLayout)findViewById(R.id.loading_container);
			loadingContainer.setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
			LinearLayout controlsContainer=(LinearLayout)findViewById(R.id.controls_container);
			controlsContainer.setBackgroundColor(GraphicsHelper.getHsvChange(
					ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA),-.025f));
			
			playerContainer=(RelativeLayout)findViewById(R.id.mediaplayer_container);
			playerContainer.setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
			playerContainer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (updateMediaStreamer()){
						// MusicDetail opens only when "has_music_section" is set and an item is
						// playing. The "title" extra carries the album value.
						if (prefMan.getBoolean("has_music_section")){
							DataRow currItem=mediaPlayerService.getCurrentPlayingItem();
							if (currItem!=null){
								Intent intent=new Intent(App.get(),MusicDetail.class);
								intent.putExtra(IntentExtras.get("guid"), currItem.getValue(R.string.K_GUID));
								intent.putExtra(IntentExtras.get("artist"), currItem.getValue(R.string.K_ARTIST));
								intent.putExtra(IntentExtras.get("song"), currItem.getValue(R.string.K_TITLE));
								intent.putExtra(IntentExtras.get("title"), currItem.getValue(R.string.K_ALBUM));
								activity.startActivity(intent);
							}						
						}
					}
				}
			});
			ViewGroup.LayoutParams mcLP=playerContainer.getLayoutParams();
			// Overrides the inflated height with the device-scaled value computed above.
			mcLP.height=height;
			playerContainer.setLayoutParams(mcLP);
			RelativeLayout recentContainer=(RelativeLayout)findViewById(R.id.recent_activity_container);
			recentContainer.setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
			ViewGroup.LayoutParams rcLP=playerContainer.getLayoutParams();
			rcLP.height=height;
			recentContainer.setLayoutParams(rcLP);
			recentContainer.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Offline, a short toast replaces opening RecentActivity.
					if (!Utils.isNetworkUp()){
						MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT,215132);
					}
					else{
						Intent intent=new Intent(App.get(),RecentActivity.class);
						activity.startActivity(intent);					
					}
				}
			});
			recentActivityIcon=(ImageView)findViewById(R.id.recent_activity_icon);
			// Unlike the container, the icon opens RecentActivity without checking the network.
			recentActivityIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(App.get(),RecentActivity.class);
					activity.startActivity(intent);
				}
			});
			songTitle=(TextView)findViewById(R.id.song_title);
			recentLoading=(LinearLayout)findViewById(R.id.recent_loading_container);
			// INVISIBLE keeps the loader's space in the layout; loadSettings makes it visible when
			// startup music is off.
			recentLoading.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Slides to the other face with the left animations and sets the textured background; the
	 * guard keeps a second call from flipping back.
	 */
	private void showRecent(){
		if (!showingRecent){
			playerFlipper.setInAnimation(aLeftIn);
			playerFlipper.setOutAnimation(aLeftOut);
			playerFlipper.showNext();
			setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
			showingPlayer=false;
			showingRecent=true;
		}
	}
	
	/**
	 * Mirror of showRecent, using the right animations and the button background.
	 */
	private void showPlayer(){
		
		if (!showingPlayer){
			playerFlipper.setInAnimation(aRightIn);
			playerFlipper.setOutAnimation(aRightOut);		
			playerFlipper.showNext();
			setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());	
			showingPlayer=true;
			showingRecent=false;
		}
	}

	/**
	 * destroy(true) runs only when a service exists; otherwise nothing happens.
	 */
	public void stopStreaming(){
		
    if (updateMediaStreamer()){    
    	mediaPlayerService.destroy(true);    	
    }
	}

	/**
	 * Always makes the panel visible. With the player included, it registers the observer and then
	 * either applies airplane mode (pause and hide) or brings the controls in line with the
	 * service through manageState.
	 */
	public void attach(){
		
		this.setVisibility(View.VISIBLE);

		if (isMusicAvailable){
			MediaPlayerService.registerObserver(observer);
			boolean isAirplaneMode=Settings.System.getInt(activity.getContentResolver(), 
	      Settings.System.AIRPLANE_MODE_ON, 0) != 0 ;
			if (isAirplaneMode){
				observer.handleAirplaneModeChanged(isAirplaneMode);
			}
			else{
				manageState();
			}
		}

	}

	/**
	 * Used when airplane mode turns off: it shows the title and paused controls instead of
	 * resuming playback.
	 */
	private void attachInPausedState(){
		
		if (isMusicAvailable){
			setVisibility(View.VISIBLE);
			MediaPlayerService.registerObserver(observer);	
			updateSongTitle(false);
			makeControlsForPausedState();			
		}
		
	}
	
	/**
	 * The result arrives asynchronously in UpdatesReadyListener, which fills the update list and
	 * posts updatesReady or updatesError.
	 */
	public void getUpdates(){
		String url=ConfigManager.get().getUpdatesUrl();
		DataAccess dao=DataAccess.newInstance();
		dao.setSkipNetworkCallbackAfterDisk(true);
		dao.getData(url, "Updates", new UpdatesReadyListener());	
	}
	
	public void startStreaming(){
		
		if (updateMediaStreamer()){
			mediaPlayerService.startStreaming();
		}
	}
	
	/**
	 * With clear set, or with no service, the title is blanked. Otherwise a non-empty ShoutCast
	 * title wins on MPEG streams, and any other case uses the current item's title. A null current
	 * item throws, and the exception is logged and leaves the text as set.
	 */
	private void updateSongTitle(boolean clear){
		
		try{
			
			songTitle.setTextSize(12);
			songTitle.setTextColor(labelColor);
			if (!clear && updateMediaStreamer()){
				boolean isMpeg=mediaPlayerService.getMpegStream();
				
				if (isMpeg && !Utils.isEmpty(mediaPlayerService.getShoutCastSongTitle())){
					songTitle.setText(mediaPlayerService.getShoutCastSongTitle());
				}
				else{
					songTitle.setText(mediaPlayerService.getCurrentPlayingItem().getValue(R.string.K_TITLE));
				}
			}
			else{
				songTitle.setText("");
			}
		
		}catch(Exception ex){
			Log.e(TAG,"",ex);
		}	
	}
	
	/**
	 * Only the play button and loader change here; the equalizer keeps whatever drawable it had.
	 */
	private void makeControlsForLoadingState(){
		playButton.setVisibility(View.INVISIBLE);
		loadingContainer.setVisibility(View.VISIBLE);
	}
	
	private class AnimationImpl extends AnimationAdapter{
		
		@Override
		public void onAnimationStart(Animation animation) {
			
			try{
				
				// Example of the empty case: with no updates loaded, getNextUpdateItem calls
				// updates.get(0) on an empty list. The exception is caught and logged below.
				if (animation==aPushUpOut){
					//The following has to be done before the animation starts to ensure we get a new update
					TextView textView=(TextView)recentFlipper.getCurrentView();		
					textView.setTextSize(12);
					textView.setTextColor(labelColor);
					textView.setText(getNextUpdateItem());
				}
				
			}catch(Exception ex){
				
				Log.e(TAG,"",ex);
			}
			
		}	
	}
	
	/**
	 * Replacing the equalizer background with a static drawable drops the running animation.
	 */
	private void makeControlsForPausedState(){
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_playicon2);
		equalizer.setBackgroundResource(R.drawable.mp_eq1_2);
	}
	
	private void makeControlsForPlayingState(){
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_pauseicon2);
		equalizer.setBackgroundResource(R.anim.equalizer2);
		// The AnimationDrawable must be fetched again because setBackgroundResource created a new
		// one.
		eqAnimation=(AnimationDrawable)equalizer.getBackground();
		eqAnimation.start();
	}
	
  /**
   * Playing leads to the playing controls, paused leads to the paused controls, and any other
   * state shows loading and starts streaming. It runs on every progress tick from the observer, so
   * it must stay cheap and repeatable.
   */
  private void manageState(){
  	
  	if (isMusicAvailable){
  		if (updateMediaStreamer()){
  			if (mediaPlayerService.isPlaying()){
  				updateSongTitle(false);
  				makeControlsForPlayingState();
    		}
    		else{
    			if (mediaPlayerService.getPlayerState()==MediaPlayerStates.PAUSED){
    				updateSongTitle(false);
    				makeControlsForPausedState();
    			}
    			else{
    				makeControlsForLoadingState();
    				if (mediaPlayerService.getPlayerState()!=MediaPlayerStates.PAUSED){
    					startStreaming();
    				}
    				else{
    					updateSongTitle(false);
    					makeControlsForPausedState();
    				}	
    			}
    		}
  		}
  	}
  	else{
  		//without the player we go into recent mode automatically
  		showRecent();
  	}
  }
  
  /**
   * Cycles through the list. Example with updatesCount 3: it returns items 0, 1 and 2, then
   * counter resets and item 0 comes again.
   */
  private String getNextUpdateItem(){  
  	if (counter>=updatesCount){
  		counter=0;
  	}
		String title=updates.get(counter);
		counter++;
		return title;
	}	
  
  private class UpdatesReadyListener extends OnDataReadyAdapter{

		@Override
		public void onDataReady(Object data) {
			
			UpdatesModel updatesModel=(UpdatesModel)data;			
			// The old list is cleared and then replaced by the model's list; counter is not reset
			// but wraps on the next read if it is now out of range.
			updates.clear();
			updates=updatesModel.getUpdates();
			updatesCount=updates.size();
			// UI work is posted to handler rather than done in this callback.
			handler.post(updatesReady);
		}

		@Override
		public void onDataError(Exception ex) {
			handler.post(updatesError);
			Log.e(TAG,"",ex);
		}  	
  }
  
  private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter{
  	
  	@Override
  	public void handleAirplaneModeChanged(boolean isAirplaneMode) {
  		// Ignored when the player is not included. Turning airplane mode on pauses and hides only
  		// if a service exists; turning it off shows the panel in the paused state.
  		if (isMusicAvailable){
  			if (isAirplaneMode){
  				if (updateMediaStreamer()){
  					mediaPlayerService.pause();
  					setVisibility(View.INVISIBLE);
  				}
  			}
  			else{
  				setVisibility(View.VISIBLE);
  				attachInPausedState();
  			}
  		}
  	}

  	@Override
  	public void handleStateChanged(MediaPlayerStates state) {
  		
  		// LOADING, COMPLETED and DESTROYED blank the title. COMPLETED, REFRESH_TITLE and DESTROYED
  		// leave the controls unchanged, and IDLE shows the same controls as PAUSED.
  		switch(state){
  		case PLAYING:	
  			updateSongTitle(false);
  			makeControlsForPlayingState();
  			break;
  		case LOADING:
  			updateSongTitle(true);
  			makeControlsForLoadingState();
  			break;
  		case PAUSED:
  			updateSongTitle(false);
  			makeControlsForPausedState();
  			break;
  		case COMPLETED:
  			updateSongTitle(true);
  			break;
  		case REFRESH_TITLE:
  			updateSongTitle(false);
  			break;
  		case DESTROYED:
  			updateSongTitle(true);
  			break;
  		case IDLE:
  			updateSongTitle(false);
  			makeControlsForPausedState();
  			break;
  		}
  	}

  	/**
  	 * The values passed in are ignored; each tick re-runs the full state sync.
  	 */
  	public void handleProgressChanged(int progressState, String time) {
  		
  		manageState();
  	}	
  }

	public void cleanup() {
	
		// Counterpart to the registrations in attach; after this the panel no longer receives
		// player events.
		MediaPlayerService.unRegisterObserver(observer);
	}

	public void setLayoutVisibility(int visibility) {
	
		this.setVisibility(visibility);	
	}


}
