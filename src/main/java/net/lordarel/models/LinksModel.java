/*
 * Downloads a property list whose root is a dictionary and fills the inherited rows from the list
 * stored under "profiles", keeping every key. Unlike the favorites and search models, it does not
 * limit image sizes afterwards.
 */
package net.lordarel.models;

import com.actionbarsherlock.R;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class LinksModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LinksModel.class.getName();
	public static final int GUID = R.string.K_GUID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int LINK = R.string.K_LINK;
	public static final int PUB_DATE = R.string.K_PUBDATE;
	
	public LinksModel(String pUrl) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] contentBytes = httpClient.getBinary(pUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(contentBytes);
		parseSimpleList(rootDict, "profiles", Collections.<String>emptyList());
	}
	
}
