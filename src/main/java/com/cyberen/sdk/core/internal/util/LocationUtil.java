/*
 * Converts feet and meters by a 3.28 factor, truncating results to int.
 */
package com.cyberen.sdk.core.internal.util;

public class LocationUtil {

	public static int convertFeetToMeters(float ft) {
		return (int) (ft / 3.28);
	}

	public static int covertMetersToFeet(float meters) {
		return (int) (meters * 3.28);
	}

}
