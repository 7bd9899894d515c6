package net.lordarel.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.lang.reflect.Constructor;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.Keys;
import net.lordarel.models.DataRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A banner screen's ad network as AbstractListActivity sets it up: AdNetworkHelper picks the
 * network that the configuration's ad data names and the network shows its banner in the layout's
 * ad container.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		server = StubServer.start(0);
		// The configuration as ConfigHelper saves it, its ad data naming AdMob and a publisher id.
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		ConfigModel config = fetch.newInstance(server.base() + "config/43249/dev/dev");
		DataRow adData = config.getData().get(0).getChild(R.string.K_AD_DATA);
		adData.updateValue(R.string.K_PROVIDER, "AdMob");
		adData.addValue(Keys.get(R.string.K_PROVIDER_SIDE_IDENTIFIER), "a14stubpublisher");
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, config);
		ConfigManager.nullify();
	}

	@After
	public void tearDown() {
		server.stop();
		ConfigManager.nullify();
	}

	@Test
	public void configuredNetworkShowsItsBanner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.list);
		RelativeLayout adContainer = (RelativeLayout) activity.findViewById(R.id.ad_container);

		IAdNetwork network = AdNetworkHelper.getAdNetwork(activity);
		assertTrue(network instanceof Admob);
		assertEquals(1, adContainer.getChildCount());
		AdView banner = (AdView) adContainer.getChildAt(0);

		// Hidden, as after loads that got no ad: a received ad shows it again.
		adContainer.setVisibility(View.GONE);
		network.requestAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, adContainer.getVisibility());
		assertTrue(banner.getMinimumHeight() > 0);
	}
}
