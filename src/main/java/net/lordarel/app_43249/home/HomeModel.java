/*
 * Downloads a binary property list and turns its "homephotos" list into data rows, dropping guid
 * and pubDate. It then rewrites each row's image URL for the configured home style. An optional
 * "modal" dictionary is flattened into its own row without width, height and @2x, and an optional
 * golden ticket id is read; either one sets forceIsDataReady. Equality compares the photo rows,
 * the modal row and the golden ticket id.
 */
package net.lordarel.app_43249.home;

import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.coverflow.CoverFlow;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class HomeModel extends AbstractDataRowModel {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = HomeModel.class.getName();
	
	/**
	 * Resource ids of the keys used to read values from these rows.
	 */
	public static final int ID = R.string.K_ID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int CAPTION = R.string.K_CAPTION;
	public static final int DETAIL_TEXT = R.string.K_DETAIL_TEXT;
	public static final int URL = R.string.K_URL;
	public static final int ONE_X = R.string.K_ONE_X;
	public static final int IMG = R.string.K_IMG;
	
	public static final int ACTION_TITLE = R.string.K_ACTION_TITLE;
	public static final int ACTION_URL = R.string.K_ACTION_URL;
	
	public enum TransitionType {
		DefaultFade,
		ShiftLeft,
		ShiftRight,
		RevealFromRight,
		RevealFromLeft,
		RevealFromTop,
		RevealFromBottom,
		MoveInFromLeft,
		MoveInFromRight,
		MoveInFromTop,
		MoveInFromBottom,
		LaunchClose,
		LaunchOpen;
	}
	
	private List<String> omittedKeys = Arrays.asList(new String[]{ "guid", "pubDate" });
	private List<String> omittedModalKeys = Arrays.asList(new String[]{ "width", "height", "@2x" });
	
	private DataRow modalDataRow;
	private String goldenTicketId;
	
	/**
	 * Runs the request synchronously on the caller's thread. Any download or parse failure, or a
	 * root that isn't a dictionary, is thrown to the caller.
	 */
	public HomeModel(String url) throws Exception {
		
		HttpClient client = HttpClient.get();
		byte[] binaryData = client.getBinary(url);

		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
		parseSimpleList(rootDict, "homephotos", omittedKeys);
		
		// Runs after the list has been parsed into dataRows, which this step rewrites.
		convertImageUrls();
		
		NSDictionary modal = (NSDictionary) rootDict.objectForKey("modal");
		if(modal != null) {
			
			NSUtils.resetIndex();
			modalDataRow = new DataRow(15);
			NSUtils.parseDictFlatten(modal, modalDataRow, omittedModalKeys);
			
			forceIsDataReady = true;
		}
		
		goldenTicketId = NSUtils.parseString(rootDict, "golden_ticket");
		if(!Utils.isEmpty(goldenTicketId)) {
			forceIsDataReady = true;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		
		boolean result = false;
		
		if(o != null && o instanceof HomeModel) {
			
			HomeModel oHomeModel = (HomeModel) o;
			
			boolean dataRowsSame = super.equals(o);
			result = dataRowsSame && modalDataRowEqual(oHomeModel.getModalDataRow()) && goldenTicketIdEqual(oHomeModel.getGoldenTicketId());
		}
		
		return result;
	}
	
	private boolean modalDataRowEqual(DataRow oModalDataRow) {
		
		// Two absent modal rows are equal; one absent and one present are not.
		if(modalDataRow == null && oModalDataRow == null) {
			return true;
		} else if(modalDataRow != null && oModalDataRow != null) {
			return modalDataRow.equals(oModalDataRow);
		}
		
		return false;
	}
	
	private boolean goldenTicketIdEqual(String oGoldenTicketId) {
		
		// Null and empty ids count as the same: "" and null compare equal, while "abc" and null do
		// not.
		if(Utils.isEmpty(goldenTicketId) && Utils.isEmpty(oGoldenTicketId)) {
			return true;
		} else if(!Utils.isEmpty(goldenTicketId) && !Utils.isEmpty(oGoldenTicketId)) {
			return goldenTicketId.equals(oGoldenTicketId);
		}
		
		return false;
	}
	
	private void convertImageUrls() {
		
		boolean coverFlow = ConfigManager.get().getValue(R.string.K_HOME_VIEW_STYLE)
			.equalsIgnoreCase("coverflow");
		
		String img = Keys.get(R.string.K_IMG);
		
		// rewrite image urls to the size needed by the home style
		String val;
		int imgKeyIdx;
		
		for(DataRow row : dataRows) {
			
			val = row.getValue(img);
			if(!Utils.isEmpty(val)) {
				
				// Cover flow needs images fitted to CoverFlow.DEFAULT_SIZE, and every other style
				// gets the width-scaled background form. Rows with no image value are left
				// untouched.
				if(coverFlow) {
					val = UrlUtils.maxFitToSize(val, CoverFlow.DEFAULT_SIZE.x, CoverFlow.DEFAULT_SIZE.y);
				} else {
					val = UrlUtils.changeWidthScaledBackground(val);
				}
	
				// The new URL is written into the row's values array at the key's index, replacing
				// the old value in place.
				imgKeyIdx = row.getIndex(img);
				row.values[imgKeyIdx] = val;
			}
		}
	}
	
	DataRow getModalDataRow() {
		return modalDataRow;
	}
	
	String getGoldenTicketId() {
		return goldenTicketId;
	}
}
