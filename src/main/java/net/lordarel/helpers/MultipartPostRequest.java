/*
 * Builds and sends a multipart/form-data body by hand over a connection from HttpClient.open().
 * Both upload methods lead into send(), which writes the text fields, then the file part if there
 * is one, then the closing delimiter, and maps the response status to a ReturnCode. The upload
 * methods own the input stream and close it.
 */
package net.lordarel.helpers;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A multipart/form-data POST of form fields plus one file part.
 */
public class MultipartPostRequest {
	public static final String TAG = MultipartPostRequest.class.getName();

	/**
	 * Must not occur inside any field value or file content, since the server splits the body on
	 * it.
	 */
	private static final String BOUNDARY = "----MoroMultipartBoundary7d93b2c1";
	private static final String CRLF = "\r\n";

	/**
	 * How an upload ended: the answer's status, or ioError when there was none.
	 */
	public enum ReturnCode {
		/**
		 * Only 200 and 201 are told apart; every other status is httpError.
		 */
		http200, http201, httpError, ioError
	}

	private String url;
	private List<NameValuePair> params;
	private String filePath;
	private String fieldName;

	/**
	 * @param params	form fields, may be null
	 * @param filePath	file sent by upload(), may be null
	 * @param fieldName	name of the file part
	 */
	public MultipartPostRequest(String url, List<NameValuePair> params, String filePath, String fieldName) {
		this.url = url;
		this.params = params;
		this.filePath = filePath;
		this.fieldName = fieldName;
	}

	/**
	 * Sends the fields and the file given to the constructor (just the fields without one).
	 */
	public ReturnCode upload() {
		if (filePath == null)
			return send(null, null, null);
		File file = new File(filePath);
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Guessed from the file name's extension; an unknown one falls back to
			// application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			return send(in, file.getName(), type == null ? "application/octet-stream" : type);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + filePath, e);
			return ReturnCode.ioError;
		} finally {
			// Closes the file even when send() fails. A FileNotFoundException from opening it is
			// an IOException and returns ioError.
			close(in);
		}
	}

	/**
	 * Sends the fields and the stream's content as the file part.
	 */
	public ReturnCode upload(InputStream in) {
		try {
			// The file part's filename is the field name, since a bare stream has no name.
			return send(in, fieldName, "application/octet-stream");
		} finally {
			close(in);
		}
	}

	private ReturnCode send(InputStream file, String fileName, String contentType) {
		try {
			HttpURLConnection conn = HttpClient.open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked with the default chunk size, so the body's length need not be known in
			// advance and is not held in memory.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (NameValuePair pair : params) {
					write(out, "--" + BOUNDARY + CRLF);
					write(out, "Content-Disposition: form-data; name=\"" + pair.getName() + "\"" + CRLF + CRLF);
					// Each part is a delimiter line, headers, a blank line, the content and a
					// CRLF. Names and values go into the body as they are.
					write(out, (pair.getValue() == null ? "" : pair.getValue()) + CRLF);
				}
			}
			if (file != null) {
				write(out, "--" + BOUNDARY + CRLF);
				write(out, "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + CRLF);
				write(out, "Content-Type: " + contentType + CRLF + CRLF);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = file.read(buffer)) != -1)
					out.write(buffer, 0, n);
				write(out, CRLF);
			}
			// The closing delimiter ends in "--"; without it the server sees an unfinished body.
			write(out, "--" + BOUNDARY + "--" + CRLF);
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code == 201)
				return ReturnCode.http201;
			if (code == 200)
				return ReturnCode.http200;
			Log.w(TAG, "HTTP " + code + " from " + url);
			return ReturnCode.httpError;
		} catch (IOException e) {
			Log.e(TAG, "upload failed: " + url, e);
			return ReturnCode.ioError;
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	private static void close(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
