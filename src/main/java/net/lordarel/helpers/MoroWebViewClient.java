/*
 * Intercepts every link the web view would load and hands it to LaunchActionHelper, naming the
 * activity's class as the source.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that shows content: a tapped link (moro, web, mail, phone) opens through
 * LaunchActionHelper instead of inside the view.
 */
public class MoroWebViewClient extends WebViewClient {

	private Activity activity;

	public MoroWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		new LaunchActionHelper(activity, url, activity.getClass().getSimpleName()).run();
		// True tells the web view not to load the url itself.
		return true;
	}
}
