/*
 * Registers this app install with the server and stores the access and secret keys from the reply
 * through SonicInternal.setCredentials. The constructor builds the JSON body and posts it at once,
 * and the base class then runs handleSuccessfulResponse and passes its result to the listener.
 */
package com.cyberen.sdk.core.internal.tasks;

import android.content.Context;
import android.os.Build;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.Constants;
import com.cyberen.sdk.core.internal.SonicInternal;
import com.cyberen.sdk.core.internal.http.HttpRequest;
import com.cyberen.sdk.core.internal.util.Log;

import org.json.JSONObject;

public class RegisterTask extends HTTPTask implements Constants {

	private static final String TAG = "RegisterTask";
	private static final String PATH = "/register";
	
	private static final String FIELD_GUID = "appInstanceGuid";
	private static final String FIELD_SDK = "sdkVersion";
	
	public RegisterTask(Context context, HTTPTaskListener listener) {
		// Request code 0 identifies registration.
		super(context, 0, listener);
		
		JSONObject obj = new JSONObject();
		try {
			// The instance id joins the application guid and the device id with a colon, and
			// deviceType joins brand, manufacturer and model the same way.
			obj.put(FIELD_GUID, SonicInternal.getInternal().getApplicationGuid() + 
					":" + Sonic.get().getDeviceId(context));			
			obj.put(FIELD_SDK, SonicInternal.getInternal().getSdkVersion());
			obj.put("deviceType", "ANDROID:" + Build.BRAND + ":" + Build.MANUFACTURER 
					+ ":" + Build.MODEL);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		Log.v(TAG, "HttpRequest Register: " + PATH + " " + obj.toString());
		
		// Passed with signing off, so no signature headers are added whatever the registration
		// state.
		execute(createRequest(context, PATH, 
				HttpRequest.HttpRequestMethod.POST, obj, false));
	}

	@Override
	public TaskResult handleFailedResponse(HttpRequest.HttpResponse response)
			throws Exception {
		Log.e(TAG, "Initialize device failed (" + response.getResponseCode() 
				+ "): " + response.getResponseText());
		
		return createTaskResultFailed(response.getResponseText(), null);
	}

	@Override
	public TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response) 
			throws Exception {
		String result = response.getResponseText();
		
		// the response carries the credentials, so its body is not logged
		Log.v(TAG, "HTTPRESPONSE: " +  PATH);
		JSONObject obj = new JSONObject(result);
		
		// Both keys are required; if either is missing an exception is thrown and no credentials
		// are set.
		String accessKey = obj.getString("accessKey");
		String secretKey = obj.getString("secretKey");
		
		SonicInternal.getInternal().setCredentials(accessKey, secretKey);
		
		return new TaskResult(this, 1, "", obj);
	}
	
}
