/*
 * Static helpers used by FanWallMaps and FanWallPhotoGrid, so both tabs build the same feed url,
 * fetch it the same way and show progress alike. The class holds no state; each caller passes its
 * own flags.
 */
package net.lordarel.app_43249.fanwall;

import android.view.View;

import net.lordarel.config.ConfigManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.Utils;

/**
 * What FanWall's map and picture tabs share: the wall's comments feed, and the progress shown
 * while it loads.
 */
final class FanWallTabs {

	private FanWallTabs() {
	}

	/**
	 * The wall of the category, or of the app when there is none, as FanWallListAbstract asks.
	 *
	 * @param page the page, or -1 for the comments with a location
	 */
	static String commentsUrl(ConfigManager confMan, String categoryId, int page) {
		String cId = confMan.getAppId();
		// An empty id or "0" means no category, so "0" falls back to the app id.
		if (!Utils.isEmpty(categoryId) && !categoryId.equals("0")) {
			cId = categoryId;
		}
		// The feed type is always "fanwall" here, and the third argument is always "0".
		return confMan.getCommentsUrl("fanwall", cId, "0", page);
	}

	static void getComments(String url, boolean freshData, OnDataReadyListener listener) {
		if (freshData) {
			// Either branch delivers to the listener under the "FanWall" section; getFreshData
			// takes a fourth argument, passed here as null.
			DataAccess.newInstance().getFreshData(url, "FanWall", listener, null);
		} else {
			DataAccess.newInstance().getData(url, "FanWall", listener);
		}
	}

	/**
	 * Shows the loading in FanWall's action bar, and in the tab's own progress view until the tab
	 * has loaded once.
	 */
	static void operationRunning(FanWall fanWall, View progress, boolean initialized, boolean running) {
		fanWall.setRefreshProgressVisibility(running);
		if (!initialized) {
			// Once the tab is initialized, its own progress view is left alone, GONE since the
			// first load ended.
			progress.setVisibility(running ? View.VISIBLE : View.GONE);
		}
	}
}
