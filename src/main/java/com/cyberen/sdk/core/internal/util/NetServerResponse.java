/*
 * Carries the outcome of a server call: a status code, an optional message and extra object, and a
 * body that is either held in memory as bytes or stored in an app-private file named by filename.
 * The byte constructors leave useFile false; the file constructor sets it and leaves data null.
 * The body readers follow that split: getData, getDataAsString and getDataAsJSON read the bytes,
 * while getFileInputStream and deleteFile go through the Context's file storage.
 */
package com.cyberen.sdk.core.internal.util;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

public class NetServerResponse{

	private static final String	TAG	= "DBNetServerResponse";
	private byte[]				data;
	private Object				extra;
	private String				extraMessage;
	private String				filename;
	private int					statusCode;
	/**
	 * Set only by the file constructor; getFileInputStream returns null while it is false.
	 */
	private boolean				useFile;

	public NetServerResponse(int statusCode, byte[] data, String extraMessage) {
		this(statusCode, data, extraMessage, null);
	}

	public NetServerResponse(int statusCode, byte[] data, String extraMessage, Object extra) {
		this.data = data;
		this.statusCode = statusCode;
		this.extraMessage = extraMessage;
		this.extra = extra;
	}

	public NetServerResponse(int statusCode, String filename, String extraMessage, Object extra) {
		this.useFile = true;
		this.filename = filename;
		this.statusCode = statusCode;
		this.extraMessage = extraMessage;
		this.extra = extra;
	}

	public void deleteFile(Context context) {
		try {
			context.deleteFile(getFilename());
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete file: " + e.getMessage(), e);
		}
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Returns null whenever parsing fails, and the failure is logged at verbose level only, so
	 * callers must check for null.
	 */
	public JSONObject getDataAsJSON() {
		JSONObject json = null;
		try {
			json = new JSONObject(getDataAsString());
		} catch (Exception e) {
			Log.v(TAG, "Failed to parse JSON", e);
		}
		return json;
	}

	public String getDataAsString() {
		// Decodes with the platform default charset.
		return data == null ? null : new String(data);
	}

	public Object getExtra() {
		return extra;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public InputStream getFileInputStream(Context context) {
		InputStream inputStream = null;
		if (useFile && getFilename() != null) {
			try {
				// A failure to open the file is logged and rethrown unchecked rather than turned
				// into a null result.
				inputStream = context.openFileInput(getFilename());
			} catch (Exception e) {
				Log.e(TAG, "Failed to get file input stream: " + e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
		return inputStream;
	}

	public String getFilename() {
		return filename;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
