/*
 * Sets up the wall's list with the bubble-row adapter, replies shown, and the paging footer.
 */
package net.lordarel.app_43249.fanwall;

import android.widget.ListView;

import net.lordarel.helpers.ViewBuilder;

/**
 * The wall's comments as speech-bubble rows, recent or near me as FanWallActivity's tab asks. A
 * row or its bubble opens the replies; the "more" footer loads the next page.
 */
public class FanWallListBubbles extends FanWallListAbstract {

	@Override
	protected void createList() {
		// Passing true makes rows show the reply bubble and pass row taps on to the replies.
		listAdapter = new CommentsListAdapter(this, true);
		ListView lv = getListView();
		// Added before the adapter, which older lists require; not a row that can be picked.
		lv.addFooterView(footerView, null, false);
		// The adapter is also the item-click listener, so row taps reach its onItemClick.
		ViewBuilder.listView(lv, listAdapter, listAdapter, hasBackgroundImage());
	}
}
