/*
 * Downloads a property list from the given URL, parses it with a dictionary at its root, and fills
 * the inherited rows from the list under "favorites", leaving out the "created" field. It then
 * calls ensureMaxImageSize on the image URL key with the default limit from UrlUtils. All of this
 * runs in the constructor, so construction blocks on the download and any failure propagates to
 * the caller.
 */
package net.lordarel.models;

import com.actionbarsherlock.R;

import java.util.Arrays;
import java.util.List;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class FavoritesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = FavoritesModel.class.getName();
	public static final int ID = R.string.K_ID;
	public static final int TYPE = R.string.K_TYPE;
	public static final int BODY = R.string.K_BODY;
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int CONTROLLER = R.string.K_CONTROLLER;
	public static final int CONTENT_GUID = R.string.K_CONTENT_GUID;
	
	private List<String> omittedKeys = Arrays.asList(new String[] {"created"});
	
	public FavoritesModel(String pUrl) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] contentBytes = httpClient.getBinary(pUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(contentBytes);
		parseSimpleList(rootDict, "favorites", omittedKeys);
		
		ensureMaxImageSize(IMGURL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
	
}
