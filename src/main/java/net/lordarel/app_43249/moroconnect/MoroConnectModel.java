/*
 * Parses an already downloaded property list of apps into DataRows keyed by the string-resource
 * constants below; it takes bytes the gallery's worker thread fetched and does no network work
 * itself.
 */
package net.lordarel.app_43249.moroconnect;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

class MoroConnectModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    static final String TAG = MoroConnectModel.class.getName();
    
    static final int ICON_IMG       = R.string.K_ICON_IMG;
    static final int ID             = R.string.K_ID;
    static final int LOADER_IMG     = R.string.K_LOADER_IMG;
    static final int NAME           = R.string.K_NAME;
    static final int TIER           = R.string.K_TIER;

    /**
     * gloss_effect is dropped from each app row during parsing.
     */
    private List<String> omittedKeys = Arrays.asList(new String[]{"gloss_effect"});
    
    //
    // MoroConnectModel(byte[])
    //
    MoroConnectModel(byte[] mcPlist) throws Exception {
        // The root must be a dictionary holding the list under "apps"; other roots fail the cast,
        // and the exception reaches the caller.
        NSDictionary obj = (NSDictionary)PropertyListParser.parse(mcPlist);
        parseSimpleList(obj, "apps", this.omittedKeys);
    }
}
