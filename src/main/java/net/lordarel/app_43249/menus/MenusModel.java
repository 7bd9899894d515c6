/*
 * Loads the menu section list. The constructor downloads a binary property list, reads the header
 * image URL from its "header_image" entry and parses the "menusections" entry into data rows,
 * dropping each "currency" key. Menus reads the rows through getData and the URL through
 * getMenuHeader.
 */
package net.lordarel.app_43249.menus;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class MenusModel extends AbstractDataRowModel {

	public static final int GUID = R.string.K_GUID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int SUBTITLE = R.string.K_SUBTITLE;

	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusModel.class.getName();

	private List<String> omittedKeys = Arrays.asList("currency");
	private String headerImage;

	public MenusModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] data = client.getBinary(url);

		NSDictionary root = (NSDictionary) PropertyListParser.parse(data);
		headerImage = NSUtils.parseString(root, "header_image");
		parseSimpleList(root, "menusections", omittedKeys);
	}

	public String getMenuHeader() {
		return headerImage;
	}

}
