/*
 * Reads the item, its type and the parent comment from the launching intent's extras, so the
 * inherited screen loads replies to that comment and posts new ones to it.
 */
package net.lordarel.app_43249.fanwall;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.Utils;

/**
 * The replies to one comment ("commentId") on an item ("itemId", of "comment_type"), a page at
 * a time. What the user posts here is a reply to that comment.
 */
public class CommentsReplies extends Comments {

	@Override
	protected void processExtras() {
		// The base reads its extras first, so title is already set by this point. Only an empty
		// title falls back to the generic reply string.
		super.processExtras();
		if (extras != null) {
			commentType = extras.getString(IntentExtras.get("comment_type"));
			itemId = extras.getString(IntentExtras.get("itemId"));
			parentId = extras.getString(IntentExtras.get("commentId"));
		}
		if (Utils.isEmpty(title)) {
			title = getString(R.string.reply);
		}
	}

	@Override
	protected String getDataType() {
		// The section name this screen gives for its data.
		return "CommentsReplies";
	}
}
