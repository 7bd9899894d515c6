/*
 * Stores one activation row, keyed by uuid, that ties a beacon code and content id to delivery and
 * engagement dates and a time index. getContent resolves the content id through the shared
 * DatabaseHelper content DAO on first use and keeps the result in mContent, which is not a
 * database column and so is never persisted.
 */
package com.cyberen.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyberen.sdk.core.internal.db.DatabaseHelper;
import com.cyberen.sdk.core.internal.util.Log;

import java.util.Date;

@DatabaseTable(tableName = SonicActivation.TABLE_NAME)
public class SonicActivation {
	private final static String	TAG	= "SonicActivation";

	@DatabaseField
	private long				beaconCode;

	@DatabaseField
	private long				contentId;

	@DatabaseField
	private Date				deliveredAt;

	@DatabaseField
	private Date				engagedAt;

	public final static String	TABLE_NAME	= "activation";

	@DatabaseField
	private long				timeIndex;

	/**
	 * In-memory cache filled by getContent; a failed or empty lookup leaves it null, so the next
	 * call queries again.
	 */
	private SonicContent		mContent;

	@DatabaseField(id = true)
	private String					 uuid;

	public long getBeaconCode() {
		return beaconCode;
	}

	public SonicContent getContent() {
		if (mContent != null) {
			return mContent;
		}
		// Ids below 1 mean no linked content, so no query is made; for example a row with
		// contentId 0 returns null at once.
		if (getContentId() < 1) {
			return null;
		}
		try {
			mContent = (SonicContent) DatabaseHelper.get().getContentDao().queryForId((int) getContentId());
			return mContent;
		} catch (Exception e) {
			Log.e(TAG, "Failed to retrieve content", e);
			return null;
		}
	}

	public long getContentId() {
		return contentId;
	}

	public Date getDeliveredAt() {
		return deliveredAt;
	}

	public Date getEngagedAt() {
		return engagedAt;
	}

	public long getTimeIndex() {
		return timeIndex;
	}

	public String getUuid() {
		return uuid;
	}

	public void setBeaconCode(long beaconCode) {
		this.beaconCode = beaconCode;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public void setDeliveredAt(Date deliveredAt) {
		this.deliveredAt = deliveredAt;
	}

	public void setEngagedAt(Date engagedAt) {
		this.engagedAt = engagedAt;
	}

	public void setTimeIndex(long timeIndex) {
		this.timeIndex = timeIndex;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return "SonicActivation [beacon: " + beaconCode + " contentId: " + contentId + "]";
	}

}
