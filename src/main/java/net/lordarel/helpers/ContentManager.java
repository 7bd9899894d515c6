package net.lordarel.helpers;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.lordarel.config.ConfigManager;
import net.lordarel.models.LegacyLockedContentModel;
import net.lordarel.models.LockedContentModel;

/**
 * Keeps one serialized LockedContentModel per app id. It maps "section_id" and "Group_id" keys to
 * Integer states (2 unlocked, 3 group unlocked by share, 4 viewed) and product ids to Long
 * purchase times.
 */
public class ContentManager {
	
	public static final String TAG = ContentManager.class.getName();
	private FileSystemAccessor files = FileSystemAccessor.get();
	
	private String appId;
	private String lockedContentFile;
	private LockedContentModel lockModel;
	private String GROUP = "Group";
	
	/**
	 * Public default instance of ContentManager
	 * @return ContentManager
	 */
	public static ContentManager newInstance() {
		return new ContentManager();
	}

	/**
	 * ConfigManager must already be loaded; its app id names every file used here.
	 */
	private ContentManager() {
		ConfigManager confMan = ConfigManager.get();
		PreferenceManager prefMan = PreferenceManager.get();
		appId = confMan.getAppId();
		StringBuffer sb = new StringBuffer(appId).append("lf237459283");
		lockedContentFile = sb.toString();
		
		// When nothing is read, the manager starts from an empty model.
		Object obj = files.getReadFileToObject(lockedContentFile);
		if (obj != null) {
			lockModel = (LockedContentModel)obj;
		} else {
			lockModel = new LockedContentModel();
		}
		// The legacy merge runs until this preference is set, and it is set only after the merge
		// returns.
		if (!prefMan.getBoolean("contentManagerLegacyUpdated", false)) {
			updateFromLegacy();
			prefMan.setBoolean("contentManagerLegacyUpdated", true);
		}
	}
	
