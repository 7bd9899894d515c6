/*
 * Downloads a property list for one menu section and turns its "items" array into DataRows keyed
 * by the string-resource constants below. The constructor does all the work: it fetches the bytes,
 * parses them, extracts the list and then adjusts thumbnail sizes, so callers wait for the whole
 * sequence. Any failure along the way reaches the caller as an exception.
 */
package net.lordarel.app_43249.menus;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class MenusSectionModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    public static final String TAG = MenusSectionModel.class.getName();
    
    public static final int CAPTION   = R.string.K_CAPTION;
    public static final int CURRENCY  = R.string.K_CURRENCY;
    public static final int GUID      = R.string.K_GUID;
    public static final int NAME      = R.string.K_NAME;
    public static final int PRICE     = R.string.K_PRICE;
    public static final int THUMBNAIL = R.string.K_THUMBNAIL;

    /**
     * Keys dropped from each parsed item; parseSimpleList receives this list.
     */
    private List<String> omittedKeys = Arrays.asList(new String[]{"price_detail", "total_comments", 
                                                     "fullsize"});
    
    //
    // MenusSectionModel(String)
    //
    public MenusSectionModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binary = client.getBinary(url);
        // The root must be a dictionary; any other plist type fails this cast.
        NSDictionary obj = (NSDictionary)PropertyListParser.parse(binary);
        parseSimpleList(obj, "items", this.omittedKeys);
        ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
    }
}
