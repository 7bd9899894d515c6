/*
 * Binds track rows to one of two layouts picked by the current screen orientation: portrait rows
 * show a play or lock icon, a lock status line and either a buy button or an owned marker, while
 * landscape rows show a thumbnail, play, like and comment counts with singular or plural labels,
 * and a lock image. Every bind, click and play tap asks getState for the row's lock state, and
 * state 1 sends the user to ContentUnlock instead of MusicDetail or the player. The owning
 * MusicList hands each new activity and its media player view to setActivity, and
 * refreshContentManager swaps the ContentManager that getState reads and redraws the rows.
 */
package net.lordarel.app_43249.music;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import net.lordarel.app_43249.ContentUnlock;
import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ThreadedImageView;

class MusicListAdapter extends AbstractListAdapter {

	static final String TAG = MusicListAdapter.class.getName();
	/**
	 * Replaced by setActivity, so PlayRunnable always streams through the current activity's
	 * player view.
	 */
	private MediaPlayerLayout mediaPlayer;
	private String categoryId;
	private MusicList list;
	private BitmapDrawable playIcon;
	private BitmapDrawable lockIcon;
	/**
	 * Read only by getState and replaced by refreshContentManager.
	 */
	private ContentManager lockedMan;
	private PreferenceManager prefMan;
	
	
	/**
	 * initDrawables reads the activity field, so it must run after super(activity);
	 * refreshContentManager sets lockedMan before any getView or click can reach getState.
	 */
	MusicListAdapter(Activity activity, MediaPlayerLayout mediaPlayer, String categoryId, MusicList musicListFragment) {
		super(activity);
		this.bitmapMgr = new BitmapManager(getClass().getSimpleName());
		this.mediaPlayer = mediaPlayer;
		this.categoryId = categoryId;
		this.list = musicListFragment;
		this.prefMan = PreferenceManager.get();
		initDrawables();
		refreshContentManager();
	}
	
	/**
	 * The retained MusicList outlives its activity, so each new one is handed over here with its
	 * media player view.
	 */
	void setActivity(Activity activity, MediaPlayerLayout mediaPlayer) {
		this.activity = activity;
		// The inflater is rebuilt so that new rows inflate with the new activity's context.
		this.mInflater = LayoutInflater.from(activity);
		this.mediaPlayer = mediaPlayer;
	}
	
