/*
 * Chooses and builds the ad network for an activity from the provider named in the app's ad
 * configuration.
 */
package net.lordarel.adnetwork;

import android.app.Activity;
import android.util.Log;

import com.actionbarsherlock.R;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

public class AdNetworkHelper {

	public static final String TAG = AdNetworkHelper.class.getName();

	/**
	 * Returns null unless the activity has an ad_container view, ConfigManager and its ad data
	 * exist, and the provider matches one of five names regardless of case; for example, "AdMob"
	 * gives an Admob. Any exception, such as one thrown by a provider's constructor, is logged and
	 * also yields null.
	 */
	public static IAdNetwork getAdNetwork(Activity activity) {

		try {

			if (activity.findViewById(R.id.ad_container) != null) {
				ConfigManager confMan = ConfigManager.get();

				if (confMan != null) {

					DataRow adData = confMan.getData(R.string.K_AD_DATA);

					if (adData != null) {

						boolean hasAdNetwork = !Utils.isEmpty(adData.getValue(R.string.K_PROVIDER));

						if (hasAdNetwork) {
							String provider = adData.getValue(R.string.K_PROVIDER);
							if (!Utils.isEmpty(provider)) {
								if (provider.equalsIgnoreCase("admob")) {
									return new Admob(activity, adData);
								} else if (provider.equalsIgnoreCase("adtech")) {
									return new AdTech(activity, adData);
								} else if (provider.equalsIgnoreCase("smartadserver")) {
									return new SmartAds(activity, adData);
								} else if (provider.equalsIgnoreCase("revmob")) {
									return new RevMob(activity, adData);
								} else if (provider.equalsIgnoreCase("admarvel")) {
									return new AdMarvel(activity, adData);
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.i(TAG, "", ex);
		}

		return null;
	}
}
