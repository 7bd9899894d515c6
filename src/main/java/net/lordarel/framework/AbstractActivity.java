/*
 * Shared setup for simple activities. onCreate stores the application context in App, then fetches
 * the preference and configuration managers, in that order, and keeps the intent's extras. Every
 * data callback is empty, so a subclass overrides only the forms it uses.
 */
package net.lordarel.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.lordarel.config.ConfigManager;
import net.lordarel.events.OnDataReadyListener;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PreferenceManager;

/**
 *         Base of the plain screens without an action bar (popups and hand-overs to other apps):
 *         the shared fields and empty data callbacks.
 */
public abstract class AbstractActivity extends Activity implements OnDataReadyListener {
	protected Context context;
	/**
	 * The intent's extras, or null when it has none.
	 */
	protected Bundle extras;
	protected PreferenceManager prefMan;
	/**
	 * Null while no configuration has been saved; initConfigManager() reads it again.
	 */
	protected ConfigManager confMan;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected String serviceUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App must hold the context before PreferenceManager.get() and ConfigManager.get().
		App.set(getApplicationContext());
		// The activity itself, not the application context given to App.
		context = this;
		prefMan = PreferenceManager.get();
		extras = getIntent().getExtras();
		// Called last, so an override already finds context, prefMan and extras set.
		initConfigManager();
	}

	protected void initConfigManager() {
		confMan = ConfigManager.get();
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
