/*
 * Downloads a property list and collects the "body" string of each dictionary in the "updates"
 * array, in array order, instead of building rows.
 */
package net.lordarel.models;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSArray;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.NSObject;
import net.lordarel.plist.PropertyListParser;

public class UpdatesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UpdatesModel.class.getName();
	private List<String> updateStrings;
	
	public UpdatesModel(String pUrl) throws Exception {
		updateStrings = new ArrayList<String>();
		HttpClient httpClient = HttpClient.get();
		byte[] contentBytes = httpClient.getBinary(pUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(contentBytes);
		
		NSArray array = (NSArray) rootDict.objectForKey("updates");
		NSObject[] objArray = array.getArray();
		
		for (NSObject obj : objArray) {
			NSDictionary dict = (NSDictionary) obj;
			updateStrings.add(NSUtils.parseString(dict, "body"));
		}
		// Set because the updates live in updateStrings, not in the inherited rows.
		forceIsDataReady = true;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getUpdates() {
		return updateStrings;
	}
	
}
