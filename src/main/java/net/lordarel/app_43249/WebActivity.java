/*
 * Loads the container's service URL in its WebView with JavaScript on, using MoroWebViewClient for
 * link handling. It reports each finished page to the container.
 */
package net.lordarel.app_43249;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lordarel.framework.AbstractWebContainer;
import net.lordarel.helpers.MoroWebViewClient;
import net.lordarel.helpers.Utils;

/**
 * A web page (the extra "url") under the extra "title": the web tab, links, a Twitter account.
 * Links tapped on the page open through LaunchActionHelper, as in the app's other web views.
 */
public class WebActivity extends AbstractWebContainer {
	public static final String TAG = WebActivity.class.getName();

	@Override
	protected WebViewClient createWebViewClient() {
		return new MoroWebViewClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished load, including later navigation inside the page, posts
				// webViewReady through the handler again.
				handler.post(webViewReady);
			}
		};
	}

	@Override
	protected void loadWebView() {
		// With no URL, the progress view is hidden and nothing is loaded.
		if (Utils.isEmpty(serviceUrl)) {
			progress.setVisibility(View.GONE);
			return;
		}
		progress.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serviceUrl);
	}
}
