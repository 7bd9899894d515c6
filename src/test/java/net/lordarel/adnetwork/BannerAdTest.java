/*
 * Checks that AdNetworkHelper builds the network named in the configuration's ad data and puts its
 * banner into the list layout's ad container. setUp edits the first data row of the test
 * configuration before saving it, so the helper reads the edited ad data. The test then hides the
 * container, requests an ad, and idles so the load callback can show the container again.
 */
package net.lordarel.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;


import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigModel;
import net.lordarel.helpers.Keys;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A banner screen's ad network as AbstractListActivity sets it up: AdNetworkHelper picks the
 * network that the configuration's ad data names and the network shows its banner in the layout's
 * ad container.
 */
public class BannerAdTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// The configuration as ConfigHelper saves it, its ad data naming AdMob and a publisher id.
		ConfigModel config = stubConfig();
		// updateValue replaces the provider already in the ad data, while addValue adds the
		// publisher id key.
		DataRow adData = config.getData().get(0).getChild(R.string.K_AD_DATA);
		adData.updateValue(R.string.K_PROVIDER, "AdMob");
		adData.addValue(Keys.get(R.string.K_PROVIDER_SIDE_IDENTIFIER), "a14stubpublisher");
		saveConfig(config);
	}

	@Test
	public void configuredNetworkShowsItsBanner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.list);
		RelativeLayout adContainer = (RelativeLayout) activity.findViewById(R.id.ad_container);

		// The banner must be in ad_container right after this call, so the layout has to be set
		// first.
		IAdNetwork network = AdNetworkHelper.getAdNetwork(activity);
		assertTrue(network instanceof Admob);
		assertEquals(1, adContainer.getChildCount());
		AdView banner = (AdView) adContainer.getChildAt(0);

		// Hidden, as after loads that got no ad: a received ad shows it again.
		adContainer.setVisibility(View.GONE);
		network.requestAd();
		// Runs the pending main-looper work, where the received-ad callback makes the container
		// visible.
		idle();
		assertEquals(View.VISIBLE, adContainer.getVisibility());
		assertTrue(banner.getMinimumHeight() > 0);
	}
}
