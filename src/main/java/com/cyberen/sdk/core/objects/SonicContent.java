/*
 * Stores one content item keyed by id, with scheduling times, an activation flag, the uuid of its
 * activation row and a set of named string fields. The fields are persisted as a JSON string in
 * fieldsString and parsed on demand into fieldMap, which getField reads; setFields fills both from
 * a JSONObject. getActivation and activate reach the database through the shared DatabaseHelper,
 * the first reading the activation table by uuid and the second writing this row back.
 */
package com.cyberen.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyberen.sdk.core.internal.db.DatabaseHelper;
import com.cyberen.sdk.core.internal.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@DatabaseTable(tableName = SonicContent.TABLE_NAME)
public class SonicContent {
	
	private final static String	TAG	= "SonicContent";

	/**
	 * ORMLite builds rows through this no-argument constructor when reading the table.
	 */
	public SonicContent() {
	}
	
	@DatabaseField
	private String alias;

	@DatabaseField
	private long delayTime;

	@DatabaseField
	private long expiresOn;
	
	@DatabaseField(id = true)
	private long id;

	@DatabaseField
	private boolean isActivated;

	@DatabaseField
	private long lastRecieved;

	@DatabaseField
	private long lastUpdated;

	@DatabaseField
	private long programId;

	@DatabaseField
	private long showTime;

	@DatabaseField
	private long scheduledTime;
	
	@DatabaseField
	private String activationUuid;

	/**
	 * Queries on each call without caching; any DAO failure is logged and yields null.
	 */
	public SonicActivation getActivation() {
		SonicActivation activation;
		try {
			activation = (SonicActivation)DatabaseHelper.get().getActivationDao().queryForId(getActivationUuid());
		} catch (Exception e) {
			Log.e(TAG, "Failed to query for activation", e);
			activation = null;
		}
		return activation;
	}

	public String getActivationUuid() {
		return activationUuid;
	}
	
	@DatabaseField
	private String typeAlias;

	@DatabaseField
	private String fieldsString;
	
	@DatabaseField
	private boolean autoEngage;
	
	/**
	 * Not a database column: rebuilt from fieldsString the first time getField runs on a loaded
	 * object, and replaced wholesale by setFields.
	 */
	private Map<String, String> fieldMap;

	public String getAlias() {
		return alias;
	}

	public long getDelayTime() {
		return delayTime;
	}

	public long getExpiresOn() {
		return expiresOn;
	}

	/**
	 * For fieldsString {"TITLE":"Hi"}, the first call parses it through setFields, after which
	 * getField("TITLE") returns "Hi" and getField("URL") returns null.
	 */
	public String getField(String fieldName) {
		String result = null;
		
		try {
			// Parsing happens only while no map is cached; if the JSON is invalid the constructor
			// throws before setFields runs, fieldMap stays null, the call returns null and the
			// next call tries again.
			if(null == fieldMap && fieldsString != null) {
				setFields(new JSONObject(fieldsString));
			}
			if(null != fieldMap) result = fieldMap.get(fieldName);
		} catch (Exception e) {
			Log.e(TAG, "Failed to get fields data", e);
		}
		
		return result;
	}
	
	public String getFieldString() {
		return fieldsString;
	}

	public long getId() {
		return id;
	}

	public long getLastReceived() {
		return lastRecieved;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public long getProgramId() {
		return programId;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public long getShowTime() {
		return showTime;
	}

	public String getTypeAlias() {
		return typeAlias;
	}

	public boolean isActivated() {
		return isActivated;
	}
	
	public boolean isAutoEngage() {
		return autoEngage;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	public void setActivationUuid(String activationUuid) {
		this.activationUuid = activationUuid;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public void setAutoEngage(boolean autoEngage) {
		this.autoEngage = autoEngage;
	}
	
	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}

	public void setExpiresOn(long expiresOn) {
		this.expiresOn = expiresOn;
	}

	public void setFields(JSONObject fields) {
		try {
			fieldMap = new HashMap<String, String>();
			Iterator<String> keys = fields.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String val = fields.getString(key);
				this.fieldMap.put(key, val);
			}
			// After a parse triggered by getField, fieldsString holds this re-serialized form
			// rather than the original text.
			this.setFieldsString(fields.toString());
		} catch (Exception e) {
			Log.e(TAG, "Failed to parse fields", e);
			// Any failure clears both the map and the string, so earlier fields are dropped rather
			// than partly kept.
			fieldMap = null;
			this.setFieldsString(null);
		}

	}
	
	public void setFieldsString(String fields) {
		this.fieldsString = fields;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLastReceived(long lastRecieved) {
		this.lastRecieved = lastRecieved;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public void setTypeAlias(String typeAlias) {
		this.typeAlias = typeAlias;
	}

	/**
	 * The flag is set in memory before the write, so if createOrUpdate fails the object still
	 * reports activated while the stored row may not. createOrUpdate inserts the row when the id
	 * is new and updates it otherwise, saving every column, including fields changed since
	 * loading.
	 */
	public void activate() {
		isActivated = true;
		try {
			DatabaseHelper.get().getContentDao().createOrUpdate(this);
		} catch (Exception e) {
			Log.e(TAG, "Failed to activate content.");
		}
	}

	public final static String	FIELD_BG_COLOR				= "BG_COLOR";
	public final static String	FIELD_BG_IMAGE				= "BG_IMAGE";
	public final static String	FIELD_TITLE					= "TITLE";
	public final static String	FIELD_SUBTITLE				= "SUBTITLE";
	public final static String	FIELD_NOTIFICATION_TEXT		= "NOTIFICATION_TEXT";
	public final static String	FIELD_TITLE_TEXT_COLOR		= "TITLE_TEXT_COLOR";
	public final static String	FIELD_TITLE_BG_COLOR		= "TITLE_BG_COLOR";
	public final static String	FIELD_SUBTITLE_TEXT_COLOR	= "SUBTITLE_TEXT_COLOR";
	public final static String	FIELD_SUBTITLE_BG_COLOR		= "SUBTITLE_BG_COLOR";
	public final static String	FIELD_URL					= "URL";
	public final static String	FIELD_AUTO_ENGAGE			= "AUTO_ENGAGE";
	
	public final static String TYPE_VIDEO_CONTENT			= "VIDEO_CONTENT";
	public final static String TYPE_URL_CONTENT				= "URL_CONTENT";

	public final static String	TABLE_NAME					= "content";

	@Override
	public String toString() {
		return "SonicContent [ id: " + id + "]";
	}

}
