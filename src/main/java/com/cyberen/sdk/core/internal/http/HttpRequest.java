/*
 * Wraps HttpURLConnection for one request with a fixed method, body, charset and headers. execute
 * tries to connect up to the attempt count, returns the first answer of any status, and rethrows
 * the last I/O error when none comes. executeAsync runs that on a new thread and turns an I/O
 * error into a status-0 response. It lets the listener process a success in the background, then
 * reports on the main thread. Cancelling only suppresses reporting; the request itself still runs.
 */
package com.cyberen.sdk.core.internal.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call. execute() runs it on the calling thread; executeAsync() runs it on a thread of
 * its own, calls the listener's background method there and its main method on the main thread.
 * The same request may be executed again.
 */
public class HttpRequest {

	public enum HttpRequestMethod {
		GET, POST, PUT, DELETE
	}

	/**
	 * The background methods run on the request thread before the main-thread ones; when the
	 * background success method throws, the failed pair follows instead.
	 */
	public interface HttpRequestCompleteListener {
		public void onHttpRequestFailed(HttpResponse response);
		public void onHttpRequestFailedInBackground(HttpResponse response);
		public void onHttpRequestSuccess(HttpResponse response);
		public void onHttpRequestSuccessInBackground(HttpResponse response) throws Exception;
	}

	/**
	 * Status 0 means no answer came (the connection failed); the text then holds the error.
	 */
	public static class HttpResponse {
		private final HttpRequest mRequest;
		private final int mResponseCode;
		private final String mResponseText;

		HttpResponse(HttpRequest request, int responseCode, String responseText) {
			mRequest = request;
			mResponseCode = responseCode;
			mResponseText = responseText;
		}

		public Context getContext() {
			return mRequest.mContext;
		}

		public HttpRequest getRequest() {
			return mRequest;
		}

		public int getResponseCode() {
			return mResponseCode;
		}

		public String getResponseText() {
			return mResponseText;
		}

		/**
		 * Only 200 to 299 counts, so status 0 and any 4xx or 5xx answer are failures.
		 */
		public boolean isSuccess() {
			return mResponseCode >= 200 && mResponseCode < 300;
		}
	}

	private final Context mContext;
	private final String mUrl;
	private final HttpRequestMethod mMethod;
	/**
	 * Used both to encode the body and to decode the answer.
	 */
	private final String mCharset;
	private final byte[] mBody;
	/**
	 * At least 1, so execute always tries once.
	 */
	private final int mAttempts;
	/**
	 * A later put under the same name replaces the earlier value.
	 */
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	/**
	 * volatile because it is set on the caller's thread and read on the worker and main threads.
	 */
	private volatile boolean mCancelled;

	private HttpRequest(Context ctx, String url, HttpRequestMethod method, String charset,
			byte[] body, int attempts) {
		mContext = ctx;
		mUrl = url;
		mMethod = method;
		mCharset = charset;
		mBody = body;
		mAttempts = attempts < 1 ? 1 : attempts;
	}

	/**
	 * A request carrying data of the given content type. A GET sends no body. attempts is how
	 * often the connection is tried when it cannot be made at all (an answer of any status ends
	 * the call); headers, when given, are added.
	 */
	public static HttpRequest generateJsonRequest(Context ctx, String url, HttpRequestMethod method,
			String contentType, String charset, String data, int attempts,
			Map<String, String> headers) throws IOException {
		// A null body becomes empty, which connect never sends; getBytes throws for an unknown
		// charset.
		HttpRequest result = new HttpRequest(ctx, url, method, charset,
				data == null ? new byte[0] : data.getBytes(charset), attempts);
		// "application/json" with "UTF-8" gives "application/json; charset=UTF-8"; a
		// "Content-Type" entry in headers replaces it, as they are added after.
		result.addHeader("Content-Type", contentType + "; charset=" + charset);
		if (headers != null) {
			result.mHeaders.putAll(headers);
		}
		return result;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public HttpResponse execute() throws IOException {
		IOException last = null;
		// Only an IOException leads to another try; any status, 500 included, returns at once.
		for (int i = 0; i < mAttempts; i++) {
			try {
				return connect();
			} catch (IOException ex) {
				last = ex;
			}
		}
		// mAttempts is at least 1, so last is always set here.
		throw last;
	}

	private HttpResponse connect() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			// 15 seconds to connect and 30 to wait for data, on each attempt.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(mMethod.name());
			for (Map.Entry<String, String> header : mHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			// A GET never writes a body, and other methods write only a non-empty one.
			if (mMethod != HttpRequestMethod.GET && mBody.length > 0) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(mBody);
				out.close();
			}
			int code = conn.getResponseCode();
			// From 400 up the text comes from the error stream, which can be null; the text then
			// stays empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > -1) {
					bytes.write(buffer, 0, read);
				}
				in.close();
				text = bytes.toString(mCharset);
			}
			return new HttpResponse(this, code, text);
		} finally {
			// Runs on every path, exceptions included.
			conn.disconnect();
		}
	}

	/**
	 * Nothing is reported to the listener once cancelExecuteAsync has been called. A success
	 * whose background handling throws is reported as a failure.
	 */
	public void executeAsync(final HttpRequestCompleteListener listener) {
		// Reset here, so a request cancelled before can run again.
		mCancelled = false;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				HttpResponse response;
				try {
					response = execute();
				} catch (IOException ex) {
					// A failed connection becomes status 0 with the exception message, or "null"
					// when it has none.
					response = new HttpResponse(HttpRequest.this, 0, String.valueOf(ex.getMessage()));
				}
				// Checked after the network call, so a cancel during it also stops the background
				// methods.
				if (mCancelled) {
					return;
				}
				boolean success = response.isSuccess();
				if (success) {
					try {
						listener.onHttpRequestSuccessInBackground(response);
					} catch (Exception ex) {
						// The status is kept but the text becomes the exception message, so the
						// failure methods see why processing failed.
						success = false;
						response = new HttpResponse(HttpRequest.this, response.getResponseCode(),
								String.valueOf(ex.getMessage()));
					}
				}
				if (!success) {
					listener.onHttpRequestFailedInBackground(response);
				}
				final HttpResponse result = response;
				final boolean succeeded = success;
				main.post(new Runnable() {
					public void run() {
						// Checked again on the main thread, because a cancel can come between
						// posting and running.
						if (mCancelled) {
							return;
						}
						if (succeeded) {
							listener.onHttpRequestSuccess(result);
						} else {
							listener.onHttpRequestFailed(result);
						}
					}
				});
			}
		}, "SonicHttpRequest").start();
	}

	public void cancelExecuteAsync() {
		mCancelled = true;
	}

	@Override
	public String toString() {
		return mMethod + " " + mUrl;
	}
}
