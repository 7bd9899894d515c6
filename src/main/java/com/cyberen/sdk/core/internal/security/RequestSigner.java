/*
 * Builds one canonical text from a map of values and signs it with a keyed MAC. The secret and
 * algorithm are fixed at construction, and each sign call creates its own Mac, so calls share no
 * mutable state.
 */
package com.cyberen.sdk.core.internal.security;

import com.cyberen.sdk.core.internal.helpers.Base64;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a set of values with a secret key. The text signed is the values sorted by name and
 * written as name=value joined by '&'; the signature is the Base64 of its MAC.
 */
public class RequestSigner {

	private final String mSecret;
	private final String mAlgorithm;

	/**
	 * algorithm is a javax.crypto Mac name, e.g. "HMACSHA256" (the names match in any case).
	 */
	public RequestSigner(String secret, String algorithm) {
		mSecret = secret;
		mAlgorithm = algorithm;
	}

	public String sign(Map<String, String> values) throws Exception {
		StringBuilder text = new StringBuilder();
		// Copying into a TreeMap sorts the keys in natural String order whatever order the
		// caller's map has, e.g. {b=2, a=1} gives "a=1&b=2"; keys and values are written
		// unescaped.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(values).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(e.getKey()).append('=').append(e.getValue());
		}
		Mac mac = Mac.getInstance(mAlgorithm);
		mac.init(new SecretKeySpec(mSecret.getBytes("UTF-8"), mAlgorithm));
		return Base64.encodeBytes(mac.doFinal(text.toString().getBytes("UTF-8")));
	}
}
