/*
 * Base class for the SDK's server calls. Subclasses build a request with the static createRequest
 * helpers, pass it to execute, and implement the success and failure handlers that turn a response
 * into a TaskResult. The async callbacks share mResult: the background callbacks store the
 * subclass handler's result, and the foreground callbacks pass mResult to the listener, building a
 * fallback only when it is still null. A failed request is resubmitted up to MAX_FAILURES times
 * before the failure is reported.
 */
package com.cyberen.sdk.core.internal.tasks;

import android.content.Context;

import com.cyberen.sdk.core.internal.Constants;
import com.cyberen.sdk.core.internal.SDKConfig;
import com.cyberen.sdk.core.internal.SonicInternal;
import com.cyberen.sdk.core.internal.helpers.JSONHelper;
import com.cyberen.sdk.core.internal.http.HttpRequest;
import com.cyberen.sdk.core.internal.security.RequestSigner;
import com.cyberen.sdk.core.internal.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HTTPTask implements HttpRequest.HttpRequestCompleteListener, Task, 
		Constants, SDKConfig {

	public static String URL_SERVER = "https://core.cyberen.com";
	
	private static final String TAG = "ApiTask";

	private static final String MIMETYPE_APPLICATION_JSON = "application/json";
	
	protected HTTPTaskListener mListener;

	private HttpRequest mRequest; // current request being processed
	private Context mContext;
	
	/**
	 * Written by the background callbacks and read by the foreground ones; nothing here clears it,
	 * so a later callback on the same task sees the earlier value.
	 */
	private TaskResult mResult;
	
	/**
	 * Counts resubmissions against MAX_FAILURES and is never reset.
	 */
	private int mFailCount;
	private int mRequestCode;
	
	/**
	 * With a value of 1 a request is tried at most twice: the first failure resubmits it and the
	 * second is reported.
	 */
	public static final int MAX_FAILURES = 1;
	
	public interface HTTPTaskListener {
		public void onTaskComplete(TaskResult result);
	}
	
	public HTTPTask(Context ctx, int requestCode, HTTPTaskListener listener) {
		this.mListener = listener;
		this.mContext = ctx;
		this.mFailCount = 0;
		this.mRequestCode = requestCode;
	}
	
	@Override
	public int getRequestCode() {
		return mRequestCode;
	}
	
	public void cancel() {
		if(mRequest != null) {
			mRequest.cancelExecuteAsync();
		}
	}
	
	/**
	 * Failed results use status 0, while the successes built by the tasks use 1.
	 */
	protected TaskResult createTaskResultFailed(String errorMsg, Exception ex) {
		return new TaskResult(this, 0, errorMsg, ex);
	}
	
	protected void execute(HttpRequest request) {
		this.mRequest = request;
		mRequest.executeAsync(this);
	}
	
	/**
	 * Runs on the calling thread and bypasses the failure handler: any exception from the request
	 * or from handleSuccessfulResponse becomes a failed result carrying the exception's message.
	 */
	protected void executeSync(HttpRequest request) {
		this.mRequest = request;
		try {
			HttpRequest.HttpResponse response = request.execute();
			
			TaskResult res = handleSuccessfulResponse(response);
			mListener.onTaskComplete(res);
		} catch(Exception ex) {
			mListener.onTaskComplete(createTaskResultFailed(ex.getMessage(), ex));
		}
	}
	
	protected void executeWithJson(HttpRequest request) {
		this.mRequest = request;
		mRequest.addHeader("Accept", MIMETYPE_APPLICATION_JSON);
		mRequest.executeAsync(this);
	}
	
	/**
	 * Falls back to the text ERROR when neither capitalisation of the message key is present.
	 */
	protected String getJSONErrorMessage(JSONObject obj) throws JSONException {
		String result = "ERROR";
		
		if(obj.has("Message"))
			result = obj.getString("Message");
		else if(obj.has("message"))
			result = obj.getString("message");
		
		return result;
	}
	
	/**
	 * Returns the raw body unless it looks like JSON and parses; then the message field, or ERROR,
	 * replaces it. A parse error is logged and the raw body is kept.
	 */
	protected String getRootErrorMessage(HttpRequest.HttpResponse response) {
		String result = response.getResponseText();
		
		Log.v(TAG, "Parsing error response: " + result);
		
		if(JSONHelper.looksLikeJSON(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				String message = getJSONErrorMessage(obj);				
				result = message == null ? result : message;
			} catch(Exception ex) {
				Log.e(TAG, "Failed to parse error message: " + result, ex);
			}
		}
		
		return result;
	}
	
	public abstract TaskResult handleFailedResponse(HttpRequest.HttpResponse response) 
		throws Exception;
	public abstract TaskResult handleSuccessfulResponse(HttpRequest.HttpResponse response) 
			throws Exception;
	
	public boolean isTypeOfRequest(int code) {
		return mRequestCode == code;
	}
	
	@Override
	public void onHttpRequestFailed(HttpRequest.HttpResponse response) {
		
		Log.e(TAG, "Http Request Failed (" + response.getResponseCode() + "): " +
				response.getResponseText());
		
		// The same request object is resubmitted, so its headers, including any signature
		// timestamp, are not rebuilt.
		if(mFailCount < MAX_FAILURES) {
			mFailCount++;
			
			response.getRequest().executeAsync(this);
		} else {
			if(mListener == null) {
				return;
			}
			
			try {
				String errorMsg = getRootErrorMessage(response);
				
				// A fallback failure is built only when the message is empty and no result was
				// stored; otherwise the stored result, which may be null, is delivered.
				if((errorMsg == null || errorMsg.equals("")) && 
						mResult == null) {
					mResult = createTaskResultFailed(errorMsg, null);
				}
								
				mListener.onTaskComplete(mResult);
			} catch(Throwable ex) {
				// Exceptions from the error parsing or the listener are printed instead of
				// propagating into the request machinery.
				ex.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onHttpRequestFailedInBackground(HttpRequest.HttpResponse response) {
		try {				
			// Checked exceptions from the subclass handler are rethrown unchecked.
			mResult = handleFailedResponse(response);
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	public void onHttpRequestSuccess(HttpRequest.HttpResponse response) {
		// the body is not logged as it may carry credentials
		Log.v(TAG, "Http Response (" + response.getResponseCode() + ")");
		
		if(mListener == null) {
			return;
		}
		
		// With no stored result the listener gets a success holding the raw body and the response
		// itself.
		if(mResult == null) {
			mResult = new TaskResult(this, 1, 
					response.getResponseText(), response);
		}
		
		mListener.onTaskComplete(mResult);
	}
	
	@Override
	public void onHttpRequestSuccessInBackground(HttpRequest.HttpResponse response) throws Exception {		
		mResult = handleSuccessfulResponse(response);
	}
	
	/// STATIC METHODS
	
	public static HttpRequest createRequest(Context ctx, String path, 
			HttpRequest.HttpRequestMethod method, String data, boolean sign) {
		try {
			HttpRequest result = HttpRequest.generateJsonRequest(ctx, 
						createURL(path), method,  MIMETYPE_APPLICATION_JSON, 
						"UTF-8", data == null ? "" : data, 
							2, null);
	
			Log.v(TAG, "Create Request: " + result);
						
			// Signing is skipped when it is not requested, when SonicInternal has no instance, or
			// when it is not registered, and the request goes out unsigned.
			if(!sign || SonicInternal.getInternal() == null ||
					!SonicInternal.getInternal().isRegistered()) {
				return result;
			}
			
			// The signature covers only the access key and the millisecond timestamp. It is added
			// to the map after signing, so it does not cover itself, and all three entries then
			// become request headers.
			String timestamp = String.valueOf(System.currentTimeMillis());
			HashMap<String, String> args = new HashMap<String, String>();
			
			args.put("sonic-access-key", SonicInternal.getInternal().getAccessKey());
			args.put("sonic-timestamp", timestamp);
			
			RequestSigner signer = new RequestSigner(SonicInternal.getInternal()
					.getSecretKey(), "HMACSHA256");
			
			String signature = signer.sign(args);			
			args.put("sonic-sig", signature);
			
			result.getHeaders().putAll(args);
			
			return result;
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static HttpRequest createRequest(Context ctx, String path, 
			HttpRequest.HttpRequestMethod method, JSONArray data, boolean signed) {
		return createRequest(ctx, path, method, data == null ? 
				"" : data.toString(), signed);
	}
	
	public static HttpRequest createRequest(Context ctx, String path, 
			HttpRequest.HttpRequestMethod method, JSONObject data) {
		// This overload signs by default.
		return createRequest(ctx, path, method, data, true);
	}
	
	public static HttpRequest createRequest(Context ctx, String path, 
			HttpRequest.HttpRequestMethod method, JSONObject data, boolean signed) {
		return createRequest(ctx, path, method, 
				data == null ? "" : data.toString(), signed);
	}
	
	/**
	 * Plain concatenation, so the path must begin with a slash, e.g. /events is appended directly
	 * after the server address.
	 */
	public static String createURL(String path) {
		String result = URL_SERVER + path;
		
		Log.d(TAG, "URL: " + result);
		
		return result;
	}
}
