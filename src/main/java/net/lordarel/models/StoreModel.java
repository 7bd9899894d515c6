/*
 * Reads a store link and a donation flag as strings from the root dictionary of a downloaded
 * property list, adding no rows.
 */
package net.lordarel.models;

import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class StoreModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = StoreModel.class.getName();
	private String donation;
	private String storeLink;
	
	public StoreModel(String pUrl) throws Exception {
		HttpClient httpClient = HttpClient.get();
		byte[] contentBytes = httpClient.getBinary(pUrl);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(contentBytes);
		this.storeLink = NSUtils.parseString(rootDict, "link");
		this.donation = NSUtils.parseString(rootDict, "donation");
		// Set because this model adds no rows of its own.
		forceIsDataReady = true;
	}
	
	public String getLink() {
		return storeLink;
	}
	
	/**
	 * True only when the flag is exactly "1"; any other value, null included, gives false.
	 */
	public boolean isDonation() {
		return "1".equals(donation);
	}
	
}
