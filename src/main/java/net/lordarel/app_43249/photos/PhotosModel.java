package net.lordarel.app_43249.photos;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

/**
 * Photos data parsed from a plist data source
 */
public class PhotosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotosModel.class.getName();
	
	// Keys to match up with Plist keys
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int FULLSIZE = R.string.K_FULLSIZE;
	public static final int COMMENTS = R.string.K_COMMENTS;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int GUID = R.string.K_GUID;
	public static final int HIDDEN = R.string.K_HIDDEN;
	
	// Specifying the alpha level for locked photos
	public static final int LOCKED_PHOTO_ALPHA = 245;
	/**
	 * Handed to parseSimpleList as the keys to leave out of each row.
	 */
	private List<String> omittedKeys = Arrays.asList("type", "category_id", "allowSave", "width", "height", "cropped", "iap_id");
	
	/**
	 * Get the Photos data from a plist dictionary <code>NSDictionary</code>
	 * @param url
	 * 		String URL of plist source location
	 */	
	public PhotosModel(String url) throws Exception {
		HttpClient client = HttpClient.get();
		// The download blocks the calling thread, and any failure propagates out of the
		// constructor.
		byte[] binaryData = client.getBinary(url);
		
		// Parse the photos dictionary from the plist
		NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "photos", omittedKeys);
	}
}
