/*
 * Keeps a serializable map from string keys to arbitrary values, next to integer CONTENT_ codes
 * and LOCK_TYPE_ strings, including a viewed state and an in-app purchase lock type. Values are
 * stored as Object, so readers must cast what getItem returns, and every stored value must itself
 * be serializable for the model to serialize.
 */
package net.lordarel.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LockedContentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LockedContentModel.class.getName();
	public static final int CONTENT_UNDEFINED = -1;
	public static final int CONTENT_NORMAL = 0;
	public static final int CONTENT_LOCKED = 1;
	public static final int CONTENT_UNLOCKED = 2;
	public static final int CONTENT_PARTIALLY_UNLOCKED = 3;
	public static final int CONTENT_VIEWED = 4;
	public static final String LOCK_TYPE_QR = "qr";
	public static final String LOCK_TYPE_SHARE = "share";
	public static final String LOCK_TYPE_E4M = "e4m";
	public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";
	public static final String LOCK_TYPE_IAP = "iap";
	
	private Map<String, Object> itemMap;
	
	public LockedContentModel() {
		itemMap = new HashMap<String, Object>();
	}
	
	public Object getItem(String pKey) {
		return itemMap.get(pKey);
	}
	
	public boolean containsKey(String pKey) {
		return itemMap.containsKey(pKey);
	}
	
	public void put(String pKey, Object pValue) {
		itemMap.put(pKey, pValue);
	}
	
	/**
	 * Returns the live map as a raw type, so writes through it bypass put but still land in this
	 * model.
	 */
	public Map getItems() {
		return itemMap;
	}
	
}
