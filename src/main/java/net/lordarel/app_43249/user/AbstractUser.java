/*
 * Base activity for user profile screens. It puts a header and a list inside a tab host and fills
 * the list with sections built from one profile DataRow. Subclasses load the profile through
 * getUserProfile; onDataReady keeps the model's first row in item and posts dataReady, a Runnable
 * the subclass supplies through getDataReady. The populate methods add HashMap rows to listItems,
 * using the keys header, label, icon, value, view and action. populateContent sets the section
 * order, and every populate method reads item, so they may run only after onDataReady has set it.
 */
package net.lordarel.app_43249.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.badges.Badges;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.constants.Vals;
import net.lordarel.framework.AbstractTabActivityII;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.useractions.OnUserActionLogin;
import net.lordarel.views.TabView;
import net.lordarel.views.ThreadedImageView;

public abstract class AbstractUser extends AbstractTabActivityII implements OnUserActionLogin {

	public static final String TAG_ABSTRACT = UserAccount.class.getName();
	RelativeLayout progress;
	RelativeLayout headerView;
	LayoutInflater mInflater;
	String deviceId; 
	TextView status;
	String userId = "0"; //gets set when UserProfile runnable fires; assume own profile to begin with
	/**
	 * The two state lists are built once per instance and shared by the status text and the
	 * two-tone boxes.
	 */
	ColorStateList globalStateList = ThemeManager.FACTORY.newTextColorStates(R.string.K_GLOBAL_TEXT_COLOR);
	ColorStateList altStateList = ThemeManager.FACTORY.newTextColorStates(R.string.K_ALT_TEXT_COLOR);
	UserAccountListAdapter listAdapter;
	/**
	 * Each populate method adds rows to the end of this list, and nothing in this class clears it.
	 */
	ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
	ListView userAccountList; 
	private ThreadedImageView thumb;
	private LinearLayout scoreWrapper;
	/**
	 * The profile row, which stays null until onDataReady sets it from the first row of the model.
	 */
	DataRow item;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);
		ViewBuilder.windowBackground(findViewById(R.id.window));
		super.initBackground();

		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		deviceId = confMan.getDeviceId(); 
		mInflater=	(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initTabHost must run before mTabHost is used just below.
		super.initTabHost();
		// A hidden placeholder tab, with this activity as its content factory.
		TabView dummy = new TabView(this);
		dummy.setVisibility(View.GONE);
		dummy.init("dummy");
		mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator(dummy).setContent(this));
		// initHeader inflates views with mInflater, so it has to come after mInflater is set
		// above.
		initHeader();
		listAdapter = new UserAccountListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		userAccountList = (ListView) findViewById(R.id.user_info_list);
		userAccountList = ViewBuilder.listView(userAccountList, null, listAdapter, hasBackgroundImage(), true);
		userAccountList.setFooterDividersEnabled(true);
	}
	
	//*** Abstracts
	abstract Runnable getDataReady();
	abstract void populateFriends();
	abstract void getUserProfile(boolean isFresh);
	abstract void populateAccounts(boolean isFresh);
	abstract void populateStatus();
	
	/**
	 * Sections appear in this order: badges, friends, accounts (possibly from cache), stats, and
	 * then "more".
	 */
	void populateContent() {
		populateBadges();
		populateFriends();
		populateAccounts(false);
		populatePoints();
		populateMore();
	}
	
	//*** Progress
	void operationRunning(boolean running) {
		// Before initialized is set, the full-screen progress overlay shows the work; after that,
		// the action bar's spinner does. In both cases the window root is disabled while work
		// runs.
		if (initialized) {
			setSupportProgressBarIndeterminateVisibility(running);
		} else {
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
		findViewById(R.id.window).setEnabled(running ? false : true);
	}
	
	/**
	 * Posted by onDataReady once item has been set; the subclass decides what it does.
	 */
	Runnable dataReady = getDataReady();

	//*** OnUserActionLogin
	@Override
	public void onUserLoginSuccessfully(String deviceId) {
		// Login and logout both reload the profile with isFresh true, so the screen reflects the
		// new session.
		getUserProfile(true);
	}

	@Override
	public void onUserLogoutSuccessfully(String deviceId) {
		getUserProfile(true);
	}
	
	//*** OnDataReady
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		UserProfileModel dataModel = (UserProfileModel) data;
		item = dataModel.getFirst();
		handler.post(dataReady);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			operationRunning(false);
		}
	};
	
	/**
	 * Opens Badges for this profile, passing the profile's K_DEVICE_ID value as the userId extra.
	 * Both badge rows use it as their tap action.
	 */
	private Runnable viewBadges = new Runnable() {
		public void run() {
			Intent intent = new Intent(context, Badges.class);
			intent.putExtra(IntentExtras.get("userId"), item.getValue(R.string.K_DEVICE_ID));
			startActivity(intent);
		}
	};
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
	
	//*** Header
	private void initHeader() {
		// Inflated without a parent. populateHeader later fills the thumbnail, nickname, activity
		// text and score boxes from item.
		headerView = (RelativeLayout) mInflater.inflate(R.layout.user_account_header, null);
		headerView.setBackgroundDrawable(ThemeManager.FACTORY.newListColorStates(Color.WHITE, false));
		scoreWrapper = (LinearLayout) headerView.findViewById(R.id.score_wrapper);
		thumb = (ThreadedImageView) headerView.findViewById(R.id.thumb);
		thumb.init(null,  null, 100, 100);
		ImageView recentActivityIcon = (ImageView) headerView.findViewById(R.id.recent_activity_icon);
		recentActivityIcon.setBackgroundDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.ab_activity_icon_light, R.string.K_ALT_TEXT_COLOR));
	}
	
	void populateHeader() {		
		thumb.setImageUrl(item.getValue(R.string.K_PROFILE_IMAGE));
		TextView nickname = (TextView) headerView.findViewById(R.id.nickname);
		ViewBuilder.titleText(nickname, item.getValue(R.string.K_NICKNAME));
		nickname.setTextSize(17);
		nickname.setSelected(true); //enable ticker
		TextView recentActivity = (TextView) headerView.findViewById(R.id.recent_activity);
		// An empty K_ACTIVITY value falls back to the no_activity string.
		if  (!Utils.isEmpty(item.getValue(R.string.K_ACTIVITY))) {
			ViewBuilder.infoText(recentActivity, item.getValue(R.string.K_ACTIVITY), true);
		} else {
			ViewBuilder.infoText(recentActivity, getString(R.string.no_activity), true);
		}
		
		//score wrapper
		scoreWrapper.removeAllViews();
		// The points and rank boxes appear only when the configuration has the
		// TopUsersViewController section. populatePoints uses the same check, and removeAllViews
		// above stops repeated calls from stacking boxes.
		if (confMan.hasSection("TopUsersViewController")) {
			scoreWrapper.addView(getTwoToneView(getString(R.string.points).toLowerCase(), 
					Strings.formatCount(item.getValue(R.string.K_TOTAL_POINTS))));
			scoreWrapper.addView(getTwoToneView(getString(R.string.rank).toLowerCase(), 
					Strings.formatCount(item.getValue(R.string.K_RANK))));		
		}
	}
	
	/**
	 * Builds a padded, boxed row with a status icon next to the text. It also stores the new
	 * TextView in status, so each call replaces what that field points to.
	 */
	LinearLayout getStatusLayout(String value) {
		int padding5 = Utils.pix(5);
		int padding10 = Utils.pix(10);
		LinearLayout statusWrapper = new LinearLayout(this);
		statusWrapper.setPadding(padding10, padding10, padding10, padding10);
		LinearLayout statusInner = new LinearLayout(this);
		statusInner.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());
		statusInner.setPadding(padding5, padding5, padding5, padding5);
		status = new TextView(this);
		status.setTextColor(globalStateList);
		status.setGravity(Gravity.CENTER_VERTICAL);
		ViewBuilder.bodyText(status, value);

		ImageView statusIcon = new ImageView(this);
		statusIcon.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(R.drawable.status_icon_light, R.string.K_GLOBAL_TEXT_COLOR));
		statusIcon.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, padding5, 0);
		params.width = Utils.pix(34);
		params.height = Utils.pix(34);
		params.gravity = Gravity.CENTER_VERTICAL;
		statusIcon.setLayoutParams(params);

		statusWrapper.addView(statusInner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		statusInner.addView(statusIcon);
		LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		statusInner.addView(status, statusParams);
		statusParams.gravity = Gravity.CENTER_VERTICAL;
		return statusWrapper;
	}
	
	//*** Badges
	
	void populateBadges() {
		int totBadges = item.getInt(R.string.K_TOTAL_BADGES);
		// The section needs K_HAS_BADGES to be true in the configuration and a total above 0. It
		// adds a header row, then the gallery if any badge has an image, then a total row.
		if (Utils.isTrue(confMan.getValue(R.string.K_HAS_BADGES)) && totBadges > 0) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("header", getString(R.string.badges));
			listItems.add(row);
			//1/ recent badges
			populateRecentBadges();
	       //2/ badges view all
			int badgesCount = item.getInt(R.string.K_BADGES_COUNT); 
			// R.string.of is formatted with the earned count first and the total second, for
			// example 3 and 20.
			String usersBadges = String.format(getString(R.string.of), badgesCount, totBadges);
			HashMap<String, Object> row1 = new HashMap<String, Object>();
			row1.put("action", viewBadges);
			row1.put("label", getString(R.string.total_badges));
			row1.put("icon", R.drawable.badges_icon_light);
			row1.put("value", usersBadges);
			listItems.add(row1);
		}
	}
	
	void populateRecentBadges() {
		List<DataRow> badges = item.getChildren(R.string.K_BADGES);
		boolean hasValidBadges = false;
		int padding5 = Utils.pix(5);
		int padding10 = Utils.pix(10);
		int padding16 = Utils.pix(16);
		if (!Utils.isEmpty(badges)) {
			int deviceWidth = Utils.getDeviceWidth();
			// Counts how many badge icons fit across the screen: the width minus three paddings,
			// divided by one icon plus its gap. For example, if pix returned its input and
			// PIX_MEDIUM were 50, a width of 480 gives (480-48)/60 = 7.
			int badgeLimit = (deviceWidth - (padding16*3)) / (Vals.PIX_MEDIUM+padding10);
			int badgeCount = badges.size();
			LinearLayout badgesGalleryWrapper = new LinearLayout(this);
			badgesGalleryWrapper.setOrientation(LinearLayout.VERTICAL);
			badgesGalleryWrapper.setPadding(padding16, padding5, 0, padding5);
			LinearLayout badgesIconsWrapper = new LinearLayout(this);
			DataRow badgeThumb;
			DataRow thumbImg;
			String badgeUrl;
			// The loop stops at the smaller of the limit and the badge count. A badge with no
			// thumbnail or no URLs is skipped but still uses up one slot.
			for (int i = 0; i < badgeLimit && i < badgeCount; i++) {
				badgeThumb = badges.get(i).getChild(R.string.K_THUMBNAIL_IMG);
				if (badgeThumb != null) {
					thumbImg = badgeThumb.getChild(R.string.K_URLS);
					if (thumbImg != null) {
						badgeUrl = thumbImg.getValue(R.string.K_ONE_X);
						hasValidBadges = true;
						ThreadedImageView icon = new ThreadedImageView(this);
						icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
						icon.init(null, null, Vals.PIX_MEDIUM, Vals.PIX_MEDIUM, false);
						icon.setImageUrl(badgeUrl);
						icon.setPadding(0, 0, padding5, 0);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Icons get equal weight only when there are at least two more badges than
						// the limit. With a limit of 7, nine badges are weighted and eight are
						// not.
						if (badgeLimit <= badgeCount-2) {
							params.weight = 1;
						}
						
						badgesIconsWrapper.addView(icon, params);
					}
				}
			}
			
			// The gallery row is added only if at least one icon was built; tapping it also runs
			// viewBadges.
			if (hasValidBadges) {
				TextView badgesTitle = new TextView(this);
				badgesTitle.setPadding(0, padding10, 0, padding10);
				ViewBuilder.titleText(badgesTitle,  getString(R.string.most_recent));
				badgesGalleryWrapper.addView(badgesTitle);
				badgesGalleryWrapper.addView(badgesIconsWrapper);
				
				badgesGalleryWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("view",  badgesGalleryWrapper);
				row.put("action", viewBadges);
				listItems.add(row);
			}
		}
	}
	
	/**
	 * Adds a stats header, an optional points row (same TopUsersViewController check as the
	 * header), then comments, likes, fan wall and shares rows. These values are shown raw, while
	 * the header boxes use formatCount.
	 */
	void populatePoints() {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.my_stats));

		listItems.add(row);
		
		if (confMan.hasSection("TopUsersViewController")) {
			HashMap<String, Object> row1 = new HashMap<String, Object>();
			row1.put("label", getString(R.string.points));
			row1.put("icon", R.drawable.points_icon_light);
			row1.put("value", item.getValue(R.string.K_TOTAL_POINTS));
			listItems.add(row1);
		}
		
		HashMap<String, Object> row1 = new HashMap<String, Object>();
		row1.put("label", getString(R.string.comments));
		row1.put("icon",  R.drawable.ab_comment_icon_light);
		row1.put("value",  item.getValue(R.string.K_TOTAL_COMMENTS));
		listItems.add(row1);
		
		HashMap<String, Object> row2 = new HashMap<String, Object>();
		row2.put("label", getString(R.string.likes));
		row2.put("icon", R.drawable.ab_like_icon_light);
		row2.put("value", item.getValue(R.string.K_TOTAL_LIKES));
		listItems.add(row2);
		
		HashMap<String, Object> row3 = new HashMap<String, Object>();
		row3.put("label", getString(R.string.fan_wall_posts));
		row3.put("icon",  R.drawable.ab_comment_icon_light);
		row3.put("value",  item.getValue(R.string.K_TOTAL_FANWALL));
		listItems.add(row3);
		
		HashMap<String, Object> row4 = new HashMap<String, Object>();
		row4.put("label", getString(R.string.shares));
		row4.put("icon", R.drawable.ab_share_icon_light);
		row4.put("value", item.getValue(R.string.K_TOTAL_SHARED));
		listItems.add(row4);
	}
	
	/**
	 * Adds a "more" header followed by a centred text row that puts the profile's K_CREATED value
	 * into the active_since string.
	 */
	void populateMore() {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("header", getString(R.string.more));
		listItems.add(row);
		TextView activeText = new TextView(this);
		ViewBuilder.infoText(activeText, String.format(getString(R.string.active_since), item.getValue(R.string.K_CREATED)), true);
		activeText.setGravity(Gravity.CENTER);
		activeText.setMinimumHeight(Utils.pix(40));
		activeText.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
		HashMap<String, Object> row1 = new HashMap<String, Object>();
		row1.put("view", activeText);
		listItems.add(row1);
	}
	
	/**
	 * Every box gets its own two-tone drawable instance.
	 */
	private RelativeLayout getTwoToneView(String labelTxt, String valueTxt) {
		// Inflated without a parent. The label uses the alternate text colours and the value uses
		// the global ones.
		RelativeLayout twotoneLayout = (RelativeLayout) mInflater.inflate(R.layout.twotone_box_control, null);
		
		RelativeLayout innerLayout = (RelativeLayout) twotoneLayout.findViewById(R.id.control_wrapper);
		innerLayout.setBackgroundDrawable(ThemeManager.FACTORY.newTwoToneBox(true));
		
		TextView label = (TextView) twotoneLayout.findViewById(R.id.label);
		label.setTextColor(altStateList);
		label.setText(labelTxt);
		
		TextView value = (TextView) twotoneLayout.findViewById(R.id.value);
		value.setTextColor(globalStateList);
		value.setText(valueTxt);	
		return twotoneLayout;
	}
}
