/*
 * Loads the going-users list for one tour synchronously in its constructor. It fetches the URL as
 * bytes, parses a property list whose root must be a dictionary, and reads the "going_users"
 * entries as rows without the omitted image keys. It then caps profile image sizes. Network, parse
 * and cast failures are thrown to the caller.
 */
package net.lordarel.app_43249.tour;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class TourGoingUsersModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    public static final String TAG = TourGoingUsersModel.class.getName();

    public static final int ID = R.string.K_ID;
    public static final int NICKNAME = R.string.K_NICKNAME;
    public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;

    private List<String> omittedKeys = Arrays.asList(new String[]{"tw_image", "fb_image"});

    public TourGoingUsersModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] binaryData = client.getBinary(url);
        NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);

        parseSimpleList(rootDict, "going_users", omittedKeys);
        ensureMaxImageSize(PROFILE_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
    }
}