	public void refreshContentManager() {
		// Swapping the manager and then calling notifyDataSetChanged makes visible rows rebind and
		// call getState against the new instance.
		this.lockedMan = ContentManager.newInstance();
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read on every bind; makeView fills only this orientation's holder fields, so the
		// branches below must use the same value.
		int orientation = Utils.getScreenOrientation();
		
		View rowView = convertView;
		DataRow row = items.get(position);
		// The flag is stored in the row as the string "true" by the imageFinished callback below,
		// so a recycled row showing an already loaded thumbnail skips the progress spinner.
		boolean avatarRetrieved =  Utils.isTrue(row.getValue("avatarRetrieved"));
		
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// New landscape rows size their threaded image view to AVATAR_MEDIUM on both axes
				// before any bitmap is loaded.
				holder.musicImage.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
			}
		} else {
			holder = (ViewHolder) rowView.getTag();
			
			// show progress until the image of the recycled row is loaded
			if (!avatarRetrieved && orientation == Configuration.ORIENTATION_LANDSCAPE) {
				holder.musicImage.setImageVisible(View.INVISIBLE);
				holder.musicImage.setProgressVisibility(View.VISIBLE);
			}
			// Both markers are reset here because the no-buy-URL branch below only hides the buy
			// button, and would otherwise leave the owned marker as the previous row set it.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				holder.buyBtn.setVisibility(View.GONE);
				holder.owned.setVisibility(View.GONE);
			}
		}
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The status text is cleared before the state switch, which may hide it or set new
			// text.
			ViewBuilder.infoText(holder.lockStatusMsg, "", true);
			int state = getState(row);
			
			// State 0 shows a play icon with no message, 1 a lock icon with the locked message,
			// and 2 a play icon with the unlocked message padded 5 px on the left; any other value
			// leaves the icon from the recycled row.
			switch (state) {
			case 0 :
				holder.playIcon.setImageDrawable(playIcon);
				holder.lockStatusMsg.setVisibility(View.GONE);
				break;
				
			case 1 :
				holder.playIcon.setImageDrawable(lockIcon);
				holder.lockStatusMsg.setVisibility(View.VISIBLE);
				holder.lockStatusMsg.setText(activity.getString(R.string.item_locked));				
				holder.lockStatusMsg.setPadding(0, 0, 0, 0);
				break;
				
			case 2 :
				holder.playIcon.setImageDrawable(playIcon);
				holder.lockStatusMsg.setVisibility(View.VISIBLE);
				holder.lockStatusMsg.setText(activity.getString(R.string.item_unlocked));
				holder.lockStatusMsg.setPadding(5, 0, 0, 0);
				break;
				
			default:
				break;				
			}
			
			// The listener is set on every bind so a recycled row plays its current position, not
			// the one it was first built for.
			holder.playIcon.setOnTouchListener(ViewBuilder.onTouchListener(new PlayRunnable(position)));
			String saveLocation = row.getValue(R.string.K_SAVE_LOCATION);
			// A row with any save location shows the owned marker and never the buy button.
			if (Utils.isEmpty(saveLocation)) {
				String buyUrl = row.getValue(R.string.K_7DIGITAL_URL);
				// show buy button only if song has a buy url and is not locked
				if (!Utils.isEmpty(buyUrl) && state != 1) {				
					ViewBuilder.button(holder.buyBtn, activity.getString(R.string.buy), new BuySongRunnable(position));
					holder.buyBtn.setVisibility(View.VISIBLE);
					holder.owned.setVisibility(View.GONE);
				} else {
					holder.buyBtn.setVisibility(View.GONE);
				}
			} else {
				holder.owned.setVisibility(View.VISIBLE);
				holder.buyBtn.setVisibility(View.GONE);				
			}				
		}
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The counts are set first because the label choices below read them back from the
			// text views.
			ViewBuilder.titleText(holder.playCountTxt, row.getValue(R.string.K_PLAYS));
			ViewBuilder.titleText(holder.likeCountTxt, row.getValue(R.string.K_LIKES));
			ViewBuilder.titleText(holder.commentCountTxt, row.getValue(R.string.K_TOTAL_COMMENTS));
			ViewBuilder.subTitleText(holder.artist, row.getValue(R.string.K_ARTIST));
			
			// Only a count of exactly "1" gets the singular word; for other counts the second
			// whitespace-separated word of the plays string is used, so that string needs at least
			// two words or indexing throws. All three labels are lowercased.
			String playLabelTxt = (Utils.isEqual(holder.playCountTxt.getText().toString(), "1") 
					? getString(R.string.play) : getString(R.string.plays).split("\\s+")[1]).toLowerCase();
			
			String likeLabelTxt = (Utils.isEqual(holder.likeCountTxt.getText().toString(), "1") 
					? getString(R.string.like) : getString(R.string.likes)).toLowerCase();
			
			String commentLabelTxt = (Utils.isEqual(holder.commentCountTxt.getText().toString(), "1") 
					? getString(R.string.comment) : getString(R.string.comments)).toLowerCase();
			
			ViewBuilder.subTitleText(holder.playLabel, playLabelTxt);
			ViewBuilder.subTitleText(holder.likeLabel, likeLabelTxt);
			ViewBuilder.subTitleText(holder.commentLabel, commentLabelTxt);
			
			// Only locked rows (state 1) show the lock image; states 0 and 2 hide it.
			switch (getState(row)) {
			case 1 :
				holder.lockImage.setVisibility(View.VISIBLE);
				break;

			default:
				holder.lockImage.setVisibility(View.GONE);
				break;
			}
			
			String musicImageUrl = row.getValue(R.string.K_THUMBNAIL);
			if (!Utils.isEmpty(musicImageUrl)) {
				holder.musicImage.setVisibility(View.VISIBLE);
				
				BitmapManager.Parameters params = new BitmapManager.Parameters(musicImageUrl, holder.musicImage.getImageView());
				params.size = new Point(AVATAR_MEDIUM, AVATAR_MEDIUM);
				params.scaleType = ImageView.ScaleType.CENTER_CROP;
				
				// holder is assigned in two branches, so this single-assignment copy is what the
				// anonymous callback can capture.
				final ViewHolder finalHolder = holder;
				// Runs when loading ends: the spinner is always hidden, a failed load shows
				// default_image, and a success marks the row so later rebinds skip the spinner.
				params.imageFinished = new Runnable() {
					
					@Override
					public void run() {
						finalHolder.musicImage.setProgressVisibility(View.INVISIBLE);
						if (!params.success) {
							finalHolder.musicImage.getImageView().setImageResource(R.drawable.default_image);				
						} else {					
							if (!avatarRetrieved) {
								row.addValue("avatarRetrieved", "true");
							}
						}
					}
				};
				bitmapMgr.loadBitmap(params);
			} else {
				// Rows without a thumbnail URL hide the image view instead of loading anything.
				holder.musicImage.setVisibility(View.GONE);
			}
		}
		
		ViewBuilder.titleText(holder.title, row.getValue(R.string.K_TITLE));
		
		return ViewBuilder.listViewRow(rowView, position);
	}

	
	/**
	 * Only the views for the current orientation are looked up; the other orientation's holder
	 * fields stay null. The holder goes in the view's tag so getView can fetch it from a recycled
	 * row.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View rowView = mInflater.inflate(R.layout.music_item_row, parent, false);
		rowView.setTag(holder);
		
		if (Utils.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			holder.playIcon = (ImageView) rowView.findViewById(R.id.play_icon);
			holder.lockStatusMsg = (TextView) rowView.findViewById(R.id.lock_status_text);
			holder.buyBtn = (MoroButton) rowView.findViewById(R.id.music_list_buy_button);
			holder.owned = (ImageView) rowView.findViewById(R.id.music_list_song_owned);
		} else {
			holder.musicImage = (ThreadedImageView) rowView.findViewById(R.id.music_image);
			holder.artist = (TextView) rowView.findViewById(R.id.artist_title);
			holder.playCountTxt = (TextView) rowView.findViewById(R.id.play_count_text);
			holder.likeCountTxt = (TextView) rowView.findViewById(R.id.like_count_text);
			holder.commentCountTxt = (TextView) rowView.findViewById(R.id.comments_count_text);
			holder.lockImage = (ImageView) rowView.findViewById(R.id.locked_image);
			holder.playLabel = (TextView) rowView.findViewById(R.id.play_label);
			holder.likeLabel = (TextView) rowView.findViewById(R.id.like_label);
			holder.commentLabel = (TextView) rowView.findViewById(R.id.comments_label);
		}
		
		holder.title = (TextView) rowView.findViewById(R.id.song_title);
		
		return rowView;
	}

	
	/**
	 * A non-numeric GUID is queried as "0". A hidden value that is empty or "0" returns 0 with no
	 * ContentManager call; any other value lets the manager decide from GUID, unlock group, the
	 * "Music" section and the hidden value. Example: hidden "0" gives 0, while hidden "1" with
	 * GUID "abc" queries the manager with GUID "0".
	 */
	private int getState(DataRow item) {
		String guid = "0";
		String attrVal = item.getValue(R.string.K_GUID);
		if (Utils.isNumeric(attrVal)) {
			guid = attrVal;
		}

		String hiddenVal = item.getValue(R.string.K_HIDDEN);		
		return !Utils.isEmpty(hiddenVal) && !"0".equals(hiddenVal) 
				? lockedMan.getItemState(guid, item.getValue(R.string.K_UNLOCK_GROUP_ID), "Music", hiddenVal) : 0;		
	}
	
	
	/**
	 *  Loads the play and lock icons
	 */	
	private void initDrawables() {		
		Resources rez = activity.getResources();
		playIcon = (BitmapDrawable) rez.getDrawable(R.drawable.ab_play_icon_light);		
		lockIcon = (BitmapDrawable) rez.getDrawable(R.drawable.lock_icon);
	}
	
	/**
	 *  On item click handler
	 *  @param arg0 - AdapterView parent
	 *  @param arg1 - View
	 *  @param position - position of the item on which clicked 
	 *  @param arg3 - Row id
	 */	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {		
		// Only state 1 goes to the unlock screen; states 0 and 2 both open the detail screen.
		DataRow item = (DataRow) getItem(position);
		int state = getState(item);
		
		if (state == 1) {
			handleLockedItem(item);	
		}
		else {
			openMusicDetail(item);
		}
	}
	
	
	private void handleLockedItem(DataRow item) {
		String lockType = item.getValue(R.string.K_UNLOCK_METHOD);
		if (Utils.isEmpty(lockType)) {
			// Rows with no unlock method fall back to "qr".
			lockType = "qr";
		}
		
		Intent intent = new Intent(list.getActivity(), ContentUnlock.class);		
		populateIntent(intent, item, lockType);
		intent.putExtra(IntentExtras.get("dataRow"), item);
		// Starting from the fragment with request code 214 returns the result to the fragment's
		// own onActivityResult.
		list.startActivityForResult(intent, 214);
	}
	
	
	private void populateIntent(Intent intent, DataRow item, String lockType) {		
		// The unlock screen gets the artist as its title, the track title as its subtitle and the
		// album as its description.
		intent.putExtra(IntentExtras.get("guid"), item.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("title"), item.getValue(R.string.K_ARTIST));
		intent.putExtra(IntentExtras.get("subtitle"), item.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("description"), item.getValue(R.string.K_ALBUM));
		intent.putExtra(IntentExtras.get("image"), item.getValue(R.string.K_THUMBNAIL));
		intent.putExtra(IntentExtras.get("groupId"), item.getValue(R.string.K_UNLOCK_GROUP_ID));
		intent.putExtra(IntentExtras.get("lockType"), lockType);
		intent.putExtra(IntentExtras.get("section"), "Music");		
	}
	
	
	private void openMusicDetail(DataRow item) {
		Intent intent = new Intent(App.get(), MusicDetail.class);
		intent.putExtra(IntentExtras.get("guid"), item.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("artist"), item.getValue(R.string.K_ARTIST));
		intent.putExtra(IntentExtras.get("song"), item.getValue(R.string.K_TITLE));
		intent.putExtra(IntentExtras.get("categoryId"), categoryId);
		// The cast requires the hosting activity to be a SherlockFragmentActivity; the action bar
		// title is passed on only when there is an action bar.
		ActionBar ab = ((SherlockFragmentActivity)list.getActivity()).getSupportActionBar(); 
		if (ab != null) {
			intent.putExtra(IntentExtras.get("title"), ab.getTitle());
		}
		list.startActivity(intent);	
	}

	
	/**
	 * Start playing the song at <code>position</code>
	 */	
	private void startPlayingSelection(int position) { 
		// The row is read by position at play time, so it depends on items still matching the list
		// shown.
		mediaPlayer.startStreaming(items.get(position));
	}

	
	//-------------------------------------------------------------------
	//  Class PlayRunnable
	//-------------------------------------------------------------------
	private class PlayRunnable implements Runnable {

		/**
		 * Index into items, read when the tap happens rather than when the listener was made.
		 */
		private int position;
		
		public PlayRunnable(int position) {
			super();
			this.position = position;
		}		
		
		@Override
		public void run() {
			DataRow dataRow = items.get(position);
			// A locked row starts the unlock flow instead of playback.
			if (getState(dataRow) == 1) {
				handleLockedItem(dataRow);
			} else {
				// If the preference says the player is not open, the player UI is put into state 2
				// before streaming starts.
				if (!prefMan.getBoolean("is_player_open")) {
					mediaPlayer.setPlayerUiState(2);
				}
				startPlayingSelection(position);	
				mediaPlayer.reattach();
			}
		}
	}

	
	//-------------------------------------------------------------------
	//  Class BuySongRunnable
	//-------------------------------------------------------------------
	private class BuySongRunnable implements Runnable {

		private int currPos;
		
		public BuySongRunnable(int currPos) {
			super();
			this.currPos = currPos;
		}
		
		@Override
		public void run() {
			if (!Utils.isNetworkUp()) {			
				// With no network a short toast is shown and no intent is started.
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			} else {		
				String sevenDigitalUrl = items.get(currPos).getValue(R.string.K_7DIGITAL_URL);				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
				// FLAG_ACTIVITY_NO_HISTORY keeps the opened view activity out of the back stack
				// once the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				activity.startActivity(intent);
			}			
		}
	}

	
	//-------------------------------------------------------------------
	//  View holder class for music list items
	//-------------------------------------------------------------------
	private static class ViewHolder {

		/**
		 * The first four fields are filled only for portrait rows, musicImage through commentLabel
		 * only for landscape rows, and title for both.
		 */
		private ImageView playIcon;
		private TextView lockStatusMsg;
		private MoroButton buyBtn;
		private ImageView owned;
		private ThreadedImageView musicImage;
		private ImageView lockImage;
		private TextView artist;
		private TextView playCountTxt;
		private TextView likeCountTxt;
		private TextView commentCountTxt;
		private TextView title;
		private TextView playLabel;
		private TextView likeLabel;
		private TextView commentLabel;	
	}
}
