/*
 * Downloads a binary property list in the constructor, casts its root to a dictionary and turns
 * the "livestream" entries into data rows, dropping no keys. CHANNEL_ID is the key Livestream
 * reads from each row. Any network or parse failure, or a root that is not a dictionary, throws
 * out of the constructor.
 */
package net.lordarel.app_43249.videos;

import java.util.Collections;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class LivestreamModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = LivestreamModel.class.getName();
	
	public static final int CHANNEL_ID = R.string.K_CHANNEL_ID;

	public LivestreamModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "livestream", Collections.emptyList());
	}
}
