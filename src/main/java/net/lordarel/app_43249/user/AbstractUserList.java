/*
 * Holds the list logic shared by the user screens. A subclass sets progress and listAdapter and
 * calls getItems, which shows the spinner and asks DataAccess for the feed, either through getData
 * or through getFreshData. The callback refills items from the model and posts itemsReady, which
 * hands the rows to the adapter and hides the spinner. Errors only hide the spinner and leave the
 * old rows in place.
 */
package net.lordarel.app_43249.user;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.models.DataRow;
import net.lordarel.views.ProgressView;

/**
 * Base of the user's lists of fans and of messages: a list screen over the top users background,
 * filled with the rows of a feed, with the progress view shown while it loads.
 */
abstract class AbstractUserList extends AbstractListActivityII {

	ProgressView progress;
	/**
	 * The list is refilled in place, never replaced.
	 */
	List<DataRow> items = new ArrayList<DataRow>();
	AbstractListAdapter listAdapter;

	/**
	 * Loads the rows of the feed at url, read as type (see DataAccess), into the list.
	 */
	void getItems(String url, String type, boolean isFresh) {
		// progress must be set by the subclass before the first call.
		progress.setVisibility(View.VISIBLE);
		serviceUrl = url;
		if (isFresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, type, this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, type, this);
		}
	}

	private Runnable itemsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataReady(Object data) {
		AbstractDataRowModel dataModel = (AbstractDataRowModel) data;
		// Clearing first keeps a reload from appending to the previous rows.
		items.clear();
		items.addAll(dataModel.getData());
		handler.post(itemsReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
	}
}
