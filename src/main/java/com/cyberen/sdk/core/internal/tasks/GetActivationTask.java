/*
 * Fetches the activations for one beacon code at one time index from the server, stores each
 * returned activation, and refreshes the content it links to in the local database. The
 * constructor sends the GET at once. handleSuccessfulResponse does the parsing and storage, and
 * the base class passes its list of activations on to the listener.
 */
package com.cyberen.sdk.core.internal.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyberen.sdk.core.internal.Constants;
import com.cyberen.sdk.core.internal.db.DatabaseHelper;
import com.cyberen.sdk.core.internal.http.HttpRequest;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicActivation;
import com.cyberen.sdk.core.objects.SonicContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetActivationTask extends HTTPTask implements Constants {

	private static final String TAG = "GetActivationTask";
	private static final String PATH = "/activations";
	
	private long mBeaconCode;
	private long timeIndex;
	
	private Context mContext;
	private SharedPreferences mPrefs;
	
	public GetActivationTask(Context ctx, long beaconCode, long timeIndex, 
			HTTPTaskListener listener) {
		// Request code 1 marks activation lookups for isTypeOfRequest.
		super(ctx, 1, listener);
		
		this.mContext = ctx;
		this.mBeaconCode = beaconCode;
		this.timeIndex = timeIndex;
		
		Log.d(TAG, "Getting activations for: " + beaconCode);
		
		// The path nests beacon code and then time index, e.g. beacon 42 at index 10 gives
		// /activations/42/10.
		String path = PATH + "/" + mBeaconCode;
		
		execute(createRequest(ctx, path + "/" + timeIndex, 
				HttpRequest.HttpRequestMethod.GET, null));
	}
	
	public long getBeaconId() {
		return mBeaconCode;
	}

	@Override
	public TaskResult handleFailedResponse(HttpRequest.HttpResponse response)
			throws Exception {
		
		Log.e(TAG, "Activate failed (" + response.getResponseCode() + "): " +
				response.getResponseText());
		
		return createTaskResultFailed(response.getResponseText(), null);
	}

	@Override
	public TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response)
			throws Exception {
		
		Log.v(TAG, "Activation Response: "+  PATH + " " + response.getResponseText());
		
		List<SonicActivation> activations = new ArrayList<SonicActivation>();
		
		JSONArray arr = new JSONArray(response.getResponseText());
		
		for(int i=0; i<arr.length(); i++) {

			JSONObject obj = arr.getJSONObject(i);
			// Each element must carry a guid and a content object; a missing key throws out of the
			// loop and fails the whole response.
			JSONObject objContent = obj.getJSONObject("content");
			
			int contentId = objContent.getInt("id");
			SonicActivation activation = new SonicActivation();
			
			activation.setUuid(obj.getString("guid"));
			activation.setBeaconCode(mBeaconCode);
			activation.setTimeIndex(timeIndex);
			activation.setContentId(contentId);

			SonicContent content = DatabaseHelper.get().getContentDao()
					.queryForId(contentId);
			
			// Content not yet stored starts as a new object holding only the server id, and the
			// rest of the loop fills it in.
			if(content == null) {
				content = new SonicContent();
				content.setId(contentId);
			}
			
			content.setActivationUuid(activation.getUuid());
			content.setTypeAlias(objContent.getString("alias"));
			
			long updateTime = objContent.getLong("lastUpdated");
			
			// A server timestamp newer than the stored one means the content changed, so its
			// activated flag is cleared.
			if(content.getLastUpdated() < updateTime) {
				content.setActivated(false);
			}
			
			content.setLastUpdated(updateTime);
			
			// Show time takes the first rule that applies: a positive delay is added to now (a
			// delay of 5000 gives now + 5000 ms), else a positive scheduled time is used as is,
			// else now.
			if(content.getDelayTime() > 0) {					
				content.setShowTime(System.currentTimeMillis() 
						+ content.getDelayTime());
			} else if(content.getScheduledTime() > 0){					
				content.setShowTime(content.getScheduledTime());
			} else {
				content.setShowTime(System.currentTimeMillis());
			}
			
			content.setFields(objContent.getJSONObject("contentFields"));
			
			content.setProgramId(objContent.getLong("programId"));
			
			Log.v(TAG, "Creating activation getActivation: " + 
					activation.getUuid());
			
			activations.add(activation);
			// The content row is upserted before the activation row is created.
			DatabaseHelper.get().getContentDao()
				.createOrUpdate(content);
			
			DatabaseHelper.get().getActivationDao().create(activation);
		}
				
		return new TaskResult(this, 1, "", activations);
	}

}
