/*
 * Downloads a binary property list and turns it into data rows. The "features" list goes into the
 * inherited dataRows, the "categories" list into its own list, and an optional "feature"
 * dictionary into a single row. Every parse skips the keys in omittedKeys. Image URLs are capped
 * to the banner size limit before the rows are used.
 */
package net.lordarel.app_43249.features;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class FeaturesModel extends AbstractDataRowModel {

    private static final long serialVersionUID = 1L;
    public static final String TAG = FeaturesModel.class.getName();
    public static final int TITLE = R.string.K_TITLE;
    public static final int NAME = R.string.K_NAME;
    public static final int IMGURL = R.string.K_IMGURL;
    public static final int IMG_HEIGHT = R.string.K_IMG_HEIGHT;
    public static final int URL = R.string.K_URL;
    private DataRow feature;

    private List<DataRow> categories = new ArrayList<DataRow>();
    /**
     * Keys dropped from every parsed row, including nested ones passed to parseDictComplete.
     */
    private final List<String> omittedKeys = Arrays.asList("id", "entitiy_id", "category_id", "section_id",
            "parent_id", "content_guid", "children", "sequence", "created",
            "bg_image", "row_image", "featured_image");


    /**
     * Does the network fetch and parse synchronously in the constructor. A root that is not a
     * dictionary fails the cast and throws.
     */
    public FeaturesModel(String url) throws Exception {
        HttpClient client = HttpClient.get();
        byte[] data = client.getBinary(url);
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(data);
        dataRows.addAll(NSUtils.parseList(rootDict, "features", omittedKeys));
        // Feature rows are capped by the inherited helper; category rows are capped by hand in the
        // loop below.
        ensureMaxImageSize(IMGURL, UrlUtils.BANNER_SIZE_LIMIT);
        // categories
        categories.addAll(NSUtils.parseList(rootDict, "categories", omittedKeys));
        for (DataRow row : categories) {
            String imgUrl = row.getValue(R.string.K_IMGURL);
            // Rows without an image URL are left untouched.
            if (!Utils.isEmpty(imgUrl)) {
                row.updateValue(R.string.K_IMGURL, UrlUtils.capSize(imgUrl, UrlUtils.BANNER_SIZE_LIMIT.x, UrlUtils.BANNER_SIZE_LIMIT.y));
            }
        }
        // feature
        if (NSUtils.hasChildDict(rootDict, "feature")) {
            NSDictionary dict = (NSDictionary) rootDict.objectForKey("feature");
            feature = NSUtils.parseDictComplete(dict, omittedKeys);
        }
    }

    public List<DataRow> getCategories() {
        return categories;
    }

    public DataRow getItem() {
        return feature;
    }
}
