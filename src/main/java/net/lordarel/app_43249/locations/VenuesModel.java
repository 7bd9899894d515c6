/*
 * Builds a venue row model from property-list bytes: the constructor parses them into a dictionary
 * root, passes its "venues" entry and the excluded keys to the inherited list parser, then applies
 * the default image size limit to the K_IMAGE field.
 */
package net.lordarel.app_43249.locations;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class VenuesModel extends AbstractDataRowModel {
    public static final int NAME = R.string.K_NAME;
	public static final int ID = R.string.K_ID;
	public static final int LAT = R.string.K_GEOLAT;
	public static final int LON = R.string.K_GEOLONG;
	public static final int IMAGE = R.string.K_IMAGE;


	public static final String TAG = VenuesModel.class.getName();
	private static final long serialVersionUID = 1L;

	/**
	 * Key names handed to parseSimpleList as the ones to omit from each venue row.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] {
			"address",
			"city",
			"state",
			"zip",
			"phone"
	});
		
	public VenuesModel(byte[] plistBytes) throws Exception {
        // The cast throws if the root is not a dictionary, and the declared Exception carries this
        // or parser failures to the caller.
        NSDictionary root = (NSDictionary)PropertyListParser.parse(plistBytes);
        parseSimpleList(root, "venues", omittedKeys);

        ensureMaxImageSize(R.string.K_IMAGE, UrlUtils.DEFAULT_SIZE_LIMIT);
	}

	
}
