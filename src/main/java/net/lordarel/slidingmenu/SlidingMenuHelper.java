/*
 * Holds only a log tag constant named after the class.
 */
package net.lordarel.slidingmenu;

public class SlidingMenuHelper {

	public static final String TAG = SlidingMenuHelper.class.getName();

}