	/**
	 * Update from legacy files
	 */
	private void updateFromLegacy() {
		Context context = App.get();
		
		boolean updateLockModel = false;
		// Each legacy file keys its states by Long ids. They are copied under the new string keys,
		// and the model is saved only if something was copied.
		StringBuffer sb = new StringBuffer(appId).append("vlf237459283");
		
		//Videos
		Object obj = files.getReadFileToObject(sb.toString());
		if (obj != null) {
			LegacyLockedContentModel mod = (LegacyLockedContentModel)obj;
			HashMap<Long, Integer> items = mod.getItemMap();
			if (items.size() > 0) {
				for (Long key : items.keySet()) {
					lockModel.put(getItemKey("Videos", Long.toString(key)), items.get(key));
				}
				updateLockModel = true;
			}
		}
		// The legacy file is deleted even when it was empty or unreadable, so it is never read
		// again.
		context.deleteFile(sb.toString());
		
		//Music
		sb = new StringBuffer(appId).append("mlf237459283");
		obj = files.getReadFileToObject(sb.toString());
		if (obj != null) {
			LegacyLockedContentModel mod = (LegacyLockedContentModel)obj;
			HashMap<Long, Integer> items = mod.getItemMap();
			if (items.size() > 0) {
				for (Long key : items.keySet()) {
					lockModel.put(getItemKey("Music", Long.toString(key)), items.get(key));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());
		
		//Photos
		sb = new StringBuffer(appId).append("plf237459283");
		obj = files.getReadFileToObject(sb.toString());
		if (obj != null) {
			LegacyLockedContentModel mod = (LegacyLockedContentModel)obj;
			HashMap<Long, Integer> items = mod.getItemMap();
			if (items.size() > 0) {
				for (Long key : items.keySet()) {
					lockModel.put(getItemKey("Photos", Long.toString(key)), items.get(key));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());
		
		//Groups
		sb = new StringBuffer(appId).append("glf237459283");
		obj = files.getReadFileToObject(sb.toString());
		if (obj != null) {
			LegacyLockedContentModel mod = (LegacyLockedContentModel)obj;
			HashMap<Long, Integer> items = mod.getItemMap();
			if (items.size() > 0) {
				for (Long key : items.keySet()) {
					// Group entries go under the Group_ key, with no section.
					lockModel.put(getGroupKey(Long.toString(key)), items.get(key));
				}
				updateLockModel = true;
			}
		}
		context.deleteFile(sb.toString());
		if (updateLockModel) {
			files.putObjectToFile(lockedContentFile, lockModel);
		}
	}

	/**
	 * Returns the state of the specified item, utilizing its group if necessary.
	 * 
	 * @param itemId
	 * @param group
	 * @param section
	 * @param hiddenVal
	 * @return
	 */
	public int getItemState(String itemId, String group, String section, String hiddenVal) {		
		int state;
		// Precedence: hiddenVal missing or "0" gives 0. Otherwise an item entry wins, then the
		// group state (3 is reported as 1), then hiddenVal parsed as an int. Example: hiddenVal
		// "1", group "7" stored as 2, no item entry, gives 2.
		if (Utils.isEmpty(hiddenVal) || "0".equals(hiddenVal)) {
			state = 0;
		} else {
			// look for an item-specific state value
			if (!Utils.isEmpty(itemId) && !Utils.isEmpty(section)) {
				String itemKey = getItemKey(section, itemId);
				if (!Utils.isEmpty(itemKey) && lockModel.containsKey(itemKey)) {
					// return item-specific state and be done with it.
					return (Integer) lockModel.getItem(itemKey);
				}
			}
			// no item-specific state was found; look for group-specific state.
			if (!Utils.isEmpty(group) && !"0".equals(group)) {
				state = getGroupState(group);
				if (state == 3) {
					// 3 in state locks implies that any item in the group not having its own state
					// definition gets a 1 in state locks if its overall state is locked.
					state = 1;
				}
 			} else {
				// neither an item-specific nor group-specific value was found. return overall state.
				state = Integer.valueOf(hiddenVal);
			}
		}
		return state;
	}
	
	/**
	 * Returns the state for the specified group, or 1 if the group is not found
	 * in the content manager data. A state of one indicates a group that is or is
	 * candidate to be locked to some degree.
	 * 
	 * @param group			the group of which to check the state
	 * @return
	 */
	public int getGroupState(String group) {
		String groupKey = getGroupKey(group);
		
		// Returns 1 for an empty or "0" group or one with no entry. Group entries must hold
		// Integers.
		return !Utils.isEmpty(group) && !"0".equals(group) && lockModel.containsKey(groupKey) ?
			((Integer) lockModel.getItem(groupKey)).intValue() : 1;
	}
	
	/**
	 * Unlocks the specified content element.
	 * 
	 * @param itemId		the unique identifier of the content element
	 * @param group			the group to which the identified content element belongs, if any
	 * @param section		the section qualifier, e.g., photos, videos, etc
	 * @param lockType		the contextual info describing what triggered the unlock, e.g., e4m_share
	 * 						or some kind of timed unlock.
	 * 
	 * @return true			if the unlock was successful; otherwise false
	 */
	public boolean unlockItem(String itemId, String group, String section, String lockType) {
		try {
			String itemKey = getItemKey(section, itemId);
			// With a group: a stored 3 becomes 2, which unlocks the whole group. A stored 2
			// returns true without writing. Any other stored value stays and the model is
			// rewritten unchanged.
			if (!Utils.isEmpty(group) && !"0".equals(group)) {
				String groupKey = getGroupKey(group);
				// if no group key is yet defined, define one.
				if (lockModel.containsKey(groupKey)) {
					// we have a group key; interrogate its value.
					Integer groupLockStatus = (Integer) lockModel.getItem(groupKey);
					// if the lock status value specifies that only certain items are locked, unlock the item.
					if (groupLockStatus == 3) {
						lockModel.put(groupKey, 2);
					// everything's currently unlocked
					} else if (groupLockStatus == 2) {
						// we're done since we can't unlock anything.
						return true;
					}
				// for shares, create a group-locked flag and store the unlock via item key also.
				} else if ("e4m_share".equals(lockType)) {
					// A share with no group entry unlocks only this item: group 3 sends other
					// items back to the hidden value via getItemState.
					lockModel.put(groupKey, 3);
					lockModel.put(itemKey, 2);
				} else {
					lockModel.put(groupKey, 2);
				}
			} else {
				// flag requested content element as unlocked and write the changes to the configured file
				lockModel.put(itemKey, 2);
			}
			
			// Returns the write result. Any exception, such as a non-Integer under the group key,
			// is logged and gives false.
			return files.putObjectToFile(lockedContentFile, lockModel);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return false;
	}
	
	/**
	 * Unlocks the specified in-app product and saves the purchase timestamp.
	 * 
	 * @param productId		the fully-qualified native product identifier to unlock
	 * @param bpt			the time at which the IAP was purchased
	 * 
	 * @return true			if the unlock operation was successful; otherwise false.
	 */
	public boolean unlockInApp(String productId, Long bpt) {
		// map the product id back to the transaction time
		lockModel.put(productId, bpt);
		
		// write the unlock to disk and return the result of the operation
		return files.putObjectToFile(lockedContentFile, lockModel);
	}
	
	/**
	 * Returns if the specified in-app product is unlocked in the current locked
	 * content manager object. Returns false if the product is not yet in the model.
	 * 
	 * @param productId		the fully-qualified native product identifier to unlock
	 * @param daysParam		the enabled period defined by the current iap content element
	 * 
	 * @return boolean		whether or not the specified product is unlocked
	 */
	public boolean isIapUnlocked(String productId, String daysParam) {
		boolean isUnlocked = false;
		
		try {
			// if there's a row in the model matching the key, assume it's unlocked.
			if (lockModel.containsKey(productId)) {
				// if a day period is specified...
			  	if (!Utils.isEmpty(daysParam) && !"0".equals(daysParam)) {
				   	// ...the transaction needs to be validated by time.
				   	Long bpt = (Long)(lockModel.getItem(productId));
				   	// A non-numeric daysParam or a non-Long stored value throws, is caught, and
				   	// gives false.
				   	int days = Integer.parseInt(daysParam);
				   	// The 24L makes this long arithmetic. 30 days is 2,592,000,000 ms, which
				   	// exceeds the int range.
				   	long expirationEpoch = bpt + (days * 24L * 60 * 60 * 1000);
				   	// unlocked until the period has expired
				   	isUnlocked = !DateUtil.hasExpired(expirationEpoch);
			   	// else assume it's not time-locked
				} else {
					// When no day period is set, or it is "0", a stored product stays unlocked for
					// good.
					isUnlocked = true;
			   	}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		return isUnlocked;
	}
	
	/**
	 * Marks the specified id as viewed.
	 */
	public boolean markViewed(String id) {
		// Ids share the key space with product and item keys, so an equal string overwrites that
		// entry with 4.
		lockModel.put(id, 4);
		return files.putObjectToFile(lockedContentFile, lockModel);
		
	}
	
	/**
	 * Returns a boolean indicating if the specified id exists in the model and has a value of 4.
	 * 
	 * @param id			the id value to compare to the current model
	 * 
	 * @return boolean		true if the id exists and its value is 4.
	 */
	public boolean hasBeenViewed(String id) {
		// This matches only an Integer 4; a Long 4 stored under the same id does not count.
		return lockModel.containsKey(id) && lockModel.getItem(id).equals(4);
	}
	
	private String getGroupKey(String group) {
		return Strings.build(new String[]{GROUP, "_", group});
	}
	
	private String getItemKey(String section, String itemId) {
		return Strings.build(new String[]{section, "_", itemId});
	}
}
