package com.cyberen.sdk.ui.internal.constants;

/**
 * Fields are compile-time constants, so users inline them and must be recompiled after a change.
 */
public interface Config {
	/**
	 * Turns on/off debugging mode
	 */
	final static boolean DEBUGGING = true;
}
