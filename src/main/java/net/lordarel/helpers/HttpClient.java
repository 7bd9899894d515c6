/*
 * Wraps HttpURLConnection for the app's requests. Every request goes through open(), which sets
 * the timeouts, and ends in read(), which checks the status, drains the body into memory and
 * disconnects. The public methods differ only in method, body and how they report failure: an
 * IOException, null, or the request url itself. One shared instance comes from get(), though it
 * holds no state of its own.
 */
package net.lordarel.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The app's network layer: GETs and form POSTs over HttpURLConnection.
 */
public class HttpClient {
	public static final String TAG = HttpClient.class.getName();

	/**
	 * Milliseconds, used for both the connect and the read timeout of every connection.
	 */
	private static final int TIMEOUT = 30000;

	private static HttpClient instance;

	private HttpClient() {}

	/**
	 * Creates the single instance on first use; synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized HttpClient get() {
		if (instance == null)
			instance = new HttpClient();
		return instance;
	}

	/**
	 * The body of a GET. Throws when the request fails or the answer is not 2xx.
	 */
	public byte[] getBinary(String url) throws IOException {
		return read(open(url));
	}

	/**
	 * The body of a GET as text, or null when the request fails.
	 */
	public String makeHttpGetRequestGetString(String url) {
		try {
			return new String(getBinary(url), "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "GET failed: " + url, e);
			return null;
		}
	}

	/**
	 * Runs a GET on a service url and gives the url it stands for: the target of a redirect, or
	 * else the body. Gives the url unchanged when the request fails.
	 */
	public String executeHttpMethod(String url) {
		try {
			HttpURLConnection conn = open(url);
			// Must be set before getResponseCode(), which sends the request; otherwise the
			// connection would follow the redirect itself and report the final answer instead.
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			// A 3xx without a Location header falls through to read(), which throws on it, so the
			// url comes back unchanged.
			if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
				String location = new URL(new URL(url), conn.getHeaderField("Location")).toString();
				conn.disconnect();
				return location;
			}
			return new String(read(conn), "UTF-8").trim();
		} catch (IOException e) {
			Log.e(TAG, "GET failed: " + url, e);
			return url;
		}
	}

	public Bitmap getImageBitmap(URL url) throws IOException {
		byte[] data = getBinary(url.toString());
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * POSTs the parameters as a form and gives the answer's body as text, or null when the request
	 * fails.
	 */
	public String postRequest(String url, List<NameValuePair> params) {
		byte[] body = postRequestGetBytes(url, params);
		try {
			// The catch covers the UnsupportedEncodingException the String constructor declares;
			// UTF-8 is a required charset on Java platforms.
			return body == null ? null : new String(body, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * POSTs the parameters as a form and gives the answer's body, or null when the request fails.
	 */
	public byte[] postRequestGetBytes(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (form.length() > 0)
						form.append('&');
					// URLEncoder gives the form encoding, with spaces as '+': name "a b" with
					// value "x&y" becomes "a+b=x%26y", and a null value is sent as an empty one.
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					form.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			byte[] bytes = form.toString().getBytes("UTF-8");
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is that of the encoded bytes, not of the characters, and must be set
			// before getOutputStream(). An empty or null list sends a zero-length body.
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return read(conn);
		} catch (IOException e) {
			Log.e(TAG, "POST failed: " + url, e);
			return null;
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * Reads the whole answer and closes the connection. Throws when the answer is not 2xx.
	 */
	static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Checked first, so any non-2xx status, redirects included, fails with its code in the
			// message.
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " from " + conn.getURL());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				bos.write(buffer, 0, n);
			in.close();
			return bos.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
