/*
 * Builds a full-screen page holder. onCreate sets the full_web_view layout and the action bar,
 * then reads serviceUrl. It creates a WebView themed with the table background colour, gives it
 * the subclass's client and adds it to webview_wrapper to fill it, then calls loadWebView. The
 * progress view stays visible until webViewReady runs, and the WebView is destroyed with the
 * activity.
 */
package net.lordarel.framework;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;

import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.views.ProgressView;

/**
 *         Base of the screens that show a web page full size. serviceUrl starts as the extra
 *         "url"; loadWebView() is called once the view is set up, and again by subclasses whose
 *         address arrives later.
 */
public abstract class AbstractWebContainer extends AbstractActivityII {
	protected WebView webView;
	protected ProgressView progress;

	/**
	 * Hides the progress view once a page has loaded.
	 */
	protected Runnable webViewReady = new Runnable() {
		@Override
		public void run() {
			// Touches a view, so it must run on the UI thread, for example posted through handler.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_web_view);
		configActionBar();
		if (extras != null) {
			serviceUrl = extras.getString(IntentExtras.get("url"));
		}
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		webView = new WebView(this);
		webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
		webView.setWebViewClient(createWebViewClient());
		RelativeLayout webContainer = (RelativeLayout) findViewById(R.id.webview_wrapper);
		webContainer.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Called last, so subclasses can count on webView, progress and serviceUrl already being
		// set.
		loadWebView();
	}

	/**
	 * The client that watches the pages, set before the first load.
	 */
	protected abstract WebViewClient createWebViewClient();

	protected abstract void loadWebView();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}
}
