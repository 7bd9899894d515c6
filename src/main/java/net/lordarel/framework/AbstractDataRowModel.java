/*
 * Holds a feed as a list of rows, filled by subclasses through parseSimpleList and adjusted by
 * ensureMaxImageSize, and offers grouped and first-row views of it. forceIsDataReady lets
 * DataAccess accept a model with no rows. Equality and hash code depend only on the rows and the
 * exact class.
 */
package net.lordarel.framework;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;

/**
 *         Base of the feed models: the rows parsed from a property list. Models are written to
 *         files by DataThreadNetwork, so they and their fields must stay serializable.
 */
public abstract class AbstractDataRowModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty and is never reassigned here, so it is never null.
	 */
	protected List<DataRow> dataRows = new ArrayList<DataRow>();
	/**
	 * Set by models whose data lives outside dataRows, so that a model with no rows still counts
	 * as data rather than "Zero Records".
	 */
	protected boolean forceIsDataReady;

	public List<DataRow> getData() {
		// Returns the list itself, so a caller's changes change the model.
		return dataRows;
	}

	/**
	 * The first row, or null when there is none.
	 */
	public DataRow getFirst() {
		return dataRows.isEmpty() ? null : dataRows.get(0);
	}

	/**
	 * The rows grouped by their value under the key, groups and rows in feed order.
	 */
	public LinkedHashMap<String, List<DataRow>> buildGroupedData(int rId) {
		// Insertion order keeps groups in order of first appearance: values A, B, A give A with
		// rows one and three, then B with row two.
		LinkedHashMap<String, List<DataRow>> groups = new LinkedHashMap<String, List<DataRow>>();
		for (DataRow row : dataRows) {
			String group = row.getValue(rId);
			List<DataRow> rows = groups.get(group);
			if (rows == null) {
				rows = new ArrayList<DataRow>();
				groups.put(group, rows);
			}
			rows.add(row);
		}
		return groups;
	}

	public boolean isDataReadyForced() {
		return forceIsDataReady;
	}

	/**
	 * Adds one row for each dictionary in the array under key, leaving out omittedKeys.
	 */
	protected void parseSimpleList(NSDictionary rootDict, String key, List<String> omittedKeys) {
		dataRows.addAll(NSUtils.parseList(rootDict, key, omittedKeys));
	}

	/**
	 * Caps the image URL under the key of every row to the given size; empty values stay as they
	 * are.
	 */
	protected void ensureMaxImageSize(int rId, Point limit) {
		for (DataRow row : dataRows) {
			String url = row.getValue(rId);
			if (!Utils.isEmpty(url)) {
				row.updateValue(rId, UrlUtils.capSize(url, limit.x, limit.y));
			}
		}
	}

	/**
	 * Models are equal when their rows are, which is how a fresh config or feed is told from the
	 * saved one.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		// Exact class match: two different model types with equal rows are not equal.
		if (o == null || o.getClass() != getClass())
			return false;
		// forceIsDataReady is not compared.
		return dataRows.equals(((AbstractDataRowModel) o).dataRows);
	}

	@Override
	public int hashCode() {
		// Matches equals, which compares only the rows.
		return dataRows.hashCode();
	}
}
