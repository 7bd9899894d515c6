/*
 * Completes a Weibo sign-in in a web view. didLogin, called from onPageStarted, looks for an
 * access token in each URL and stores the token and its expiry. On success the web cookies are
 * cleared and login fetches the verify URL on a worker thread, then posts handleLoginResult back
 * through the handler. A non-empty server response closes the screen with result 111; an empty one
 * shows the web view again.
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
import net.lordarel.framework.AbstractWebLogin;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

public class WeiboLogin extends AbstractWebLogin {
	

	public final static String TAG = WeiboLogin.class.getName();
	
	@Override
	protected String getLoginUrl() {
		return confMan.getWeiboLoginUrl();
	}
	
	@Override
	protected void login() {
		
		// The web view is hidden while the token is verified.
		progress.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		
		// GET LOGIN RESULT FROM SERVER //
		
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = null;
				httpClient = HttpClient.get();
				// Uses the token just stored by didLogin, so login must run after it.
				String url = confMan.getWeiboVerifyUrl(prefMan.getString("weibo_token"));
					
				// loginResult is written on the worker thread and read only after the post to the
				// handler.
				loginResult = httpClient.makeHttpGetRequestGetString(url);
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleLoginResult();
					}
				});
			}
		}, Strings.build(new String[]{TAG, "->", "loginWeibo()"})).start();
	}
	
	@Override
	protected void handleLoginResult() {
		
		progress.setVisibility(View.GONE);
		if(!Utils.isEmpty(loginResult)) {
			// login succeeded
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
			// Returns result code 111 with the launching intent before closing.
			setResult(111, getIntent());
			finish();
		} else {
		
			webView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClientImpl();
	}

	private final class WebViewClientImpl extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the web view from loading the URL. That happens for URLs
			// containing the checked host string but not the Weibo login URL resource; every other
			// URL loads normally.
			if(url.contains(getString(R.string.weibo_login_url)) == false && url.contains("http://appmaker.example")){
				return true;
			}else{
				return false;
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.contains(getString(R.string.weibo_login_url))) {
				progress.setVisibility(View.VISIBLE);
			}
			// Checked on every page start, so the redirect carrying the token triggers login as
			// soon as it begins loading.
			if (didLogin(url)) {
				try {
					// Clearing cookies means a later sign-in here does not reuse the current Weibo
					// web session.
					CookieManager.getInstance().removeAllCookie();
					CookieManager.getInstance().removeSessionCookie();
				} catch(Exception ex) {
					Log.e(TAG, "Unable to remove WEIBO webView cookies", ex);
				}
				login();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e(TAG, description);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler sslErrorHandler, SslError error) {
			// Any SSL error cancels the load instead of proceeding.
			sslErrorHandler.cancel();
		}

		// ********** custom methods ********** //

		public boolean didLogin(String url) {
			try {
				// if logged in, token param should be set in query string
				Uri uri = Uri.parse(url.replace("#", "?"));

				String token = uri.getQueryParameter("access_token");
				String exp = uri.getQueryParameter("expires_in");
				if(!Utils.isEmpty(token)) {
					prefMan.setString("weibo_token", token);
					if(Utils.isEmpty(exp)) {
						prefMan.setString("weibo_exp", "0");
					} else {
						Date now = new Date();
						// The expiry is stored as absolute epoch milliseconds. For example, an
						// expires_in of 3600 seconds gives now + 3,600,000 ms, and a missing value
						// stores "0".
						Long expTimestamp = now.getTime()+ (Long.parseLong(exp)*1000);
						prefMan.setString("weibo_exp", Long.toString(expTimestamp));
					}
					return true;
				} else {
					return false;
				}
			} catch(Exception ex) {
				// A non-numeric expires_in makes parseLong throw, so the method returns false even
				// though the token was already saved.
				Log.e(TAG, "", ex);
				return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}
		

	}

}
