/*
 * Downloads a property list and builds exactly one DataRow from the dictionary stored under "map"
 * in its root, passing no omitted keys to NSUtils.parseDictComplete. Callers therefore find the
 * map as the single entry in the inherited dataRows.
 */
package net.lordarel.models;

import com.actionbarsherlock.R;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class InteractiveMapModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = InteractiveMapModel.class.getName();
	/**
	 * Resource ids naming the fields of that row, such as the corner and middle coordinates and
	 * the background color.
	 */
	public static final int ID = R.string.K_ID;
	public static final int CATEGORY_ID = R.string.K_CATEGORY_ID;
	public static final int MAP_IMG = R.string.K_MAP_IMG;
	public static final int HIDE_MAP = R.string.K_HIDE_MAP;
	public static final int ENTITY_ID = R.string.K_ENTITY_ID;
	public static final int CREATED = R.string.K_CREATED;
	public static final int TOP_LEFT_COORD = R.string.K_TOP_LEFT_COORD;
	public static final int TOP_RIGHT_COORD = R.string.K_TOP_RIGHT_COORD;
	public static final int BOTTOM_LEFT_COORD = R.string.K_BOTTOM_LEFT_COORD;
	public static final int MID_COORD = R.string.K_MID_COORD;
	public static final int BACKGROUND_COLOR = R.string.K_BACKGROUND_COLOR;
	private static final String MAP = "map";
	
	public InteractiveMapModel(String pUrl) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] contentBytes = httpClient.getBinary(pUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(contentBytes);
		
		// The value under "map" must be a dictionary; anything else fails the cast and the
		// constructor throws.
		NSDictionary dict = (NSDictionary) rootDict.objectForKey(MAP);
		DataRow row = NSUtils.parseDictComplete(dict, Collections.<String>emptyList());
		this.dataRows.add(row);
	}
	
}
