/*
 * Downloads and parses the photocards feed inside its constructor. The bytes fetched from the URL
 * are parsed as a property list. The inherited parseSimpleList turns the "photocards" entry into
 * data rows, and the cards of the first row become the card list. Each card then gets an extra
 * "thumbnail" URL derived from its full-size image URL. getCards hands that list to callers.
 */
package net.lordarel.app_43249.photos;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class PhotocardsModel extends AbstractDataRowModel {
	
    public static final String PHOTOCARDS = "photocards";
    
    public static final int CARDS			= R.string.K_CARDS;
    public static final int CATEGORY_ID		= R.string.K_CATEGORY_ID;
    public static final int CELL_SIZE		= R.string.K_CELL_SIZE;
    public static final int GRID_CONFIGURATION = R.string.K_GRID_CONFIGURATION;
    public static final int GRID_FONT		= R.string.K_GRID_FONT;
    public static final int GRID_FONT_SIZE	= R.string.K_GRID_FONT_SIZE;
    public static final int GRID_HEADER_LAYOUT	= R.string.K_GRID_HEADER_LAYOUT;
    public static final int GRID_INSET		= R.string.K_GRID_INSET;
    public static final int GRID_SPACING	= R.string.K_GRID_SPACING;
    public static final int GRID_TEXT_ALIGNMENT	= R.string.K_GRID_TEXT_ALIGNMENT;
    public static final int HEIGHT		= R.string.K_HEIGHT;
    public static final int ID			= R.string.K_ID;
    public static final int IMAGE		= R.string.K_IMAGE;
    public static final int ONE_X		= R.string.K_ONE_X;
    public static final int SET_ID		= R.string.K_SET_ID;
    public static final int SHOW_ID		= R.string.K_SHOW_ID;
    public static final int THUMB		= R.string.K_THUMBNAIL;
    public static final int TITLE		= R.string.K_TITLE;
    public static final int TWO_X		= R.string.K_TWO_X;
    public static final int URLS		= R.string.K_URLS;
    public static final int WIDTH		= R.string.K_WIDTH;
    
	// SVUID
	private static final long serialVersionUID = 1;

	// TAG
	public static final String TAG = PhotocardsModel.class.getName();
	
	/**
	 * Passed empty, so no keys are named to be left out.
	 */
	private List<String> ommitedKeys = new ArrayList<String>();
	private List<DataRow> cards = new ArrayList<DataRow>();

	public PhotocardsModel(String url) throws Exception {

		// Get
		HttpClient http = HttpClient.get();
		// The network fetch runs on the calling thread. Any failure leaves the constructor as its
		// declared Exception.
		byte[] binary = http.getBinary(url);
		NSDictionary root = (NSDictionary) PropertyListParser.parse(binary);

		// Photocards
		parseSimpleList(root, PHOTOCARDS, ommitedKeys);
		// At least one row must be parsed, otherwise get(0) throws.
		cards.addAll(dataRows.get(0).getChildren(CARDS));

		// Derive a thumbnail URL at a third of the full size
		for (DataRow card : cards) {
			String url1x = card.getChild(IMAGE).getChild(URLS).getValue(ONE_X);
			String url033x = UrlUtils.scalePercent(url1x, 0.33f);
			// Stored under the literal key "thumbnail" on the same URLS node that holds the ONE_X
			// URL.
			card.getChild(IMAGE).getChild(URLS).addValue("thumbnail", url033x);
		}
	}

	public List<DataRow> getCards() {
		// Returns the model's own list, not a copy.
		return cards;
	}
	
}
