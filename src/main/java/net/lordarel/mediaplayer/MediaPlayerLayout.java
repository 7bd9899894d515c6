/*
 * Hosts a slide-in media player bar (play/pause, next, seek bar, song title, elapsed time) and a
 * small handle that is shown while the bar is closed. Every action first looks up the shared
 * MediaPlayerService through updateMediaStreamer and does nothing when there is none. Opening and
 * closing run as animation chains in the callbacks: to open, the handle slides out and then the
 * player slides in; to close, the player slides out and then the handle slides back. isPlayerOpen
 * and the is_player_open preference change only as those animations start or finish. The service
 * reports state and progress through the observer methods, which redraw the controls; reattach
 * registers this observer and cleanup removes it.
 */
package net.lordarel.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.R;

import java.util.List;

import net.lordarel.app_43249.home.MediaPlayerTask;
import net.lordarel.app_43249.music.MusicDetail;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.helpers.Anims;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.widget.MoroWidgetProvider;

public class MediaPlayerLayout extends LinearLayout implements IMediaPlayerLayout,
         IMediaPlayerObserver, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {
   public static final String TAG = MediaPlayerLayout.class.getName();
   /**
    * Set and read only through setWasPlaying and wasPlaying; nothing in this class acts on it.
    */
   private boolean wasPlaying;
   /**
    * Values accepted by setPlayerUiState; any other value falls through its switch and is ignored.
    */
   public static final int PLAYER_UI_STATE_CLOSED = 1;
   public static final int PLAYER_UI_STATE_OPEN = 2;
   public static final int PLAYER_UI_STATE_GONE = 3;

   /**
    * Durations in milliseconds, the unit Animation.setDuration takes: the close button fades over
    * 500, the player slides over 700 and the handle over 200.
    */
   public static final int CLOSE_BUTTON_ANIMATION_SPEED = 500;
   public static final int PLAYER_ANIMATION_SPEED = 700;
   public static final int HANDLE_ANIMATION_SPEED = 200;
   private PreferenceManager prefMan;
   private Context context;
   private View mediaPlayerView;
   private TextView elapsedTime;
   private LinearLayout playerHandleWrapper;
   private ImageView playerHandle, closeButton;
   /**
    * Starts true so the first setPlayerUiState(PLAYER_UI_STATE_CLOSED) runs close(). It turns
    * false only when the close slide ends and true only when the open slide ends, not when either
    * begins.
    */
   public boolean isPlayerOpen = true;
   private Animation openAnimation, closeAnimation, closeHandleAnimation, openHandleAnimation;
   private Animation closeButtonAppearAnimation, closeButtonDisappearAnimation;
   private LinearLayout controlsContainer;
   private ImageButton playButton;
   private AnimationDrawable equalizerAnimation;
   private ImageButton nextButton;
   private SeekBar seekBar;
   private TextView songTitle;
   private LinearLayout feedbackContainer;
   private ProgressBar progress;
   /**
    * Reassigned by every updateMediaStreamer call and set to null when neither source has a
    * service. Only onProgressChanged reads it without refreshing it first.
    */
   private MediaPlayerService mediaPlayerService;
   // prevent redraws to UI on subsequent attachments
   private MediaPlayerStates currState = MediaPlayerStates.LOADING;

   /**
    * When context is null nothing is inflated and every view field stays null, so this instance
    * must not be used further.
    */
   public MediaPlayerLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      if (context != null) {
         this.initControls(context);
      }
   }

   public MediaPlayerLayout(Context context) {
      super(context);
      this.initControls(context);
   }

   /**
    * Updates media streamer and checks for not null.
    * 
    * @return False if media streamer is null, true if not null.
    */
   public boolean updateMediaStreamer() {
      // The task's service takes priority and the widget provider's is the fallback. When both are
      // null the field ends up null and false is returned, which is why callers check the result
      // before each use.
      boolean ret = true;
      mediaPlayerService = MediaPlayerTask.getMediaStreamer();
      if (mediaPlayerService == null) {
         mediaPlayerService = MoroWidgetProvider.getMediaStreamer();
         if (mediaPlayerService == null) {
            ret = false;
         }
      }
      return ret;
   }

   public void startStreaming() {
      if (updateMediaStreamer()) {
         this.mediaPlayerService.startStreaming();
      }
   }

   public void startStreaming(DataRow item) {
      // A request for the stream that is already loaded is dropped by comparing K_GUID values;
      // with no current item the request always goes through. For example, if the current item and
      // item share one guid, nothing is sent to the service, so playback does not restart.
      DataRow currentItem = this.getCurrentPlayingItem();
      boolean isRequestingCurrentStream;
      if (currentItem == null) {
         isRequestingCurrentStream = false;
      } else {
         String url = item.getValue(R.string.K_GUID);
         String currStreamUrl = currentItem.getValue(R.string.K_GUID);
         isRequestingCurrentStream = url.equals(currStreamUrl);
      }

      if (updateMediaStreamer() && !isRequestingCurrentStream) {
         this.mediaPlayerService.startStreaming(item);
      }
   }

   /**
    * Calls destroy(true) on the service; this layout's views and its observer registration are
    * left as they are.
    */
   public void stopStreaming() {
      if (updateMediaStreamer()) {
         this.mediaPlayerService.destroy(true);
      }
   }

   /**
    * Only starts the slide; visibility and isPlayerOpen change in onAnimationEnd once it finishes.
    */
   public void playerSliderClose() {
      mediaPlayerView.startAnimation(closeAnimation);
   }

   public void handleSliderClose() {
      playerHandleWrapper.startAnimation(closeHandleAnimation);
   }

   /**
    * Starts both slide-away animations at once; each one's end callback in onAnimationEnd then
    * runs just as it would for a single slide.
    */
   public void allSlidersClosed() {
      playerHandleWrapper.startAnimation(closeHandleAnimation);
      mediaPlayerView.startAnimation(closeAnimation);

   }

   /**
    * Fade-in only; the button's actual visibility is set in onAnimationEnd.
    */
   public void closeButtonAppear() {
      closeButton.startAnimation(closeButtonAppearAnimation);

   }

   public void setHandleVisibility(int visibility) {
      playerHandleWrapper.setVisibility(visibility);
   }

   public void setFeedbackVisibility(int visibility) {
      feedbackContainer.setVisibility(visibility);
   }

   public void setMediaPlayerContainerVisibility(int visibility) {
      mediaPlayerView.setVisibility(visibility);
   }

   /**
    * Facade method to allow animations to polish sliding.
    */
   public void setPlayerUiState(int state) {
      // GONE bypasses the animations and the isPlayerOpen flag, hiding everything at once.
      switch (state) {
      case PLAYER_UI_STATE_CLOSED:
         // close player only open, otherwise we get weird behavior
         if (isPlayerOpen)
            close();
         break;
      case PLAYER_UI_STATE_OPEN:
         if (!isPlayerOpen)
            open();
         break;
      case PLAYER_UI_STATE_GONE:
         allGone();
         break;
      }
   }

   /**
    * Same as reattach(false): the player ends closed with only the handle shown.
    */
   public void reattach() {
      reattach(false);
   }

   /**
    * Should include player, register observer, start listening for changes to song progress, get
    * new data about the song. If keepOpen is false the player is closed and only the handle is
    * shown.
    * 
    * @param keepOpen whether the player should be opened
    */
   public void reattach(boolean keepOpen) {
      // Nothing happens unless the include preference is set and Debug.MUSIC_ENABLED is on. The
      // observer is registered first so that later state changes reach this view.
      if (prefMan.getBoolean("is_player_include") && Debug.MUSIC_ENABLED) {
         MediaPlayerService.registerObserver(this);

         // Airplane mode counts as on when the system setting is non-zero; if the setting is
         // missing it defaults to 0, meaning off.
         boolean isAirplaneMode = Settings.System.getInt(
                  context.getContentResolver(),
                  Settings.System.AIRPLANE_MODE_ON, 0) != 0;

         // In airplane mode with no service the layout is left unchanged; only when a service
         // exists is playback paused and the whole layout hidden.
         if (isAirplaneMode) {
            if (this.updateMediaStreamer()) {
               this.mediaPlayerService.pause();
               this.setVisibility(View.GONE);
            }
         } else {
            this.setVisibility(View.VISIBLE);

            if (keepOpen) {
               // Forcing the flag false makes setPlayerUiState run open() even if the player was
               // already marked open, so the open chain always plays.
               this.isPlayerOpen = false;
               this.setPlayerUiState(PLAYER_UI_STATE_OPEN);
            } else {
               this.setPlayerUiState(PLAYER_UI_STATE_CLOSED);
            }

            // Runs after the UI state request, so the slide animations have already started when
            // the controls and title are synced to the service.
            this.manageState();
         }
      }
   }

   /**
    * Will assume paused state, the next play button click will resume the song from where it left
    * off. Registers for changes and shows the paused controls.
    */
   public void reattachInPausedState() {
      // Unlike reattach, this checks neither Debug.MUSIC_ENABLED nor airplane mode, and changes
      // neither the layout's visibility nor the open state.
      if (this.prefMan.getBoolean("is_player_include")) {
         MediaPlayerService.registerObserver(this);
         makeControlsForPausedState();
      }
   }

   public void setWasPlaying(boolean wasPlaying) {
      this.wasPlaying = wasPlaying;
   }

   public boolean wasPlaying() {
      return this.wasPlaying;
   }

   private void open() {
      /*
       * the handle slides away first. Once its animation finishes, we hide it and slide in the
       * player.
       */
      playerHandleWrapper.startAnimation(closeHandleAnimation);
   }

   private void close() {
      /*
       * The handle can't be made GONE here because of the running animation, so it is made
       * INVISIBLE and the rest happens when the animation ends.
       */
      this.playerHandleWrapper.setVisibility(View.INVISIBLE);
      this.mediaPlayerView.startAnimation(closeAnimation);
   }

   /**
    * Hides the player, the handle and the close button.
    */
   private void allGone() {
      // isPlayerOpen is not touched, so after this a CLOSED request still runs close() if the flag
      // is true.
      this.makePlayerGone();
      this.makeHandleGone();
      this.makeCloseButtonGone();
   }

   /**
    * Inflates R.layout.media_player into this layout, so every findViewById below resolves inside
    * it. Listeners, drawables and animations are built once here, and the method ends by hiding
    * everything.
    */
   private void initControls(Context context) {
      this.context = context;
      prefMan = PreferenceManager.get();
      LayoutInflater.from(context).inflate(R.layout.media_player, this);
      mediaPlayerView = findViewById(R.id.media_player_container);
      controlsContainer = (LinearLayout) findViewById(R.id.controls_container);
      controlsContainer.setBackgroundResource(R.drawable.mp_nextnub2x);

      playButton = (ImageButton) findViewById(R.id.button_play);
      playButton.setBackgroundResource(R.drawable.mp_playnub2x);
      // The service's state picks the action. Not playing and PAUSED resumes; not playing and IDLE
      // starts a fresh stream; playing pauses. Any other state, such as LOADING, does nothing. The
      // button icon is not changed here but later through handleStateChanged.
      playButton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            if (updateMediaStreamer()) {
               if (!mediaPlayerService.isPlaying()
                        && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
                  mediaPlayerService.resume();
               } else if (!mediaPlayerService.isPlaying()
                        && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE) {
                  mediaPlayerService.startStreaming();
               } else if (mediaPlayerService.isPlaying()) {
                  mediaPlayerService.pause();
               }
            }
         }
      });

      nextButton = (ImageButton) findViewById(R.id.button_next);
      nextButton.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
      // The loading controls are shown before playNextItem so there is immediate feedback; the
      // real state arrives later through handleStateChanged.
      nextButton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            if (updateMediaStreamer()) {
               makeControlsForLoadingState();
               mediaPlayerService.playNextItem();
            }
         }
      });

      seekBar = (SeekBar) findViewById(R.id.seek_bar);
      seekBar.setOnSeekBarChangeListener(this);
      // Returning false leaves the touch to the SeekBar itself, so dragging still works and
      // onProgressChanged still fires.
      seekBar.setOnTouchListener(new OnTouchListener() {
         // this precedes onSeekBarChangeListener
         public boolean onTouch(View v, MotionEvent event) {
            // On each touch event while playing, seeks to the progress the bar held before it
            // handled this event.
            if (updateMediaStreamer() && mediaPlayerService.isPlaying()) {
               SeekBar sb = (SeekBar) v;
               int progress = sb.getProgress();
               // a progress of 0 is not used for seeking
               if (progress > 0) {
                  mediaPlayerService.seekTo(progress);
               }
            }
            return false;
         }
      });

      // PLAYER PROGRESS PIXEL PERFECT + THEME COMPATIBILITY
      int corner = Utils.pix(3);
      // RoundRectShape takes eight radii, an x and y pair for each of the four corners, so every
      // corner gets the same radius.
      float[] round = new float[] { corner, corner, corner, corner, corner, corner, corner, corner };

      ShapeDrawable background = new ShapeDrawable(new RoundRectShape(round, null, null));
      // The track uses a fixed colour, while the filled part takes the theme's progress colour.
      background.getPaint().setColor(0xFF5A5D5A);

      ShapeDrawable progressDrawable = new ShapeDrawable(new RoundRectShape(round, null, null));
      progressDrawable.getPaint().setColor(ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_PROGRESS));
      // ClipDrawable reveals its shape from the left in proportion to its level, which the SeekBar
      // sets from the progress value.
      ClipDrawable foreground = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

      // The layer ids tell the SeekBar which layer is the track and which are clipped by progress;
      // the same clip drawable serves as both the secondary and the primary progress layer.
      LayerDrawable d = new LayerDrawable(new Drawable[] { background, foreground, foreground });
      d.setId(0, android.R.id.background);
      d.setId(1, android.R.id.secondaryProgress);
      d.setId(2, android.R.id.progress);
      this.seekBar.setProgressDrawable(d);

      // END PLAYER PROGRESS
      int labelColor = ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_LABEL);
      int timeColor = ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_TIME);

      // Oval thumb in the label colour, Utils.pix(11) wide and high; setThumbOffset below sets how
      // far the thumb may extend past the track ends.
      ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
      thumb.getPaint().setColor(labelColor);
      int size = Utils.pix(11);
      thumb.setIntrinsicHeight(size);
      thumb.setIntrinsicWidth(size);
      seekBar.setThumb(thumb);

      // slight offset for the thumb
      int offset = Utils.pix(2);
      seekBar.setThumbOffset(offset);

      // One listener instance serves both the title and the feedback bar, so tapping either opens
      // the song's detail screen.
      OnSongTitleClickListener songTitleOnClick = new OnSongTitleClickListener();
      songTitle = (TextView) findViewById(R.id.song_title);
      songTitle.setTextColor(labelColor);
      songTitle.setDrawingCacheEnabled(false);
      songTitle.setOnClickListener(songTitleOnClick);

      elapsedTime = (TextView) findViewById(R.id.elapsed_time);
      elapsedTime.setTextColor(timeColor);
      // handle shown while the player is closed
      playerHandleWrapper = (LinearLayout) this
               .findViewById(R.id.media_player_handle_wrapper);
      playerHandleWrapper.setBackgroundDrawable(MediaPlayerBuilder.newMediaPlayerHandle());

      playerHandle = (ImageView) this.findViewById(R.id.media_player_handle);
      // The equalizer animation resource becomes the handle's background; recreateEqAnimation
      // later reads it back as an AnimationDrawable.
      playerHandle.setBackgroundResource(R.anim.equalizer);
      playerHandle.setOnClickListener(new OnClickListener() {

         public void onClick(View v) {
            open();
         }
      });

      progress = (ProgressBar) this.findViewById(R.id.loading);
      feedbackContainer = (LinearLayout) this.findViewById(R.id.feedbacks_container);
      feedbackContainer.setBackgroundResource(R.drawable.mp_blackbar2x);
      feedbackContainer.setOnClickListener(songTitleOnClick);

      // The right edge of the visible display frame is used as the slide distance, so the player
      // moves a full frame width.
      Rect rectgle = new Rect();
      this.getWindowVisibleDisplayFrame(rectgle);

      // Slides in from one frame width to the left into place. fillAfter keeps the final position
      // after the animation ends, and this class receives the start and end callbacks.
      openAnimation = new TranslateAnimation(-rectgle.right, 0, 0, 0);
      openAnimation.setDuration(PLAYER_ANIMATION_SPEED);
      openAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
               android.R.anim.decelerate_interpolator));
      openAnimation.setFillAfter(true);
      openAnimation.setAnimationListener(this);

      // Slides left to 100 pixels beyond the frame width.
      closeAnimation = new TranslateAnimation(0, -(rectgle.right + 100), 0, 0);
      closeAnimation.setDuration(PLAYER_ANIMATION_SPEED);
      closeAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
               android.R.anim.decelerate_interpolator));
      closeAnimation.setFillAfter(true);
      closeAnimation.setAnimationListener(this);

      // The handle moves 54 pixels left and back; the closing and opening handle animations mirror
      // each other exactly.
      closeHandleAnimation = new TranslateAnimation(0, -54, 0, 0);
      closeHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
      closeHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
               android.R.anim.decelerate_interpolator));
      closeHandleAnimation.setFillAfter(true);
      closeHandleAnimation.setAnimationListener(this);

      openHandleAnimation = new TranslateAnimation(-54, 0, 0, 0);
      openHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
      openHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
               android.R.anim.decelerate_interpolator));
      openHandleAnimation.setFillAfter(true);
      openHandleAnimation.setAnimationListener(this);

      // The close button fades have no listener, so no callback logic depends on them.
      closeButtonAppearAnimation = Anims.newFadeIn();
      closeButtonAppearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
      closeButtonAppearAnimation.setFillAfter(true);

      closeButtonDisappearAnimation = Anims.newFadeOut();
      closeButtonDisappearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
      closeButtonDisappearAnimation.setFillAfter(true);

      closeButton = (ImageView) this.findViewById(R.id.close_button);
      closeButton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            close();
         }
      });

      // Everything starts hidden; reattach or attach decides what becomes visible.
      this.allGone();

   }

   /**
    * Both this and onAnimationEnd compare by identity against the slide animations, and any other
    * animation falls through. The close button fade starts together with the slide, not after it.
    */
   public void onAnimationStart(Animation animation) {
      /*
       * the open state is stored so it can be restored later
       */
      if (animation == this.closeAnimation) {
         this.prefMan.setBoolean("is_player_open", false);
         this.closeButton.startAnimation(closeButtonDisappearAnimation);
      } else if (animation == this.openAnimation) {
         this.closeButton.startAnimation(closeButtonAppearAnimation);
      }
   }

   /**
    * This is called by the sliding animations. Only after an animation has finished do we set the
    * actual state of the player, the handle and the close button, aka if they are visible.
    */
   public void onAnimationEnd(Animation animation) {
      // Handle has slid away (open chain): the player slides in and is made visible along with the
      // close button, and the handle is removed.
      if (animation == this.closeHandleAnimation) {
         this.mediaPlayerView.startAnimation(openAnimation);
         this.makePlayerVisibile();
         this.makeCloseButtonVisible();
         this.makeHandleGone();

      } else if (animation == this.closeAnimation) {
         // Player has slid away (close chain): the handle slides back while the player and close
         // button are removed; the flag is cleared here, after the slide.
         playerHandleWrapper.startAnimation(openHandleAnimation);
         this.makePlayerGone();
         this.makeCloseButtonGone();
         this.makeHandleVisible();
         this.isPlayerOpen = false;

      } else if (animation == this.openHandleAnimation) {
         // Handle is back: the equalizer is started, which does nothing unless the service is
         // playing.
         this.makeHandleVisible();
         this.startEqAnimation();

      } else if (animation == this.openAnimation) {

         // Open chain complete; only now do the flag and the stored preference mark the player
         // open.
         this.prefMan.setBoolean("is_player_open", true);
         this.isPlayerOpen = true;
      }
   }

   public void onAnimationRepeat(Animation animation) {

   }

   /**
    * Null when no service exists; callers in this class also check the service's own result for
    * null.
    */
   public DataRow getCurrentPlayingItem() {
      if (!this.updateMediaStreamer()) {
         return null;
      }
      return this.mediaPlayerService.getCurrentPlayingItem();
   }

   /**
    * Returns null rather than an empty list when no service exists.
    */
   public List<DataRow> getPlaylist() {
      if (!this.updateMediaStreamer()) {
         return null;
      }
      return this.mediaPlayerService.getCurrentPlaylist();
   }

   /**
    * Resetting to LOADING lets the next non-LOADING notification redraw the controls, while a
    * LOADING notification right after a reset is skipped. For example, if currState was PLAYING, a
    * PLAYING report after this call shows the pause icon again.
    */
   public void resetCurrState() {
      this.currState = MediaPlayerStates.LOADING;

   }

   /**
    * Sets the container and both inner bars together; makePlayerGone is its exact inverse.
    */
   public void makePlayerVisibile() {
      this.mediaPlayerView.setVisibility(View.VISIBLE);
      this.feedbackContainer.setVisibility(View.VISIBLE);
      this.controlsContainer.setVisibility(View.VISIBLE);
   }

   public void makePlayerGone() {
      this.mediaPlayerView.setVisibility(View.GONE);
      this.feedbackContainer.setVisibility(View.GONE);
      this.controlsContainer.setVisibility(View.GONE);
   }

   private void makeHandleVisible() {
      this.playerHandleWrapper.setVisibility(View.VISIBLE);
   }

   private void makeHandleGone() {
      this.playerHandleWrapper.setVisibility(View.GONE);
   }

   private void makeCloseButtonGone() {
      this.closeButton.setVisibility(View.GONE);
   }

   private void makeCloseButtonVisible() {
      this.closeButton.setVisibility(View.VISIBLE);
   }

   /**
    * Paused look: play icon, equalizer stopped, spinner hidden. It is used for PAUSED, COMPLETED
    * and IDLE alike.
    */
   private void makeControlsForPausedState() {
      this.playButton.setImageResource(R.drawable.mp_playicon);
      this.playButton.setBackgroundResource(R.drawable.mp_playnub2x);
      this.stopEqAnimation();
      this.progress.setVisibility(View.GONE);
   }

   /**
    * Playing look: pause icon and equalizer started; if the equalizer was already running, it
    * restarts from its first frame.
    */
   private void makeControlsForPlayingState() {
      this.playButton.setImageResource(R.drawable.mp_pauseicon2);
      this.playButton.setBackgroundResource(R.drawable.mp_playnub2x);
      this.progress.setVisibility(View.GONE);
      this.startEqAnimation();

   }

   /**
    * Loading look: clears the play icon, shows the spinner and rewinds the seek bar to 0; the
    * equalizer is left as it is.
    */
   private void makeControlsForLoadingState() {
      this.progress.setVisibility(View.VISIBLE);
      this.seekBar.setProgress(0);
      this.playButton.setImageBitmap(null);
      this.playButton.setBackgroundResource(R.drawable.mp_playnub2x);
   }

   private void updateSongTitle(boolean setTitleToNull) {
      try {
         // The streamer is looked up first. An MPEG stream with a non-empty stream title shows that
         // title. Otherwise the current item's K_TITLE is shown. Any exception is logged and
         // leaves the title as it was.
         if (this.updateMediaStreamer() && mediaPlayerService.getMpegStream()
                  && !mediaPlayerService.getShoutCastSongTitle().isEmpty()) {
            songTitle.setText(mediaPlayerService.getShoutCastSongTitle());
         } else {
            // setTitleToNull matters only on this path; a non-empty live stream title wins over
            // it.
            if (setTitleToNull) {
               songTitle.setText("");
            } else {
               if (this.updateMediaStreamer()) {
                  this.songTitle.setText(this.mediaPlayerService.getCurrentPlayingItem()
                           .getValue(R.string.K_TITLE));
               } else {
                  this.songTitle.setText("");
               }

            }

         }
      } catch (Exception ex) {
         Log.w(TAG, "", ex);
      }
   }

   /**
    * Syncs the controls to the service as it stands at reattach time; with no service only the
    * title is touched.
    */
   private void manageState() {
      this.updateSongTitle(false);

      if (this.updateMediaStreamer()) {
         // with music at startup enabled, streaming starts unless it is already playing or paused
         if (this.prefMan.getBoolean("is_music_at_startup")) {
            this.makeControlsForLoadingState();
            // Neither playing nor paused (for example IDLE, COMPLETED or LOADING): a new stream is
            // started, and the loading controls stay until a state change arrives.
            if (!(this.mediaPlayerService.isPlaying())
                     && (this.mediaPlayerService.getPlayerState() != MediaPlayerStates.PAUSED)) {
               this.startStreaming();

            } else if (this.mediaPlayerService.isPlaying()) {
               this.updateSongTitle(false);
               seekBar.setProgress(this.mediaPlayerService.getProgress());
               elapsedTime.setText(this.mediaPlayerService.getElapsedTime());

               this.makeControlsForPlayingState();

            } else if (this.mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
               this.updateSongTitle(false);
               seekBar.setProgress(this.mediaPlayerService.getProgress());
               elapsedTime.setText(this.mediaPlayerService.getElapsedTime());

               this.makeControlsForPausedState();
            }

         } else {
            // Without music at startup no stream is started, and any non-playing state, LOADING
            // included, shows the paused controls.
            if (this.mediaPlayerService.isPlaying()) {
               this.makeControlsForPlayingState();
            } else {
               this.makeControlsForPausedState();
            }

         }
      }
   }

   public void handleStateChanged() {

   }

   /**
    * The title refreshes on every notification, but the controls redraw only when the state
    * differs from the last one handled. REFRESH_TITLE is stored as a state too, so PLAYING,
    * REFRESH_TITLE, PLAYING redraws the playing controls twice.
    */
   public void handleStateChanged(MediaPlayerStates currState) {
      this.updateSongTitle(false);

      if (this.currState != currState) {
         this.currState = currState;
         switch (currState) {
         case LOADING:
            this.makeControlsForLoadingState();
            break;

         case PLAYING:
            this.makeControlsForPlayingState();
            break;

         case PAUSED:
            this.makeControlsForPausedState();
            break;

         case COMPLETED:
            this.makeControlsForPausedState();
            break;

         case IDLE:
            this.makeControlsForPausedState();
            break;

         case REFRESH_TITLE:
            this.updateSongTitle(false);
            break;

         case DESTROYED:
            this.makeControlsForLoadingState();
            break;

         default:
            this.makeControlsForLoadingState();
            break;
         }
      }
   }

   /**
    * Does nothing unless playing. A running animation is stopped and restarted from the start;
    * otherwise it is first rebuilt from the resource, which also covers the null field on first
    * use.
    */
   private void startEqAnimation() {
      if (this.updateMediaStreamer()) {
         if (this.mediaPlayerService.isPlaying()) {
            if (equalizerAnimation != null && equalizerAnimation.isRunning()) {
               equalizerAnimation.stop();
            } else {
               this.recreateEqAnimation();
            }

            equalizerAnimation.start();
         }
      }
   }

   private void stopEqAnimation() {
      if (equalizerAnimation != null) {
         if (equalizerAnimation.isRunning()) {
            equalizerAnimation.stop();
         }
      }
   }

   /**
    * Resetting the background gives a fresh AnimationDrawable; the cast relies on R.anim.equalizer
    * inflating to one.
    */
   private void recreateEqAnimation() {
      this.playerHandle.clearAnimation();
      this.playerHandle.setBackgroundResource(R.anim.equalizer);
      this.equalizerAnimation = (AnimationDrawable) this.playerHandle.getBackground();
   }

   /**
    * Undoes the observer registration made by reattach and reattachInPausedState.
    */
   public void cleanup() {
      MediaPlayerService.unRegisterObserver(this);
   }

   public void handleProgressChanged() {

   }

   public void handleProgressChanged(int position) {

   }

   /**
    * MPEG streams keep the bar at 0, while other streams take the reported progress. The elapsed
    * text is set even when no service is found.
    */
   public void handleProgressChanged(int progress, String elapsedTime) {
      if (this.updateMediaStreamer()) {
         if (this.mediaPlayerService.getMpegStream()) {
            this.seekBar.setProgress(0);
         } else {
            this.seekBar.setProgress(progress);
         }
      }
      this.elapsedTime.setText(elapsedTime);
   }

   /**
    * Turning airplane mode on hides the layout whether or not a service exists. Turning it off
    * only reattaches in the paused state and leaves the layout's visibility unchanged.
    */
   public void handleAirplaneModeChanged(boolean isAirplaneModeOn) {
      if (isAirplaneModeOn) {
         if (this.updateMediaStreamer()) {
            this.mediaPlayerService.pause();
         }
         this.setVisibility(View.GONE);
      } else {
         if (this.prefMan.getBoolean("is_player_include")) {
            this.reattachInPausedState();
         }
      }
   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // while loading the progress stays at 0; the null check covers a streamer not yet set up
      if (this.mediaPlayerService != null
               && this.mediaPlayerService.getPlayerState() == MediaPlayerStates.LOADING) {
         this.seekBar.setProgress(0);
      } else if (fromUser && this.updateMediaStreamer()) {
         mediaPlayerService.seekTo(progress);
      }
   }

   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   public void onStopTrackingTouch(SeekBar seekBar) {

   }


   /**
    * Unlike reattach(), opens the player instead of leaving only the handle.
    */
   public void attach() {
      this.reattach(true);
   }

   public void setLayoutVisibility(int visibility) {
      this.setVisibility(visibility);
   }

   @Override
   public void updateMusicSettings() {
   }

   @Override
   public void loadSettings() {
   }

   @Override
   public void getUpdates() {
   }

   /**
    * Click, long click and touch all lead to the same detail-screen launch; the long-click and
    * touch handlers return true, consuming the event.
    */
   private class OnSongTitleClickListener implements OnClickListener, OnLongClickListener,
            OnTouchListener {

      public void onClick(View v) {
         this.click();
      }

      public boolean onLongClick(View v) {
         this.click();
         return true;
      }

      public boolean onTouch(View v, MotionEvent event) {
         this.click();
         return true;
      }

      private void click() {
         // Requires a service, the has_music_section preference and a current item; otherwise a
         // tap does nothing. The context is cast to Activity, so the layout must be built with an
         // Activity context.
         if (updateMediaStreamer() && prefMan.getBoolean("has_music_section")) {
            DataRow currItem = mediaPlayerService.getCurrentPlayingItem();
            if (currItem != null) {
               Activity activity = (Activity) context;
               Intent intent = new Intent(context, MusicDetail.class);
               // The detail screen is keyed by the current item's K_GUID, stored under the extra
               // name from IntentExtras.
               intent.putExtra(IntentExtras.get("guid"), currItem.getValue(R.string.K_GUID));

               // reuse the detail screen if it is already on top
               if (activity.getClass().equals(MusicDetail.class)) {
                  intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
               }

               activity.startActivity(intent);
            }
         }
      }

   }
}
