/*
 * Handles taps on a home menu button by opening the screen configured for one tab. The constructor
 * copies the tab's controller, title, url and category id out of ConfigManager's tab data.
 * execute, reached from onClick, maps the controller to a section and picks an activity class or a
 * special launcher. It then checks in-app purchase locks and starts the resulting Intent. Nothing
 * happens when the network is down and the section isn't available offline, and any exception
 * shows a dead-link toast.
 */
package net.lordarel.app_43249.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.List;

import net.lordarel.app_43249.InAppPurchaseList;
import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.App;
import net.lordarel.helpers.AurasmaHelper;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.SectionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

public class OnLauncherClickListener implements View.OnClickListener {

	public static final String TAG = OnLauncherClickListener.class.getName();
	
	private Activity activity;
	private boolean noActivityHistory;
	private String controller, title, url, categoryId;
	
	public OnLauncherClickListener(Activity activity, int index) {
		this(activity, index, false);
	}
	
	public OnLauncherClickListener(Activity activity, int index, boolean noActivityHistory) {
		this.activity = activity;
		this.noActivityHistory = noActivityHistory;
		List<DataRow> tabs = ConfigManager.get().getTabData();
		// index must be a valid position in the tab list, or List.get throws.
		DataRow tab = tabs.get(index);
		this.controller = tab.getValue(R.string.K_TAB_CONTROLLER);
		this.title = tab.getValue(R.string.K_TAB_DISPLAY_NAME);
		this.url = tab.getValue(R.string.K_URL);
		this.categoryId = tab.getValue(R.string.CATEGORY_ID);
	}

	public void onClick(View v) {
		if (Debug.NAVIGATION_FEEDBACK_ENABLED) Utils.shortVibrate();
		execute();
	}
	
	/**
	 * Executes the on click actions for a menu button
	 */
	public void execute() {
		ConfigManager confMan = ConfigManager.get();
		Context context = App.get();
		Hashtable<String, String> controllerToSectionMap = confMan.getControllerToSectionMap();
		try {
			// sec is the section name for this controller. It decides offline availability and
			// names the activity class to launch.
			String sec = controllerToSectionMap.get(controller);
			// -1 means no item type. It changes only when a coverflow section is swapped for its
			// list activity.
			int itemType = -1;
			if (Utils.isNetworkUp() || Utils.isAvailableOffline(sec)) {
				Class<?> clazz = null;
				// When the config gives a resource id for this title (anything but -1), the title
				// field is overwritten with that string, and later clicks reuse it.
				int resId = confMan.getDefaultSectionTitleResId(title);   		 
				if (resId != -1) {
					title = context.getString(resId);
				}
				// Special controllers match by controller name or by appearing in the url. They
				// are tested in this order, so a url naming two of them takes the first branch.
				if (controller.equals("MRARViewController")
						||
							!Utils.isEmpty(url) && url.contains("MRARViewController")) {
					clazz = Class.forName("com.artoolworks.ar.unity.UnityARPlayerActivity");
				} else if (controller.equals("PMSoundboardViewController")
						||
							!Utils.isEmpty(url) && url.contains("PMSoundboardViewController")) {
					clazz = Class.forName("com.piasmedia.soundboard.PMSoundBoardActivity");
				} else if (controller.equals("MRAurasmaViewController")
						||
						!Utils.isEmpty(url) && url.contains("MRAurasmaViewController")) {
					AurasmaHelper.startAurasma(activity);
					return; // There is no class to launch here
				} else if (UrlUtils.isMoroUrl(url)) {
					new LaunchActionHelper(activity, url, "Home", title).run();
					return;
				} else {
					// With a list default view, a coverflow section is replaced by its list
					// activity, and its item type is kept to pass on.
					if (confMan.getValue(R.string.K_ITEM_VIEW_DEFAULT).equals("list")) {
						if (SectionHelper.isCoverfowItem(sec)) {
							itemType = SectionHelper.getItemType(sec);
							sec = SectionHelper.getItemListActivity(sec);
						}
					}
					// The class name is the app package, a dot and prependSubPkgName applied to
					// the section. For an unknown section, Class.forName throws and the catch
					// shows the dead-link toast.
					String className = Strings.build(context.getPackageName(), ".", Utils.prependSubPkgName(sec));
					clazz = Class.forName(className);
				}
				if (clazz != null) {
					StringBuffer urlBuffer = new StringBuffer("moro://");
					urlBuffer.append(controller);
					if (!Utils.isEmpty(categoryId)) {
						urlBuffer.append("?category_id=" + categoryId);
					}
					String moroUrl = urlBuffer.toString();
					boolean locked = false;
					DataRow iaPurchase = confMan.getData(R.string.K_IA_PURCHASE_ANDROID);
					if (iaPurchase != null) {
						DataRow row = iaPurchase.getChild(moroUrl);
						if (row != null) {
							ContentManager lockedMan = ContentManager.newInstance();
							// The screen is locked only when a purchase entry exists for this key
							// and its product and term are not unlocked. With no entry it stays
							// open.
							locked = !lockedMan.isIapUnlocked(row.getValue(R.string.K_PRODUCT), row.getValue(R.string.K_TERM));
						}
					}
					Intent intent;
					// A locked screen opens InAppPurchaseList instead, and none of the extras
					// below are added.
					if (locked) {
						intent = new Intent(context, InAppPurchaseList.class);
					} else {
						intent = new Intent(context, clazz);
						intent.putExtra(IntentExtras.get("title"), title);
						// Item type and controller are sent for swapped coverflow sections and for
						// the Categories section.
						if (itemType > -1 || sec.equals("Categories")) {
							intent.putExtra(IntentExtras.get("itemType"), itemType);
							intent.putExtra(IntentExtras.get("controller"), controller);
						}
						if (!Utils.isEmpty(categoryId)) {
							intent.putExtra(IntentExtras.get("categoryId"), categoryId);
							// The category id is also passed as the GUID
							intent.putExtra(IntentExtras.get("guid"), categoryId);
						}
						if (!Utils.isEmpty(url)) {
							intent.putExtra(IntentExtras.get("url"), url);
						}
					}
					// FLAG_ACTIVITY_NO_HISTORY keeps the launched screen off the back stack once
					// the user leaves it.
					if (noActivityHistory) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					}
					activity.startActivity(intent);
				}
			}
		} catch (Exception e) {
			// Any exception, such as ClassNotFoundException from Class.forName, ends here with a
			// short toast and a log entry.
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			Log.e(TAG, "", e);
		}		
	}
}
