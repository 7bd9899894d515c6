/*
 * Loads a list of videos from a binary property list at a URL, or wraps rows that were already
 * parsed, and hands them out in one of three orders. The URL constructor turns each entry under
 * "videos" into a DataRow, drops the keys in omittedKeys, and caps the full-size and thumbnail
 * image sizes. It also records whether the feed was sorted by sequence. getVideos returns rows in
 * feed order for SORT_RECENT. For other sort values it wraps each row in a DataObject, sorts
 * through a DataObjectSorter, and returns a new list from highest to lowest.
 */
package net.lordarel.app_43249.videos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

public class VideosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public static final String TAG = VideosModel.class.getName();

	// properties related to the resource definition
	public static final int HIDDEN = R.string.K_HIDDEN;
	public static final int SORT_POS = R.string.K_SORT_POS;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	
	public static final int	SORT_RECENT		= 1;
	public static final int	SORT_POPULAR	= 2;
	public static final int	SORT_FEATURED	= 3;
	
	public static final int GUID = R.string.K_GUID;	
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;
	public static final int FULL_SIZE = R.string.K_FULLSIZE;
	public static final int TITLE = R.string.K_TITLE;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int URL = R.string.K_URL;
	public static final int ID = R.string.K_ID;
	public static final int PLAYS = R.string.K_PLAYS;
	public static final int LIKES = R.string.K_LIKES;
	public static final int BUY_URL = R.string.K_BUY_URL;
	
	// unlocking features
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	
	public static final int BC_TOKEN = R.string.K_BC_TOKEN;
	public static final int BC_VIDEO_ID = R.string.K_BC_VIDEO_ID;

	/**
	 * Keys that parseSimpleList leaves out of every parsed row.
	 */
	private List<String> omittedKeys = Arrays.asList("band_id", "created", "archive", "category_id", "type");
	
	private boolean hasFeatured;

	public VideosModel(String url) throws Exception {
		HttpClient client = HttpClient.get();

		byte[] binaryData = client.getBinary(url);
		// The cast assumes the root of the plist is a dictionary; a parse or cast failure
		// propagates out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);

		parseSimpleList(rootDict, "videos", omittedKeys);
		
		// mark uis that are using sequence sorting
		hasFeatured = "sequence".equals(NSUtils.parseString(rootDict, "sort_column"));

		// standard operations on images
		ensureMaxImageSize(FULL_SIZE, UrlUtils.BANNER_SIZE_LIMIT);
		ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
	}


	/**
	 * A model of rows that were parsed elsewhere, such as the videos of one playlist.
	 */
	public VideosModel(List<DataRow> rows) {
		dataRows.addAll(rows);
	}

	/**
	 * SORT_RECENT returns the model's own list, not a copy, so changes to it change the model. Any
	 * other value builds a new sorted list: SORT_POPULAR orders by plays, and everything else,
	 * including unknown values, orders by sort position.
	 */
	public List<DataRow> getVideos(int sort)  {
		List<DataRow> list;
		if(sort == SORT_RECENT)
			list = dataRows;
		else {
			DataObjectSorter dos = new DataObjectSorter();
			for(DataRow dr : dataRows)
				dos.addDataObject(new DataObject(dr, sort));
			
			list = dos.getDataSorted();
		}
	
		return list;
	}

	public boolean hasFeatured() {
		return hasFeatured;
	}

	/**
	 * Collects DataObjects and returns their rows ordered from the largest key to the smallest.
	 */
	private class DataObjectSorter {
		private List<DataObject>	objects = new ArrayList<DataObject>();

		public void addDataObject(DataObject dataObject) {
			objects.add(dataObject);
		}

		public List<DataRow> getDataSorted() {
			List<DataRow> list = new ArrayList<DataRow>();

			// Sorting ascending and then reversing gives descending order. For example, plays of
			// 5, 20 and 0 come out as 20, 5, 0. The sort is stable, so the reversal leaves rows
			// with equal keys in the opposite of their feed order.
			Collections.sort(objects);

			for(DataObject obj : objects)
				list.add(obj.getData());

			Collections.reverse(list);

			return list;
		}
	}

	/**
	 * Pairs a row with the sort mode chosen in getVideos, so compareTo knows which field to
	 * compare.
	 */
	private class DataObject implements Comparable<DataObject> {

		private DataRow	row;
		private int		sortType;

		public DataObject(DataRow row, int sortType) {
			this.row = row;
			this.sortType = sortType;
		}

		public int getPlays() {
			// A negative play count is treated as zero, so such rows tie with unplayed ones.
			int p = row.getInt(PLAYS);
			if(p < 0)
				p = 0;

			return p;
		}


		public int getPosition() {
			int p = row.getInt(SORT_POS);
			if(p < 0)
				p = 0;

			return p;
		}


		public DataRow getData() {
			return row;
		}

		@Override
		public int compareTo(DataObject another) {
			// c stays 0 when the keys are equal.
			int c = 0;

			if(sortType == SORT_POPULAR) {
				// sort by plays
				int myPlays = getPlays();
				int theirPlays = another.getPlays();

				if(myPlays != theirPlays)
					c = myPlays - theirPlays;
			}
			else {
				// sort by position
				int myPos = getPosition();
				int theirPos = another.getPosition();

				if(myPos != theirPos)
					c = myPos - theirPos;
			}

			return c;
		}
	}
}
