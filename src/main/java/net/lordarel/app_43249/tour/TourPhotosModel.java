/*
 * Loads a show's photo list in its constructor, blocking while it runs. It fetches the URL as
 * bytes, parses them as a property list whose root must be an NSDictionary, and turns the "photos"
 * entry into DataRow items through parseSimpleList, dropping every key in omittedKeys. A network
 * failure, a parse failure, or a root of another type throws out of the constructor.
 */
package net.lordarel.app_43249.tour;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class TourPhotosModel extends AbstractDataRowModel {

	public static final String TAG = TourPhotosModel.class.getName();
	private static final long serialVersionUID = 1L;
	private List<String> omittedKeys = Arrays.asList(new String[] {
			"entity_id",
			"show_id",
			"imgpath",
			"created",
			"device_id",
			"photocard", 
			"photocard_id"}); 
	public static final int ID = R.string.K_ID;
	public static final int SHOW_ID = R.string.K_SHOW_ID;
	public static final int GUID = R.string.K_GUID;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int COMMENTS = R.string.K_COMMENTS;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	
	public TourPhotosModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "photos", omittedKeys);
		// This is set only after parsing succeeds, so a failed load never marks the model as
		// ready.
		forceIsDataReady = true; 
	}
}
