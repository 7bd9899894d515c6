/*
 * Stores one schedule entry, keyed by a string key, that places a content id on a beacon code,
 * channel and program with start and end offsets, a timeline start and a last-updated time.
 * getContent resolves the content id through the shared DatabaseHelper content DAO on every call,
 * with no cached copy, so repeated calls each hit the database.
 */
package com.cyberen.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyberen.sdk.core.internal.db.DatabaseHelper;
import com.cyberen.sdk.core.internal.util.Log;

@DatabaseTable(tableName = SonicContentSchedule.TABLE_NAME)
public class SonicContentSchedule {
	private static final String	TAG	= "SonicContentSchedule";
	@DatabaseField
	private long				beaconCode;

	@DatabaseField
	private int					channelId;

	@DatabaseField
	private int					contentId;

	public final static String	TABLE_NAME	= "content_schedule";

	@DatabaseField
	private long				endOffset;

	@DatabaseField(id = true)
	private String				key;

	@DatabaseField
	private long				lastUpdated;

	@DatabaseField
	private int					programId;

	@DatabaseField
	private long				startOffset;

	@DatabaseField
	private long				timelineStart;

	/**
	 * ORMLite needs this no-argument constructor to build rows when reading.
	 */
	public SonicContentSchedule() {
	}

	public long getBeaconCode() {
		return beaconCode;
	}

	public int getChannelId() {
		return channelId;
	}

	/**
	 * Returns null both when no content row has that id and when the query throws; only the latter
	 * is logged.
	 */
	public SonicContent getContent() {
		SonicContent content;
		try {
			content = (SonicContent) DatabaseHelper.get().getContentDao().queryForId(contentId);
			return content;
		} catch (Exception e) {
			Log.e(TAG, "Failed to query for content", e);
			content = null;
		}
		return content;
	}

	public int getContentId() {
		return contentId;
	}

	public long getEndOffset() {
		return endOffset;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Boxes the primitive column into a Long, so this getter never returns null.
	 */
	public Long getLastUpdated() {
		return lastUpdated;
	}

	public int getProgramId() {
		return programId;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public long getTimelineStart() {
		return timelineStart;
	}

	public void setBeaconCode(long beaconCode) {
		this.beaconCode = beaconCode;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setLastUpdated(Long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public void setTimelineStart(long timelineStart) {
		this.timelineStart = timelineStart;
	}
}
