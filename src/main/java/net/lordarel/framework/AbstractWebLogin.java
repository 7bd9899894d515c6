/*
 * onCreate builds the login page's WebView: themed background, JavaScript on, password saving off
 * and the subclass's client, then it loads getLoginUrl. Only then is the view added full size to
 * webview_wrapper and focused. Subclasses supply the client and the address and implement login
 * and handleLoginResult. loginResult carries the verification answer from the one to the other.
 */
package net.lordarel.framework;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;

import net.lordarel.config.ThemeManager;
import net.lordarel.views.ProgressView;

/**
 *         Presents a web based login page as a screen, as AbstractLoginDialogFragment does in a
 *         dialog. The subclass's client watches the pages, stores what the login yields and
 *         calls login(), which verifies it and answers through handleLoginResult().
 */
public abstract class AbstractWebLogin extends AbstractActivityII {
	protected ProgressView progress;
	protected WebView webView;
	/**
	 * The server's answer to the verification; empty when it failed.
	 */
	protected String loginResult;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_web_view);
		configActionBar();
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		webView = new WebView(this);
		webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
		// Enabled before loadUrl, so scripts already run on the first page.
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps the WebView from offering to store credentials typed into the login page.
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(getWebClient());
		webView.loadUrl(getLoginUrl());
		RelativeLayout webContainer = (RelativeLayout) findViewById(R.id.webview_wrapper);
		webContainer.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Focus sends key input to the page's fields without the user first tapping the page.
		webView.requestFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * Set before the first loadUrl so it sees the initial request.
	 */
	protected abstract WebViewClient getWebClient();

	protected abstract void login();

	protected abstract void handleLoginResult();

	protected abstract String getLoginUrl();
}
