/*
 * Checks a minimum age by moving the birth date minAge years forward, at midnight after clear(),
 * and testing that it is not after now.
 */
package net.lordarel.helpers;

import java.util.Calendar;

public final class Validator {

	private Validator() {}

	/**
	 * True when someone born on the date (month zero-based, as date pickers give it) is at least
	 * minAge years old today.
	 */
	public static boolean validateAge(int minAge, int day, int month, int year) {
		Calendar birthday = Calendar.getInstance();
		birthday.clear();
		birthday.set(year + minAge, month, day);
		return !birthday.after(Calendar.getInstance());
	}
}
