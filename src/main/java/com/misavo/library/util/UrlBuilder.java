/*
 * Appends a map of string parameters to a base URL as a UTF-8 form-encoded query. Its only
 * constructor is private, so the class serves as a holder of static helpers.
 */
package com.misavo.library.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds ad request URLs
 * 
 */
public final class UrlBuilder {

	private UrlBuilder() {
	}

	/**
	 * Appends the input parameters to the base URL as an encoded query
	 * 
	 * @param baseUrl
	 *            the ad server URL
	 * @param parameters
	 *            the ad parameters, names to values
	 */
	public static String buildUrl(String baseUrl, Map parameters) {
		StringBuilder url = new StringBuilder(baseUrl);
		char separator = baseUrl.indexOf('?') < 0 ? '?' : '&';
		if (parameters != null) {
			Iterator iterator = parameters.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				url.append(separator).append(encode(key)).append('=').append(encode((String) parameters.get(key)));
				separator = '&';
			}
		}
		return url.toString();
	}

	private static String encode(String value) {
		try {
			// A null value is encoded as an empty string, so its key still appears, with nothing
			// after its '='.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
