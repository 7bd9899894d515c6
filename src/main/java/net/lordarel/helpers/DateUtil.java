/*
 * Date helpers: formatting with a US locale, turning Unix-second timestamps into milliseconds, and
 * checking whether a time has passed.
 */
package net.lordarel.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	private DateUtil() {}

	public static String getDateTimeFormatted(Date date, String pattern) {
		// Locale.US keeps names and digits the same in any device language. A new formatter is
		// made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * The time in milliseconds of an event timestamp given in Unix seconds, e.g. "1356998400", or
	 * null when the timestamp is empty or not a number.
	 */
	public static Long getEventTime(String timestamp) {
		try {
			// For example, " 1356998400 " trims to 1356998400 and gives 1356998400000. A null
			// timestamp throws inside the try and also gives null.
			return Long.parseLong(timestamp.trim()) * 1000L;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True when the time, in milliseconds, has passed.
	 */
	public static boolean hasExpired(long epochMillis) {
		return System.currentTimeMillis() > epochMillis;
	}
}
