/*
 * Caches resource lookups so each K_ id costs one getString() call. The lock keeps concurrent
 * lookups from touching the SparseArray at the same time.
 */
package net.lordarel.helpers;

import android.util.SparseArray;

/**
 * The key strings behind the K_ string resources: Keys.get(R.string.K_TITLE) is the key under
 * which the server's plists carry that field. Each value is read from the resources once.
 */
public final class Keys {

	private static final SparseArray<String> cache = new SparseArray<String>();

	private Keys() {}

	public static String get(int resId) {
		synchronized (cache) {
			String key = cache.get(resId);
			if (key == null) {
				key = App.get().getString(resId);
				cache.put(resId, key);
			}
			return key;
		}
	}
}
