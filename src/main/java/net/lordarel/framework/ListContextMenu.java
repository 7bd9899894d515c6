/*
 * A static helper that fills a row's context menu with four items in group 0, each ordered by its
 * own id. It then maps a chosen id back to the matching user action, which is built with the
 * activity and the row's item id and executed at once. Ids other than 1 to 4 match no case and do
 * nothing, so items a subclass adds are left to its own handling.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.actionbarsherlock.R;

import net.lordarel.useractions.OnCommentClickListener;
import net.lordarel.useractions.OnFavoriteClickListener;
import net.lordarel.useractions.OnLikeClickListener;
import net.lordarel.useractions.OnShareClickListener;

/**
 * The context menu that the list screens offer on their rows: comment (1), share (2), favorite
 * (3) and like (4), the same actions a detail screen shows in its action bar. Subclasses may add
 * their own items with other ids.
 */
final class ListContextMenu {

	private ListContextMenu() {
	}

	static void create(Activity activity, ContextMenu menu) {
		// The order value equals the id, so the items always appear in id order.
		menu.add(0, 1, 1, activity.getString(R.string.comment));
		menu.add(0, 2, 2, activity.getString(R.string.share));
		menu.add(0, 3, 3, activity.getString(R.string.favorite));
		menu.add(0, 4, 4, activity.getString(R.string.like));
	}

	/**
	 * Runs the chosen action on the row's item. The detail controller names the section for
	 * favorites and likes, as on its detail screen; the comment type says what is commented on.
	 */
	static void run(Activity activity, MenuItem item, String itemId, String itemTitle, String detailController, String commentType) {
		switch (item.getItemId()) {
			case 1:
				new OnCommentClickListener(activity, itemId, "0", commentType, null).execute();
				break;
			case 2:
				// Share receives the row's title along with the literal "item".
				new OnShareClickListener(activity, itemId).execute("item", itemTitle);
				break;
			case 3:
				new OnFavoriteClickListener(activity, itemId, detailController).execute();
				break;
			case 4:
				// Like, unlike favorite, also passes a null as its last argument.
				new OnLikeClickListener(activity, itemId, detailController, null).execute();
				break;
		}
	}
}
