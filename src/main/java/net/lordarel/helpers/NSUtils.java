/*
 * Converts plist dictionaries into DataRows in two shapes. parseDictComplete builds a tree of rows
 * with nested dictionaries as children. parseDictFlatten pours every plain value, at any depth,
 * into one existing row. parseDictFlatten keeps its position in a static field shared by all
 * calls, so resetIndex() must come before each new row, and flattening calls must not run at the
 * same time.
 */
package net.lordarel.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.lordarel.models.DataRow;
import net.lordarel.plist.NSArray;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.NSObject;

/**
 * Turns parsed property lists into {@link DataRow}s.
 */
public final class NSUtils {

	/**
	 * Position in the row at which parseDictFlatten writes its next value.
	 */
	private static int index = 0;

	private NSUtils() {}

	/**
	 * Makes the next parseDictFlatten write from the first position of its row.
	 */
	public static void resetIndex() {
		index = 0;
	}

	/**
	 * One row holding the dictionary's plain values in plist order. A nested dictionary becomes a
	 * child row under its key, and each dictionary of a nested array a child row under the array's
	 * key, parsed the same way but whole. Keys in omittedKeys are skipped in this row only; arrays
	 * of plain values are skipped (see parseStringList).
	 */
	public static DataRow parseDictComplete(NSDictionary dict, List<String> omittedKeys) {
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		List<String> childKeys = new ArrayList<String>();
		// Children are gathered in two parallel lists and attached after the row is built, since
		// the DataRow is made from the finished keys and values.
		List<DataRow> childRows = new ArrayList<DataRow>();
		for (Map.Entry<String, NSObject> entry : dict.getHashMap().entrySet()) {
			String key = entry.getKey();
			NSObject obj = entry.getValue();
			if (omittedKeys.contains(key))
				continue;
			if (obj instanceof NSDictionary) {
				childKeys.add(key);
				childRows.add(parseDictComplete((NSDictionary) obj, Collections.<String>emptyList()));
			} else if (obj instanceof NSArray) {
				for (NSObject item : ((NSArray) obj).getArray()) {
					if (item instanceof NSDictionary) {
						// An array of dictionaries yields several children under the same key:
						// "items" holding two dictionaries gives two child rows, both named
						// "items". Plain items of the array are dropped.
						childKeys.add(key);
						childRows.add(parseDictComplete((NSDictionary) item, Collections.<String>emptyList()));
					}
				}
			} else {
				keys.add(key);
				values.add(obj.toString());
			}
		}
		DataRow row = new DataRow(keys, values);
		for (int i = 0; i < childKeys.size(); i++)
			row.addChild(childKeys.get(i), childRows.get(i));
		return row;
	}

	/**
	 * Writes every plain value of the dictionary, and of the dictionaries nested in it at any
	 * depth, into the row under its own key, from the position set by resetIndex on. Keys in
	 * omittedKeys are skipped at every level. Values beyond the row's size are appended.
	 */
	public static void parseDictFlatten(NSDictionary dict, DataRow row, List<String> omittedKeys) {
		for (Map.Entry<String, NSObject> entry : dict.getHashMap().entrySet()) {
			String key = entry.getKey();
			NSObject obj = entry.getValue();
			if (omittedKeys.contains(key))
				continue;
			if (obj instanceof NSDictionary) {
				// Recursion writes into the same row, so a nested key equal to an outer one gives
				// two entries under that key.
				parseDictFlatten((NSDictionary) obj, row, omittedKeys);
			} else if (obj instanceof NSArray) {
				for (NSObject item : ((NSArray) obj).getArray()) {
					if (item instanceof NSDictionary)
						parseDictFlatten((NSDictionary) item, row, omittedKeys);
				}
			} else if (index < row.keys.length) {
				// Within the row's current size, existing slots are overwritten; past it, values
				// are appended. Example: after resetIndex, a two-slot row and three plain values
				// fill slots 0 and 1, append the third, and leave index at 3.
				row.keys[index] = key;
				row.values[index] = obj.toString();
				index++;
			} else {
				row.addValue(key, obj.toString());
				index++;
			}
		}
	}

	/**
	 * One row (see parseDictComplete) for each dictionary in the array under the key. Empty when
	 * the key holds no array.
	 */
	public static List<DataRow> parseList(NSDictionary dict, String key, List<String> omittedKeys) {
		List<DataRow> rows = new ArrayList<DataRow>();
		NSObject obj = dict.objectForKey(key);
		if (obj instanceof NSArray) {
			for (NSObject item : ((NSArray) obj).getArray()) {
				if (item instanceof NSDictionary)
					rows.add(parseDictComplete((NSDictionary) item, omittedKeys));
			}
		}
		return rows;
	}

	/**
	 * The plain value under the key, or "" when there is none.
	 */
	public static String parseString(NSDictionary dict, String key) {
		NSObject obj = dict.objectForKey(key);
		// Containers count as no value, so a key holding a dictionary or an array also gives "".
		if (obj == null || obj instanceof NSDictionary || obj instanceof NSArray)
			return "";
		return obj.toString();
	}

	/**
	 * The plain values of the array under the key, in a list the caller may change. Empty when
	 * the key holds no array.
	 */
	public static List<String> parseStringList(NSDictionary dict, String key) {
		List<String> result = new ArrayList<String>();
		NSObject obj = dict.objectForKey(key);
		if (obj instanceof NSArray) {
			for (NSObject item : ((NSArray) obj).getArray()) {
				// Nested dictionaries and arrays inside the list are skipped, not flattened.
				if (!(item instanceof NSDictionary || item instanceof NSArray))
					result.add(item.toString());
			}
		}
		return result;
	}

	public static boolean hasChildDict(NSDictionary dict, String key) {
		// False both for a missing key and for a key holding any other type.
		return dict.objectForKey(key) instanceof NSDictionary;
	}
}
