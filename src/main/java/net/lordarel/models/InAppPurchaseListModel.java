/*
 * Downloads a property list, reads the array stored under "iap" in its root dictionary, and turns
 * each element into one DataRow with NSUtils.parseDictComplete, omitting no keys. Rows are
 * appended to the inherited dataRows in array order.
 */
package net.lordarel.models;

import com.actionbarsherlock.R;

import java.util.Collections;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSArray;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.NSObject;
import net.lordarel.plist.PropertyListParser;

public class InAppPurchaseListModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = InAppPurchaseListModel.class.getName();
	/**
	 * Resource ids used as the keys for the fields of each purchase row.
	 */
	public static final int PRODUCT = R.string.K_ANDROID_PRODUCT;
	public static final int TITLE = R.string.K_TITLE;
	public static final int TERM = R.string.K_TERM;
	public static final int PRICE = R.string.K_PRICE;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int URL = R.string.K_URL;
	public static final int PREVIEW = R.string.K_PREVIEW_URL;
	/**
	 * Key to access the in-app purchase array.
	 */
	public static final String IAP = "iap";
	
	public InAppPurchaseListModel(String pUrl) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] contentBytes = httpClient.getBinary(pUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(contentBytes);
		
		NSArray arrayIap = (NSArray) rootDict.objectForKey(IAP);
		NSObject[] objArray = arrayIap.getArray();
		
		// Every element must be a dictionary; any other element fails the cast and aborts
		// construction with the exception.
		for (NSObject obj : objArray) {
			NSDictionary dict = (NSDictionary) obj;
			DataRow row = NSUtils.parseDictComplete(dict, Collections.<String>emptyList());
			this.dataRows.add(row);
		}
	}
	
}
