package net.lordarel.constants;

import net.lordarel.helpers.Strings;

public final class IntentExtras {
	
	public static final String ACTION_SOCIAL_SHARE = "net.lordarel.app_43249.SOCIAL_SHARE";

	/**
	 * Puts the token under the "net.lordarel.application." prefix.
	 */
	public static String get(String token) {
		return Strings.build("net.lordarel.application.", token);
	}
}
