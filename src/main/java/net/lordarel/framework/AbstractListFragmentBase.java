/*
 * Holds the state every list fragment shares and fills it on attach: the host activity as context,
 * the ConfigManager and PreferenceManager singletons, the arguments, and the category id read from
 * them. Subclasses set the view field, and onDestroyView clears it. When contextMenuEnabled is
 * true, onCreateContextMenu adds ListContextMenu's items. Subclasses then pass the chosen item,
 * with the row's id and title, to contextItemAction, which runs it with detailController and
 * commentType. The OnDataReadyListener callbacks do nothing, so subclasses override only those
 * they use.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.views.ProgressView;

/**
 * What AbstractListFragment and AbstractExpandableListFragment share: the fields, the arguments
 * as extras, the host's background, the shared context menu on the rows when contextMenuEnabled
 * is set, and empty data callbacks.
 */
abstract class AbstractListFragmentBase extends Fragment implements OnDataReadyListener {

	protected Context context;
	/**
	 * The fragment's arguments.
	 */
	protected Bundle extras;
	protected ConfigManager confMan;
	protected PreferenceManager prefMan;
	/**
	 * Bound to the main looper, so whatever a thread posts here runs on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected View view;
	protected ProgressView progress;
	protected boolean initialized;
	protected String categoryId, serviceUrl;
	/**
	 * For the context menu: the controller naming the rows' section and the comment type.
	 */
	protected String detailController, commentType;
	protected boolean contextMenuEnabled;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		confMan = ConfigManager.get();
		prefMan = PreferenceManager.get();
		// Null when the fragment was made without arguments; categoryId then stays null.
		extras = getArguments();
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	@Override
	public void onDestroyView() {
		// A retained fragment gets a new view, and with it a new list (the subclass drops lv).
		view = null;
		super.onDestroyView();
	}

	/**
	 * The host screen's background decides; subclasses that know their host override this.
	 */
	public boolean hasBackgroundImage() {
		Activity activity = getActivity();
		// False for any other host, and also when detached: getActivity then returns null, and
		// instanceof is false for null.
		return activity instanceof AbstractActivityII && ((AbstractActivityII) activity).hasBackgroundImage();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Without contextMenuEnabled the menu keeps only what super added.
		if (contextMenuEnabled) {
			ListContextMenu.create(getActivity(), menu);
		}
	}

	/**
	 * Runs the shared context action chosen for the row showing this item.
	 */
	protected void contextItemAction(MenuItem item, String itemId, String itemTitle) {
		// detailController and commentType are passed as they stand, so the subclass must set them
		// before rows can be long-pressed.
		ListContextMenu.run(getActivity(), item, itemId, itemTitle, detailController, commentType);
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String requestID) {
	}

	@Override
	public void onDataError(Exception e, String requestID, Object plusOneVals) {
	}

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataReady(Object data, String requestID) {
	}

	@Override
	public void onDataReady(Object data, String requestID, Object plusOneVals) {
	}
}
