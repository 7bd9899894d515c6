/*
 * Holds one record as parallel key and value string arrays plus optional named lists of child
 * rows, and reads values back by key. Every value lookup goes through getIndex, a linear scan of
 * keys, and the int-id overloads first turn the id into a key with Keys.get before taking the same
 * path. The typed getters swallow any failure and return a default (empty string or -1), so
 * callers cannot tell a missing key from a bad value. Rows can grow one pair at a time, be
 * compared field by field, and be sorted by the value under a chosen key.
 */
package net.lordarel.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lordarel.helpers.Keys;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;

public class DataRow implements Serializable, Comparable<DataRow> {
	private static final long serialVersionUID = 1L;
	public static final String TAG = DataRow.class.getName();
	
	/**
	 * keys[i] names values[i]; adding a pair replaces both arrays, so the pairing holds only while
	 * both grow together.
	 */
	public String[] keys, values;
	/**
	 * Child rows grouped by key; created lazily on the first addChild, so null means no children.
	 */
	private Map<String, List<DataRow>> children;
	/**
	 * Key whose value compareTo orders by; stays empty until setCompareKey gets a non-null key.
	 */
	private String compareKey = "";
	
	public DataRow(int sizeArray) {
		keys = new String[sizeArray];
		values = new String[sizeArray];
	}
	
	/**
	 * Copies both lists in iteration order; each array takes its own list's size, so unequal lists
	 * give arrays of unequal length.
	 */
	public DataRow(List<String> pKeys, List<String> pValues) {
		int i = 0;
		keys = new String[pKeys.size()];
		values = new String[pValues.size()];
		for (String key : pKeys)
			keys[i++] = key;
		
		i = 0;
		for (String value : pValues)
			values[i++] = value;
	}

	/**
	 * Appends to the list for pKey, so repeated calls with one key keep every child in insertion
	 * order.
	 */
	public void addChild(String pKey, DataRow pChild) {
		if (children == null)
			children = new HashMap<String, List<DataRow>>();
		List<DataRow> childSet = children.get(pKey);
		if (childSet == null) {
			childSet = new ArrayList<DataRow>();
			children.put(pKey, childSet);
		}
		childSet.add(pChild);
	}
	
	/**
	 * Returns only the first child stored under pKey, or null when there is none.
	 */
	public DataRow getChild(String pKey) {
		if (children != null) {
			List<DataRow> childSet = children.get(pKey);
			if (childSet != null)
				return childSet.get(0);
		}
		return null;
	}
	
	public DataRow getChild(int rId) {
		return getChild(Keys.get(rId));
	}
	
	public boolean hasChild(String key) {
		return children != null && children.get(key) != null;
	}
	
	public boolean hasChild(int rId) {
		return hasChild(Keys.get(rId));
	}
	
	public List<DataRow> getChildren(int rId) {
		if (children != null) {
			List<DataRow> childSet = children.get(Keys.get(rId));
			if (childSet != null)
				return childSet;
		}
		return Collections.emptyList();
	}
	
	/**
	 * Counts distinct child keys, not child rows: two children under one key give 1.
	 */
	public int getChildCount() {
		return children == null ? 0 : children.size();
	}
	
	/**
	 * A key that is not found gives index -1, and that array access throws; a null value throws on
	 * trim; both land in the catch and yield the empty string. A found value comes back trimmed,
	 * e.g. " abc " gives "abc".
	 */
	public String getValue(String pKey) {
		String val = "";
		try {
			int index = getIndex(pKey);
			val = values[index].trim();
		} catch (Exception e) {
			// missing key or null value: keep the default
		}
		return val;
	}
	
	public String getValue(int rId) {
		String val = "";
		try {
			val = values[getIndex(Keys.get(rId))].trim();
		} catch (Exception e) {
			// missing key or null value: keep the default
		}
		return val;
	}
	
	/**
	 * Parses the trimmed value, e.g. " 42 " gives 42; a missing key, null value or text like "4x"
	 * leaves -1, so a stored -1 and a failure look the same.
	 */
	public int getInt(String pKey) {
		int val = -1;
		try {
			int index = getIndex(pKey);
			val = Integer.valueOf(values[index].trim());
		} catch (Exception e) {
			// missing or unparsable value: keep the default
		}
		return val;
	}
	
	public int getInt(int rId) {
		int val = -1;
		try {
			val = Integer.valueOf(values[getIndex(Keys.get(rId))].trim());
		} catch (Exception e) {
			// missing or unparsable value: keep the default
		}
		return val;
	}
	
	/**
	 * Same rule as getInt with a long result, e.g. a value above Integer.MAX_VALUE parses here,
	 * where getInt would return -1.
	 */
	public long getLong(String pKey) {
		long val = -1;
		try {
			int index = getIndex(pKey);
			val = Long.valueOf(values[index].trim());
		} catch (Exception e) {
			// missing or unparsable value: keep the default
		}
		return val;
	}
	
