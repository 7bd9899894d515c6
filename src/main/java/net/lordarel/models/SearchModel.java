/*
 * Downloads a property list, fills the inherited rows from the list under "search" with the
 * "created" field left out, and then applies ensureMaxImageSize to the image URL key with the
 * default limit from UrlUtils. The steps run in that order inside the constructor, so the size
 * check sees the parsed rows.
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

public class SearchModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = SearchModel.class.getName();
	public static final int GUID = R.string.K_GUID;
	public static final int TYPE = R.string.K_TYPE;
	public static final int BODY = R.string.K_BODY;
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int CONTROLLER = R.string.K_CONTROLLER;
	/**
	 * Resource ids of the search category strings, separate from the K_ field keys above.
	 */
	public static final int TYPE_NEWS = R.string.SEARCH_NEWS;
	public static final int TYPE_PHOTOS = R.string.SEARCH_PHOTOS;
	public static final int TYPE_MUSIC = R.string.SEARCH_MUSIC;
	public static final int TYPE_VIDEOS = R.string.SEARCH_VIDEOS;
	public static final int TYPE_COMMENTS = R.string.SEARCH_COMMENTS;
	public static final int TYPE_SHOWS = R.string.SEARCH_SHOWS;
	public static final int TYPE_SHOW_PHOTOS = R.string.SEARCH_SHOW_PHOTOS;
	public static final int U_DATE = R.string.K_U_DATE;
	
	/**
	 * An instance field initializer, so it is set before the constructor body passes it to
	 * parseSimpleList.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] {"created"});
	
	public SearchModel(String pUrl) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] contentBytes = httpClient.getBinary(pUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(contentBytes);
		parseSimpleList(rootDict, "search", omittedKeys);
		
		ensureMaxImageSize(IMGURL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}
	
}
