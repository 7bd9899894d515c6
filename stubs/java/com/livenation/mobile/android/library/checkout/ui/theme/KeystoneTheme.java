// Stand-in for the Live Nation ticket checkout SDK (com.livenation.mobile.android.library.checkout):
// the colours of the checkout screens, by name (primary, text, accent, background).
package com.livenation.mobile.android.library.checkout.ui.theme;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class KeystoneTheme implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, Integer> colors;

	public KeystoneTheme(Map<String, Integer> colors) {
		this.colors = new HashMap<String, Integer>(colors);
	}

	/** The colour of the name, or the fallback when the theme has none. */
	public int getColor(String name, int fallback) {
		Integer color = colors.get(name);
		return color == null ? fallback : color;
	}
}
