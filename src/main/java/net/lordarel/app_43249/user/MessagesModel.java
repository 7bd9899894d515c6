/*
 * Fetches the binary property list at the URL, makes one row per entry of its "messages" array,
 * then limits each row's profile image to UrlUtils.DEFAULT_SIZE_LIMIT.
 */
package net.lordarel.app_43249.user;

import java.util.Collections;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Direct messages (a user's, or the replies to one), one row per entry under "messages". Network or
 * parse failures throw from the constructor.
 */
public class MessagesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public MessagesModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// The cast throws ClassCastException when the root is not a dictionary, and that leaves
		// the constructor like a network error.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(client.getBinary(url));
		parseSimpleList(rootDict, "messages", Collections.<String>emptyList());
		ensureMaxImageSize(R.string.K_PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
}
