/*
 * Posts a batch of events to the server as one signed JSON array and, on success, returns the same
 * event list to the listener. Every event gets one shared send time before it is serialised.
 */
package com.cyberen.sdk.core.internal.tasks;

import android.content.Context;

import com.cyberen.sdk.core.internal.Constants;
import com.cyberen.sdk.core.internal.http.HttpRequest;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicEvent;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendEventsTask extends HTTPTask implements Constants {

	private static final String PATH = "/events";
	private static final String TAG = "SendEventsTask";
	
	private List<SonicEvent> mEvents;
	
	public SendEventsTask(Context context, HTTPTaskListener listener, 
			List<SonicEvent> events) {
		// Request code 7 identifies event uploads.
		super(context, 7, listener);
		
		this.mEvents = events;
		
		JSONArray arr = new JSONArray();
		
		try {
			
			Date now = new Date();
			
			for(SonicEvent event : events) {
				event.setSentAt(now);
				// Events are changed in place, so the caller's objects keep the send time even if
				// the post fails; invalid JSON from an event aborts construction.
				arr.put(new JSONObject(event.getJsonValue()));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		Log.v(TAG, "Send events: " +  PATH + " " + arr.toString());
		
		execute(createRequest(context, PATH, 
				HttpRequest.HttpRequestMethod.POST, arr, true));
	}

	@Override
	public TaskResult handleFailedResponse(HttpRequest.HttpResponse response) 
			throws Exception {

		Log.e(TAG, "Initialize device failed (" + response.getResponseCode() 
				+ "): " + response.getResponseText());
		
		return createTaskResultFailed(response.getResponseText(), null);
	}

	@Override
	public TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response) throws Exception {
		
		Log.v(TAG, "Successfully posted " + this.mEvents.size() + " events");
		
		// The result holds the list passed in, not anything parsed from the reply.
		return new TaskResult(this, 1, "", mEvents);
	}

}
