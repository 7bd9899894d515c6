/*
 * A Callable that returns the given activity to Home, reusing the existing Home instance and
 * clearing activities above it, and reports whether it navigated.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import net.lordarel.app_43249.home.Home;
import net.lordarel.config.ConfigManager;

public class BackToHome implements Callable<Boolean> {

	private Activity activity;
	
	public BackToHome(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public Boolean call() {
		ConfigManager confMan = ConfigManager.get();
		boolean alreadyHome = activity.getClass().equals(Home.class);
		// Returns false, doing nothing, when the activity is already Home or no ConfigManager
		// instance exists.
		if (!alreadyHome && confMan != null) {
			Intent intent = new Intent(App.get(), Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			return true;
		}
		return false;
	}
}
