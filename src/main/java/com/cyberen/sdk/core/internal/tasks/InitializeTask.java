/*
 * Fetches the SDK configuration and mirrors it locally. Feature flags go to the SDK singleton,
 * active contents are upserted and inactive ones deleted, and schedules and locations are wiped
 * and rebuilt, with active locations handed on as geofences. run loads the preferences that
 * handleSuccessfulResponse later reads, so it must come before any response is handled; the
 * constructor calls it at once. The last-update time this class stores goes into the path of the
 * next request.
 */
package com.cyberen.sdk.core.internal.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.cyberen.sdk.core.internal.Constants;
import com.cyberen.sdk.core.internal.SonicInternal;
import com.cyberen.sdk.core.internal.db.DatabaseHelper;
import com.cyberen.sdk.core.internal.http.HttpRequest;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.core.objects.SonicContentSchedule;
import com.cyberen.sdk.core.objects.SonicLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitializeTask extends HTTPTask implements Constants {
	
	private static final String TAG = "InitializeTask";
	private static final String PATH = "/config";
	
	private static final String FIELD_SDK = "sdk";
	private static final String FIELD_USE_LOCATION = "useLocation";
	private static final String FIELD_USE_SDK = "useBackground";
	private static final String FIELD_DATA = "data";
	
	private SharedPreferences mPrefs;
	
	public InitializeTask(Context context, HTTPTaskListener listener) {
		// Request code 6 identifies configuration calls.
		super(context, 6, listener);
		
		run(context);
	}

	@Override
	public TaskResult handleFailedResponse(HttpRequest.HttpResponse response)
			throws Exception {
		 
		Log.e(TAG, "Initialize device failed (" + response.getResponseCode() + "): " +
				response.getResponseText());
		
		// A 401 makes the SDK register again before the failure result is returned.
		if(response.getResponseCode() == 401) {
			// invalid key, need reregister
			SonicInternal.getInternal().reRegister();
		}
		
		return createTaskResultFailed(response.getResponseText(), null);
	}

	@Override
	public TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response)
			throws Exception {
		
		String result = response.getResponseText();
		
		Log.v(TAG, "Initialize succeeded: " +  PATH + " \n" + result);
		
		JSONObject initObj = new JSONObject(result);
		
		try {
			SQLiteDatabase db = DatabaseHelper.get().getWritableDatabase();
						
			JSONObject obj;
			
			obj = initObj.getJSONObject(FIELD_SDK);
			
			// Optional flags default to disabled true, developerMode false and secondBand true
			// when absent, while useLocation and useBackground are required and throw if missing.
			boolean disabled = true;
			boolean useLocation = obj.getBoolean(FIELD_USE_LOCATION);
			boolean useBackground = obj.getBoolean(FIELD_USE_SDK);
			boolean developerMode = false;
			boolean secondBand = true;
			
			if(obj.has("disabled")) {
				disabled = obj.getBoolean("disabled");
			}
			
			if(obj.has("developerMode")) {
				developerMode = obj.getBoolean("developerMode");
			}
			
			if(obj.has("secondBand")) {
				secondBand = obj.getBoolean("secondBand");
			}
			
			Log.v(TAG, "Disabled: " + disabled);
			Log.v(TAG, "Use background: " + useBackground);
			Log.v(TAG, "Use location: " + useLocation);
			Log.v(TAG, "Developer Mode: " + developerMode);
			Log.v(TAG, "Second Band: " + secondBand);
			
			// Read before the setters below run, so it holds the previously stored value for the
			// re-run check at the end.
			boolean wasUsingLocation = mPrefs.getBoolean("sonic.use_location", 
					false);
			
			SonicInternal.getInternal().setDisabled(disabled);
			SonicInternal.getInternal().setUseLocation(useLocation);
			SonicInternal.getInternal().setUseBackground(useBackground);			
			SonicInternal.getInternal().setDeveloperMode(developerMode);
			SonicInternal.getInternal().setSecondBand(secondBand);
			
			JSONArray arr = initObj.getJSONArray("contents");
			
			for(int i=0; i<arr.length(); i++) {
				obj = arr.getJSONObject(i);
				
				int contentId = obj.getInt("id");
				
				// if not active we remove it
				if(!obj.has("state") || 
						!"ACTIVE".equalsIgnoreCase(obj.getString("state"))) {
					
					// A missing state counts as inactive; the id comes from getInt, so the SQL
					// holds only a number.
					String sql = "delete from content where id = " + contentId;
					db.execSQL(sql);
				}
				else {
					
					// we need to grab current content if present to preserve
					// activated or not flag
					SonicContent content = DatabaseHelper.get().getContentDao()
							.queryForId(contentId);
					
					if(content == null) {
						content = new SonicContent();
						content.setId(contentId);
					}
					
					// The alias fills both alias and type alias, and the show time resets to now
					// on each configuration load.
					content.setAlias(obj.getString("alias"));
					content.setTypeAlias(obj.getString("alias"));
					content.setShowTime(System.currentTimeMillis());
					content.setFields(obj.getJSONObject("contentFields"));
					
					DatabaseHelper.get().getContentDao().createOrUpdate(content);
				}
			}
			
			// regardless we need to remove all the current schedules and recreate
			String sql = "delete from content_schedule";
			db.execSQL(sql);
			
			arr = initObj.getJSONArray("schedules");
			for(int i=0; i<arr.length(); i++) {
				obj = arr.getJSONObject(i);
				
				String key = obj.getString("key");
				
				SonicContentSchedule schedule = DatabaseHelper.get()
							.getContentScheduleDao().queryForId(key);
				
				if(schedule == null) {
					schedule = new SonicContentSchedule();
					schedule.setKey(key);
				}
				
				// Every schedule field is required; a missing key aborts the load after the
				// earlier deletes have already run.
				schedule.setBeaconCode(obj.getInt("beaconCode"));
				schedule.setProgramId(obj.getInt("programId"));
				schedule.setChannelId(obj.getInt("channelId"));
				schedule.setContentId(obj.getInt("contentId"));
				schedule.setStartOffset(obj.getLong("startOffset"));
				schedule.setEndOffset(obj.getLong("endOffset"));
				schedule.setTimelineStart(obj.getLong("programTimelineStart"));
				
				DatabaseHelper.get().getContentScheduleDao().createOrUpdate(
						schedule);
			}
			
			// regardless recreate locations
			sql = "delete from location";
			db.execSQL(sql);

			arr = initObj.getJSONArray("locations");
			ArrayList<SonicLocation> locations = new ArrayList<SonicLocation>();
			// Tracks the largest squared distance from the current location over the stored
			// locations, starting at 0, so an empty or all-inactive list reports 0.
			Float maxDistance = 0f;
			
			for(int i=0; i<arr.length(); i++) {						
				obj = arr.getJSONObject(i);
						
				int id = obj.getInt("id");
				
				// only insert active geofences
				if(!obj.has("state") || 
						!"ACTIVE".equalsIgnoreCase(obj.getString("state"))) {
							
					continue;
				}
				
				SonicLocation location = new SonicLocation();
				location.setId(id);
				
				// Null start and end times are stored as -1.
				if(obj.isNull("startTime")) {
					location.setStartTime(-1);
				} else {
					location.setStartTime(obj.getLong("startTime"));			
				}
				
				if(obj.isNull("endTime")) {
					location.setEndTime(-1);
				} else {
					location.setEndTime(obj.getLong("endTime"));			
				}
					
				location.setLatitude((float)obj.getDouble("latitude"));
				location.setLongitude((float)obj.getDouble("longitude"));
				location.setProgramId(obj.getLong("programId"));
				
				// A null radius defaults to 1000.
				if(obj.isNull("radius")) {
					location.setRadius(1000);
				} else {
					location.setRadius(obj.getInt("radius"));
				}
				
				if(maxDistance == null || maxDistance < location.squareDistanceFrom(
						SonicInternal.getInternal().getCurrentLocation())) {
									
					maxDistance = location.squareDistanceFrom(
							SonicInternal.getInternal().getCurrentLocation());
				}
				
				DatabaseHelper.get().getLocationDao().createOrUpdate(location);
				locations.add(location);
			}
						
			SonicInternal.getInternal().updateConfigLocation(maxDistance);
				
			// Geofence listeners are told only when at least one active location was stored.
			if(locations.size() != 0) {
				SonicInternal.getInternal().geoFencesUpdated(locations);
			}
			
			SharedPreferences.Editor editor = mPrefs.edit();
			// The stored time is one minute before now; run then puts it into the next path as
			// /config/ followed by that value.
			editor.putLong("sonic.config.lastUpdate", 
					System.currentTimeMillis() - 60000L);
			
			editor.commit(); // save the timestamp for the object Configuration lastUpdated
				
			// make new call if we just set useLocation to true
			if(!wasUsingLocation && useLocation) {
				// Sends a fresh request from this same task, rebuilding the path so the new
				// coordinates can be added.
				this.run(response.getContext());
			}
			
		} catch (Exception e) {
			// Any failure is logged and rethrown unchecked, and database writes made earlier in
			// this method remain.
			Log.e(TAG, "Error during init", e);
			throw new RuntimeException(e);
		}
		
		return new TaskResult(this, 1, "", initObj);
	}
	
	protected void run(Context context) {
		Log.v(TAG, "Initializing");
		
		mPrefs = SonicInternal.getInternal().getPreferences();
		
		String path = PATH;
		
		// 0 before any successful load, giving the path /config/0.
		long lastUpdate = mPrefs.getLong("sonic.config.lastUpdate", 0);
		
		path = path + "/" + lastUpdate;
		
		// Coordinates are appended only when location use is stored as enabled and a current
		// location exists, and maxLocations asks for up to 200.
		if(mPrefs.getBoolean("sonic.use_location", false) && 
				SonicInternal.getInternal().getCurrentLocation() != null) {
			
			Location myLocation = SonicInternal.getInternal().getCurrentLocation();
			
			path = path + "?latitude=" + myLocation.getLatitude() + "&longitude=" + 
							myLocation.getLongitude() + "&maxLocations=" + 
								200;
		}
		
		// Sent signed, with an empty JSON object as the body.
		execute(createRequest(context, path, 
					HttpRequest.HttpRequestMethod.GET, new JSONObject()));
	}
}
