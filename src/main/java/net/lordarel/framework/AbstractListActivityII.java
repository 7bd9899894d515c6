/*
 * Sets up a list screen in two steps: initList lays out the screen and binds the adapter, then
 * getListData loads a feed into that same adapter. Both data callbacks post their UI work to the
 * main-thread handler, so views change on the main thread whichever thread DataAccess answers on.
 * Context menu entries and actions go through ListContextMenu. The subclass supplies
 * detailController and commentType for them.
 */
package net.lordarel.framework;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;

import net.lordarel.dataaccess.DataAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.ProgressView;

/**
 * Base of the list screens. The list is the view with id @android:id/list in the layout the
 * subclass sets. Rows get the shared context menu when contextMenuEnabled is set; item clicks do
 * nothing until a subclass handles them.
 */
public abstract class AbstractListActivityII extends AbstractActivityII implements AdapterView.OnItemClickListener {

	/**
	 * For the context menu: the controller naming the rows' section and the comment type.
	 */
	protected String detailController, commentType;
	protected boolean contextMenuEnabled;

	public ListView getListView() {
		return (ListView) findViewById(android.R.id.list);
	}

	/**
	 * Sets the list layout with the themed action bar and the window and section backgrounds, and
	 * gives the list the adapter, told whether the list is drawn over the background; item clicks
	 * come to onItemClick.
	 *
	 * @return the layout's progress view
	 */
	protected ProgressView initList(AbstractListAdapter adapter) {
		setContentView(R.layout.list);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		initBackground();
		// Both calls read hasBackgroundImage, so the adapter and the list view agree on whether a
		// background is drawn.
		adapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), adapter, this, hasBackgroundImage(), true);
		return (ProgressView) findViewById(R.id.progress_component_large);
	}

	/**
	 * Fills the adapter of initList with the rows of the feed at url, read as type (see
	 * DataAccess), showing the progress view meanwhile. A feed without rows (DataAccess tells it as
	 * "Zero Records") or one that cannot be loaded says so in the empty view, in place of the list.
	 */
	protected void getListData(String url, String type, final AbstractListAdapter adapter) {
		final View progress = findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		serviceUrl = url;
		DataAccess.newInstance().getData(serviceUrl, type, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(final Object data) {
				handler.post(new Runnable() {
					public void run() {
						// The data must be an AbstractDataRowModel; its rows replace everything
						// the adapter held.
						adapter.setItems(((AbstractDataRowModel) data).getData());
						progress.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onDataError(final Exception e) {
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						TextView empty = (TextView) findViewById(android.R.id.empty);
						// Example: an error whose message is exactly Zero Records shows
						// no_results, and any other message shows error.
						ViewBuilder.titleText(empty, getString(Utils.isEqual(e.getMessage(), "Zero Records") ? R.string.no_results : R.string.error));
						// The list then shows this text in place of itself while the adapter has
						// no rows.
						getListView().setEmptyView(empty);
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// When the flag is off, only what super adds to the menu appears.
		if (contextMenuEnabled) {
			ListContextMenu.create(this, menu);
		}
	}

	/**
	 * Runs the shared context action chosen for the row showing this item.
	 */
	protected void contextItemAction(MenuItem item, String itemId, String itemTitle) {
		ListContextMenu.run(this, item, itemId, itemTitle, detailController, commentType);
	}
}