	public long getLong(int rId) {
		long val = -1;
		try {
			val = Long.valueOf(values[getIndex(Keys.get(rId))].trim());
		} catch (Exception e) {
			// missing or unparsable value: keep the default
		}
		return val;
	}
	
	/**
	 * Scans every key without stopping, so when a key occurs twice the last position wins; null
	 * keys are skipped and -1 means not found.
	 */
	public int getIndex(String pKey) {
		int counter = 0, index = -1;
		for (String key : keys) {
			if (key != null)
				if (key.equals(pKey))
					index = counter;
			counter++;
		}
		return index;
	}
	
	/**
	 * Grows both arrays by one and puts the pair at the end without checking for an existing key;
	 * because getIndex keeps the last match, adding an existing key hides the earlier value from
	 * the getters.
	 */
	public void addValue(String pKey, String pValue) {
		int length = keys.length; 
		keys = Arrays.copyOf(keys, length + 1);
		keys[length] = pKey;
		length = values.length;
		values = Arrays.copyOf(values, length + 1);
		values[length] = pValue;
		Log.d(TAG, Strings.build("DataRow value added: key=", pKey, " value=", pValue));
	}
	
	public void updateValue(int rId, String pNewValue) {
		updateValue(Keys.get(rId), pNewValue);
	}
	
	/**
	 * Changes only an existing key: a missing key gives index -1, the array access throws, and the
	 * failure is logged instead of the pair being added.
	 */
	public void updateValue(String pKey, String pNewValue) {
		try {
			int index = getIndex(pKey);
			String oldValue = values[index];
			if (!Utils.isEqual(pNewValue, oldValue))
				values[index] = pNewValue;
		} catch (Exception e) {
			Log.e(TAG, "Could not update DataRow value", e);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Indexes values by each key position, so values must be at least as long as keys.
		for (int i = 0; i < keys.length; i++) {
			result.append(keys[i]).append(": ").append(values[i]).append("\n");
		}
		if (children != null) {
			for (Map.Entry<String, List<DataRow>> entry : children.entrySet()) {
				result.append("Child Key: ").append(entry.getKey()).append(" (").append(String.valueOf(entry.getValue().size())).append(")").append("\n");
			}
		}
		return result.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof DataRow) {
			DataRow otherRow = (DataRow) o;
			// When either pair of arrays is null on both sides, falls back to identity comparison.
			if ((keys == null && otherRow.keys == null) || (values == null && otherRow.values == null)) {
				return super.equals(o);
			}
			boolean result = true;
			if (keys.length == otherRow.keys.length && values.length == otherRow.values.length) {
				for (int i = 0; i < keys.length; i++) {
					String key1 = keys[i];
					String key2 = otherRow.keys[i];
					// A pair where either side is null is skipped, so null matches anything at
					// that position.
					if (key1 != null && key2 != null)
						if (!key1.equals(key2)) {
							result = false;
							Log.i(TAG, "key causing inequality: " + key1 + ", " + key2);
							break;
						}
				}
				if (result) {
					for (int i = 0; i < values.length; i++) {
						String val1 = values[i];
						String val2 = otherRow.values[i];
						if (val1 != null && val2 != null)
							if (!val1.equals(val2)) {
								result = false;
								Log.v(TAG, "val causing inequality: " + val1 + ", " + val2);
								break;
							}
					}
				}
				if (result) {
					// Children match when both rows have the same number of child keys and the
					// first row under each key is equal.
					if (getChildCount() == otherRow.getChildCount()) {
						if (getChildCount() > 0) {
							for (String key : children.keySet()) {
								if (!getChild(key).equals(otherRow.getChild(key))) {
									result = false;
									Log.v(TAG, "children of key " + key + " are NOT equal");
									break;
								}
							}
						}
					} else {
						result = false;
					}
				}
			} else {
				result = false;
				Log.v(TAG, "lengths not same");
			}
			return result;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes only the values, in order; keys and children do not contribute.
		return values == null ? super.hashCode() : Arrays.asList(values).hashCode();
	}
	
	public void setCompareKey(String pKey) {
		if (pKey != null)
			compareKey = pKey;
	}

	/**
	 * Orders by the trimmed values under compareKey using String.compareTo; a key absent from both
	 * rows gives two empty strings and 0.
	 */
	public int compareTo(DataRow pObject) {
		int result = 0;
		String v1 = getValue(compareKey);
		String v2 = pObject.getValue(compareKey);
		result = v1.compareTo(v2);
		return result;
	}
	
	public List<String> getArrayListValues() {
		List<String> result = new ArrayList<String>();
		for (String value : values)
			result.add(value);
		return result;
	}
	
	public List<String> getArrayListKeys() {
		List<String> result = new ArrayList<String>();
		for (String key : keys)
			result.add(key);
		return result;
	}
	
}
