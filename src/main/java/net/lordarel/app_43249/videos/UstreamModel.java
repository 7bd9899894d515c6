/*
 * Downloads a property list from the given URL and parses its root dictionary into data rows under
 * the ustream key, leaving out the omitted keys. It then caps thumbnail image sizes at the default
 * limit. Network and parse errors, or a root that is not a dictionary, are thrown from the
 * constructor to its caller.
 */
package net.lordarel.app_43249.videos;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class UstreamModel
	extends AbstractDataRowModel
{
	private static final long serialVersionUID = 1L;
	public static final String TAG = UstreamModel.class.getName();
	/**
	 * These constants alias the string resource ids used as row keys.
	 */
	public static final int GUID = R.string.K_GUID;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int TITLE = R.string.K_TITLE;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int TYPE_ARCHIVE = R.string.ARCHIVE;
	public static final int USTREAM_ID = R.string.K_USTREAM_ID;
	public static final int VIDEO_TYPE = R.string.K_VIDEO_TYPE;
	
	/**
	 * Keys left out of each row during parsing. Arrays.asList gives a fixed-size list.
	 */
	private List<String> omittedKeys = Arrays.asList(
		new String[] {
			"type",
			"band_id"
	});
	

	public UstreamModel(String url) throws Exception {

		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);

		// *** Parse the plist data into a dictionary
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "ustream", omittedKeys);
		ensureMaxImageSize(R.string.K_THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
}
