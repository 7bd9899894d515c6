/*
 * Holds one tracked visit: a key, the class name, and start and end times in epoch milliseconds,
 * which SessionTracker fills in through newSession and stopSession. toJSON turns the visit into
 * the record that SessionTracker gathers into its uploaded JSON array.
 */
package net.lordarel.session;

import android.util.Log;

import com.actionbarsherlock.R;

import java.util.Date;

import net.lordarel.helpers.App;
import net.lordarel.helpers.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session {
	public static final String TAG = Session.class.getName();

	private String key;
	private long startTime;
	private long endTime;
	private String className;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Session) {
			Session other = (Session)o;
			// Equality needs the same key and both times; the class name plays no part. The key on
			// this side must be set, since it is dereferenced.
			if (this.key.equals(other.key) && this.startTime == other.startTime && this.endTime == other.endTime)
				result = true;
		}	
		return result;
	}
	@Override
	public int hashCode () {
		// Equal sessions share a key, so hashing the key alone keeps hashCode consistent with
		// equals; this too needs a set key.
		return this.key.hashCode();
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	
	public JSONObject toJSON () {
		JSONObject object;
		
		try {
			object = new JSONObject();
			object.put("SessionStop", DateUtil.getDateTimeFormatted(new Date(this.endTime), "yyyy-MM-dd HH:mm:ss"));
			object.put("SessionStart", DateUtil.getDateTimeFormatted(new Date(this.startTime), "yyyy-MM-dd HH:mm:ss"));
			// Removes every occurrence of the base_url string resource from the key, so a key made
			// of that base followed by "news/1" is sent as "news/1".
			object.put("SessionURL", this.key.replace(App.get().getString(R.string.base_url), ""));
		} catch (JSONException je) {
			Log.e(TAG, "", je);
			// On a JSON error the caller gets null instead of a partly filled object.
			object = null;
		}
		
		return object;
	}	
}
