/*
 * Runs a login page in a dialog's WebView, looks for an access token in the URL of each page the
 * WebView starts, and stores the token and its expiry in preferences. Once a token is found, the
 * WebView cookies are cleared and the token is checked against a verify URL on a background
 * thread. The result is then handled on the handler's thread, which dismisses the dialog and, on
 * success, sends a LoginEvent to the listener. didLogin must store "weibo_token" before login()
 * runs, because login() reads it back from preferences.
 */
package net.lordarel.app_43249.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Date;

import net.lordarel.app_43249.R;
import net.lordarel.events.LoginEvent;
import net.lordarel.framework.AbstractLoginDialogFragment;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

public class WeiboLoginFragment extends AbstractLoginDialogFragment {
	
	public static final String TAG = WeiboLoginFragment.class.getName();
	
	@Override
	protected String getLoginUrl() {
		return confMan.getWeiboLoginUrl();
	}
	
	@Override
	protected void login() {
		// The blocking HTTP GET runs on a new named thread. Its response goes into the shared
		// loginResult field, and handleLoginResult is posted to the handler so that the view
		// changes happen off the worker thread.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				HttpClient client = HttpClient.get();
				String url = confMan.getWeiboVerifyUrl(prefMan.getString("weibo_token"));
				loginResult = client.makeHttpGetRequestGetString(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleLoginResult();
					}
				});
			}
		}, Strings.build(new String[] {TAG,"->","loginWeibo()"})).start();
	}
	
	@Override
	protected void handleLoginResult() {
		progress.setVisibility(View.GONE);
		// An empty verify response counts as failure. The dialog closes without notifying the
		// listener, so the listener only hears about a successful login.
		if(Utils.isEmpty(loginResult)) {
			Log.e(TAG, "Weibo token verification failed");
			dismiss();
			return;
		}
		if(showLoginConfirmation)
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
		dismiss();
		if(listener != null) {
			LoginEvent event = new LoginEvent();
			event.state = 111;
			event.arg1 = "weibo";
			listener.loginDialogFinished(event);
		}
	}
	
	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClientImpl();
	}
	
	private final class WebViewClientImpl extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			progress.setVisibility(View.VISIBLE);
			// Returning true stops the WebView from loading the URL. That happens only for URLs
			// that contain the vendor host but not the configured login URL; every other URL loads
			// normally. The spinner shown here is hidden again in onPageFinished.
			if(!url.contains(getString(R.string.weibo_login_url)) && url.contains("http://vendor.example")) {
				return true;
			}
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// didLogin has side effects: when it returns true, the token and expiry are already
			// saved. Cookies are then removed and verification starts, and the page is not passed
			// on to super.
			if(didLogin(url)) {
				//clear WEIBO cookies
				try {
					CookieManager.getInstance().removeAllCookie();
					CookieManager.getInstance().removeSessionCookie();
				} catch (Exception e) {
					Log.e(TAG, "Unable to remove WEIBO webView cookies", e);
				}
				login();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(TAG, description);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			sslHandler.cancel();
		}
		
		public boolean didLogin(String url) {
			try {
				// Swapping "#" for "?" lets Uri read fragment parameters as query parameters. For
				// example, "cb#access_token=abc&expires_in=3600" becomes
				// "cb?access_token=abc&expires_in=3600".
				Uri uri = Uri.parse(url.replace("#", "?"));
				String token = uri.getQueryParameter("access_token");
				String exp = uri.getQueryParameter("expires_in");
				if(Utils.isEmpty(token)) {
					return false;
				} else {
					prefMan.setString("weibo_token", token);
					if(Utils.isEmpty(exp)) {
						prefMan.setString("weibo_exp", "0");
					} else {
						Date now = new Date();
						// expires_in is in seconds, so it is scaled to milliseconds and added to
						// the current time. For example, 3600 gives now + 3,600,000 ms. A missing
						// value is stored as "0".
						Long expTimestamp = now.getTime() + (Long.parseLong(exp)*1000);
						prefMan.setString("weibo_exp", Long.toString(expTimestamp));
					}
					return true;
				}
			} catch (Exception e) {
				// A non-numeric expires_in lands here and returns false, although the token has
				// already been stored by then.
				Log.e(TAG, "", e);
				return false;
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}
}
