package net.lordarel.framework;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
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
