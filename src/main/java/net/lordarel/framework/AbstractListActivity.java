/*
 * Gives list screens that run inside a tab the setup the other bases share. onCreate binds App to
 * the application context, fetches the preference and config managers, and reads the extras and
 * category id. The lifecycle drives the optional ad network through resume, pause and destroy. It
 * also opens a session in onResume for serviceUrl and closes it in onPause. The
 * OnDataReadyListener callbacks do nothing here, so subclasses override only those they use.
 */
package net.lordarel.framework;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.lordarel.adnetwork.AdNetworkHelper;
import net.lordarel.adnetwork.IAdNetwork;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.session.Session;
import net.lordarel.useractions.OnCommentClickListener;

/**
 * Base of the list screens that run inside a tab of another screen, so a plain ListActivity. The
 * list is the view with id @android:id/list in the layout the subclass sets. It carries the shared
 * fields, the banner ad of its layout's ad container and empty data callbacks.
 */
public abstract class AbstractListActivity extends ListActivity implements OnDataReadyListener {

	/**
	 * The intent's extras, or null when it has none.
	 */
	protected Bundle extras;
	protected ConfigManager confMan;
	protected PreferenceManager prefMan;
	/**
	 * Bound to the main looper, so Runnables posted from data callbacks run on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by subclasses once their content has loaded.
	 */
	protected boolean initialized;
	protected String categoryId, serviceUrl;
	protected OnCommentClickListener commentListener;

	private IAdNetwork adNetwork;
	private Session session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App must hold the context before PreferenceManager.get() and ConfigManager.get().
		App.set(getApplicationContext());
		prefMan = PreferenceManager.get();
		confMan = ConfigManager.get();
		extras = getIntent().getExtras();
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
	}

	public boolean hasBackgroundImage() {
		return false;
	}

	/**
	 * Sets up the ad network configured for the app, when the layout has an ad container. Call it
	 * after setContentView.
	 */
	protected void initAdNetwork() {
		// adNetwork may stay null; requestAd and the lifecycle methods check for that before each
		// use.
		adNetwork = AdNetworkHelper.getAdNetwork(this);
	}

	protected void requestAd() {
		if (adNetwork != null)
			adNetwork.requestAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adNetwork != null)
			adNetwork.resume();
		// serviceUrl is read at each resume, so a value set later only reaches the next session.
		session = ScreenHelper.startSession(this, serviceUrl);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adNetwork != null)
			adNetwork.pause();
		ScreenHelper.stopSession(session);
		// Cleared so that no reference to the stopped session is kept until the next resume.
		session = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adNetwork != null)
			adNetwork.destroy();
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String requestID) {
	}

	@Override
	public void onDataError(Exception e, String requestID, Object plusOneVals) {
	}

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataReady(Object data, String requestID) {
	}

	@Override
	public void onDataReady(Object data, String requestID, Object plusOneVals) {
	}
}
