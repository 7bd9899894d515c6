/*
 * Holds one process-wide last location. It is updated from the enabled providers' last known fixes
 * and from one-shot updates delivered on the main thread. Both paths go through keep(), which lets
 * a location replace the held one only when its time is the same or later.
 */
package net.lordarel.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the device's most recent location. init() asks each enabled provider for one fix;
 * getRecentLocation() gives the newest location known, from those fixes or the providers' last
 * known ones.
 */
public final class LocationHelper {

	private static final String MAPS_LIBRARY = "com.google.android.maps";

	private static Location recentLocation;

	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			keep(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private LocationHelper() {}

	/**
	 * Without the location permission nothing is requested, and only what is already known is
	 * kept.
	 */
	public static void init() {
		LocationManager lm = manager();
		if (lm == null)
			return;
		// Only enabled providers are asked. A SecurityException, raised without the permission,
		// ends the loop at once and skips the remaining providers.
		for (String provider : lm.getProviders(true)) {
			try {
				keep(lm.getLastKnownLocation(provider));
				// The single update arrives on the main looper, so the calling thread need not
				// have one.
				lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
			} catch (SecurityException e) {
				return;
			}
		}
	}

	/**
	 * The newest location known; null when there is none.
	 */
	public static Location getRecentLocation() {
		LocationManager lm = manager();
		if (lm != null) {
			for (String provider : lm.getProviders(true)) {
				try {
					keep(lm.getLastKnownLocation(provider));
				} catch (SecurityException e) {
					break;
				}
			}
		}
		return recentLocation;
	}

	/**
	 * Whether the device has the maps library that map screens need.
	 */
	public static boolean hasMapLibrary() {
		// Checked for null, since the package manager may give no list.
		String[] libraries = App.get().getPackageManager().getSystemSharedLibraryNames();
		if (libraries != null) {
			for (String library : libraries) {
				if (MAPS_LIBRARY.equals(library))
					return true;
			}
		}
		return false;
	}

	private static synchronized void keep(Location location) {
		// The later or equal time wins: a held fix from time 1000 is kept when a last-known one
		// from 900 arrives, and is replaced by one from 1000 or later. Synchronized because
		// listener callbacks and callers can run on different threads.
		if (location != null && (recentLocation == null || location.getTime() >= recentLocation.getTime()))
			recentLocation = location;
	}

	private static LocationManager manager() {
		return (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
	}
}
