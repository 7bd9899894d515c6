/*
 * Lists the user's favourites from the favorites "index" URL. A tap launches the item's screen
 * through a moro URL built from the row's controller and content guid. The adapter is kept in a
 * field so that clicks can read rows from it and onDestroy can release it.
 */
package net.lordarel.app_43249;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.models.DataRow;

/**
 * The favorites section: the items the fan saved as favourites (OnFavoriteClickListener); a tap
 * on one opens the item's screen, by its controller and content guid.
 */
public class Favorites extends AbstractListActivityII {
	public static final String TAG = Favorites.class.getName();

	private FavoritesListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new FavoritesListAdapter(this);
		initList(listAdapter);

		// The rows load asynchronously into listAdapter under the "Favorites" label.
		getListData(confMan.getFavoritesUrl("index", null), "Favorites", listAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow row = (DataRow) listAdapter.getItem(position);
		// Only the controller and the content guid go into the URL; the other two parts are passed
		// as null.
		String moroUrl = UrlUtils.buildMoroUrl(row.getValue(R.string.K_CONTROLLER), null, row.getValue(R.string.K_CONTENT_GUID), null);
		new LaunchActionHelper(this, moroUrl, "Favorites").run();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_FAVORITES_BG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter.destroy();
	}
}
