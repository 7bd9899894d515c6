/*
 * Loads one leaderboard page. The constructor fetches the URL as binary and parses it as a
 * property list whose root must be an NSDictionary. It then reads the rows under "users" and caps
 * the profile image size. Fetch and parse errors are thrown from the constructor. The period
 * constants are string resource ids that TopUsers hands to its tabs as filters.
 */
package net.lordarel.app_43249.topusers;

import java.util.Collections;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class TopUsersModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public static final String TAG = TopUsersModel.class.getName();

    public static final int NICKNAME = R.string.K_NICKNAME;
    public static final int TOTAL = R.string.K_TOTAL;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
    public static final int DEVICE_ID = R.string.K_DEVICE_ID;
    
    public final static int ALL_TIME = R.string.ALL;
    public final static int MONTHLY = R.string.MONTHLY;
    public final static int WEEKLY = R.string.WEEKLY;
    public final static int DAILY = R.string.DAILY;

    public TopUsersModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);

        parseSimpleList(rootDict, "users", Collections.<String>emptyList());
        ensureMaxImageSize(R.string.K_PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
    }
}
