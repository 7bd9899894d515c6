/*
 * Loads one menu item. The constructor downloads a binary property list from the URL and parses
 * its root dictionary into a single DataRow, skipping the keys in omittedKeys. It then limits the
 * full-size image to the banner size. Network or parse failures are thrown out of the constructor.
 */
package net.lordarel.app_43249.menus;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class MenusItemModel extends AbstractDataRowModel {

	/**
	 * Resource ids used as row keys; MenusSection reads GUID and NAME through them.
	 */
	public static final int GUID = R.string.K_GUID;
	public static final int NAME = R.string.K_NAME;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int PRICE = R.string.K_PRICE;
	public static final int CURRENCY = R.string.K_CURRENCY;
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusItemModel.class.getName();
	private List<String> omittedKeys = Arrays.asList("price_detail", "total_comments", "thumbnail");

	public MenusItemModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] data = client.getBinary(url);

		NSDictionary root = (NSDictionary) PropertyListParser.parse(data);
		DataRow item = NSUtils.parseDictComplete(root, omittedKeys);
		dataRows.add(item);
		
		ensureMaxImageSize(R.string.K_FULLSIZE, UrlUtils.BANNER_SIZE_LIMIT);
	}

}
