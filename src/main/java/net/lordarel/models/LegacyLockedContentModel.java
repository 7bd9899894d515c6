/*
 * Keeps a serializable map from numeric item ids to Integer values, alongside integer CONTENT_
 * codes and LOCK_TYPE_ strings.
 */
package net.lordarel.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LegacyLockedContentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LegacyLockedContentModel.class.getName();
	public static final int CONTENT_UNDEFINED = -1;
	public static final int CONTENT_NORMAL = 0;
	public static final int CONTENT_LOCKED = 1;
	public static final int CONTENT_UNLOCKED = 2;
	public static final int CONTENT_PARTIALLY_UNLOCKED = 3;
	public static final String LOCK_TYPE_QR = "qr";
	public static final String LOCK_TYPE_SHARE = "share";
	public static final String LOCK_TYPE_E4M = "e4m";
	public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";
	
	private Map<Long, Integer> itemMap;
	
	public LegacyLockedContentModel() {
		itemMap = new HashMap<Long, Integer>();
	}
	
	/**
	 * Returns null for an id that was never put.
	 */
	public Integer getItem(Long pKey) {
		return itemMap.get(pKey);
	}
	
	public boolean containsKey(Long pKey) {
		return itemMap.containsKey(pKey);
	}
	
	public void put(Long pKey, Integer pValue) {
		itemMap.put(pKey, pValue);
	}
	
	/**
	 * The cast holds because the constructor always creates a HashMap; the live map is returned,
	 * so changes made through it show up in this model.
	 */
	public HashMap<Long, Integer> getItemMap() {
		return (HashMap<Long, Integer>) itemMap;
	}
	
}
