/*
 * Static string helpers: joining with resource lookups, count formatting and its inverse, gzip and
 * MD5, and turning a media store uri into a file path. No method keeps state.
 */
package net.lordarel.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public final class Strings {

	private Strings() {}

	/**
	 * Joins the parts. An Integer part is a string resource id and stands for that resource's
	 * value, so Strings.build(R.string.base_url, "/", id) gives the base url followed by "/" and
	 * the id. A null part is written as "null".
	 */
	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// Any Integer counts as a resource id, so a plain int must be passed as a String or a
			// long to be appended as a number.
			if (part instanceof Integer)
				sb.append(App.get().getString((Integer) part));
			else
				sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * "twitter" gives "Twitter".
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0)
			return s;
		// Locale.US keeps the upper-casing independent of the device locale, e.g. of the Turkish
		// dotted and dotless i.
		return s.substring(0, 1).toUpperCase(Locale.US) + s.substring(1);
	}

	public static ByteArrayOutputStream compressToGZip(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(s.getBytes("UTF-8"));
			// Closing writes the gzip trailer; only after it do the stream's bytes form a complete
			// gzip file.
			gzip.close();
		} catch (IOException e) {
			// writing to memory does not fail
		}
		return bos;
	}

	/**
	 * Splits s around matches of the regular expression.
	 */
	public static String[] explode(String s, String regex) {
		// String.split drops trailing empty strings: explode("a,b,,", ",") gives ["a", "b"].
		return s.split(regex);
	}

	/**
	 * Short form of a count: up to 999 as it is, then "1.2K", "12K", "3.4M". A value that is not a
	 * whole number comes back unchanged.
	 */
	public static String formatCount(String count) {
		long n;
		try {
			n = Long.parseLong(count.trim());
		} catch (Exception e) {
			// Non-numeric input comes back as given, and a null gives null.
			return count;
		}
		// Negative counts are below 1000 and come back as plain numbers.
		if (n < 1000)
			return String.valueOf(n);
		if (n < 1000000)
			return shorten(n, 1000) + "K";
		return shorten(n, 1000000) + "M";
	}

	private static String shorten(long n, long unit) {
		// Truncates rather than rounds. 1234 gives tenths 12, so "1.2K"; 1999 gives 19, so "1.9K".
		// 12345 gives 123, which is 100 or more, so "12K"; 2000 gives 20, a whole number, so "2K".
		long tenths = n * 10 / unit;
		if (tenths >= 100 || tenths % 10 == 0)
			return String.valueOf(tenths / 10);
		return (tenths / 10) + "." + (tenths % 10);
	}

	/**
	 * Undoes formatCount as far as it can: "1.2K" gives "1200", "3M" gives "3000000", "41" gives
	 * "41".
	 */
	public static String inflateFormattedCount(String formatted) {
		String s = formatted.trim().replace(",", "").toUpperCase(Locale.US);
		long unit = 1;
		if (s.endsWith("K")) {
			unit = 1000;
			s = s.substring(0, s.length() - 1);
		} else if (s.endsWith("M")) {
			unit = 1000000;
			s = s.substring(0, s.length() - 1);
		}
		// Without a suffix the cleaned text is returned, not validated. With one, a non-number
		// before it makes Double.parseDouble throw NumberFormatException.
		if (unit == 1)
			return s;
		return String.valueOf(Math.round(Double.parseDouble(s) * unit));
	}

	/**
	 * File path of a content uri from the media store (e.g. a picked gallery image); for any
	 * other uri its path.
	 */
	public static String getRealPathFromURI(Uri uri, Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (path != null)
					return path;
			}
		} catch (Exception e) {
			// not a media store uri
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// Reached when the query fails, finds no row or gives a null path.
		return uri.getPath();
	}

	/**
	 * Lower-case hex MD5 of the value followed by the salt.
	 */
	public static String md5(String value, String salt) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest((value + salt).getBytes("UTF-8"));
			// Signum 1 keeps the hash positive, and %032x restores the leading zeros that
			// BigInteger would drop.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String removeSpaces(String s) {
		// The pattern \s matches all whitespace, so tabs and line breaks are removed too.
		return s.replaceAll("\\s", "");
	}
}
