/*
 * Runs the inherited web login for Renren. The web view's client checks each page start for the
 * token redirect. On seeing it, the client clears the web view's cookies, shows the progress view
 * and calls login. login checks the stored token with the server on a new thread and posts the
 * answer through handler, so handleLoginResult runs on the handler's thread, where it may touch
 * views and dismiss the dialog.
 */
package net.lordarel.app_43249.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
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

/**
 * Renren login dialog, as WeiboLoginFragment: the access token and its lifetime are read from the
 * redirect URL in the web view, stored as renren_token and renren_exp, then verified with the
 * server. Reports 114 when the server accepted the token, 0 otherwise.
 */
public class RenrenLoginFragment extends AbstractLoginDialogFragment {

	public static final String TAG = RenrenLoginFragment.class.getName();

	@Override
	protected String getLoginUrl() {
		return confMan.getRenrenLoginUrl();
	}

	@Override
	protected void login() {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// didLogin stored the token just before login was called, so it is read back from
				// preferences here.
				String url = confMan.getRenrenVerifyUrl(prefMan.getString("renren_token"));
				// handleLoginResult counts any non-empty answer as acceptance and an empty one as
				// failure.
				loginResult = HttpClient.get().makeHttpGetRequestGetString(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleLoginResult();
					}
				});
			}
		}, Strings.build(new String[] { TAG, "->", "loginRenren()" })).start();
	}

	@Override
	protected void handleLoginResult() {
		progress.setVisibility(View.GONE);
		boolean success = !Utils.isEmpty(loginResult);
		if (success && showLoginConfirmation)
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT, 215132);
		if (!success) {
			// the token was not accepted: it does not count as a login
			prefMan.setString("renren_token", "");
		}
		// The dialog is dismissed before the listener hears the result, so the listener may finish
		// its activity at once.
		dismiss();
		if (listener != null) {
			LoginEvent event = new LoginEvent();
			event.state = success ? 114 : 0;
			event.arg1 = "renren";
			listener.loginDialogFinished(event);
		}
	}

	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClientImpl();
	}

	private final class WebViewClientImpl extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (didLogin(url)) {
				try {
					// Cookies are cleared so a later login page in this web view does not start
					// inside this session.
					CookieManager.getInstance().removeAllCookie();
					CookieManager.getInstance().removeSessionCookie();
				} catch (Exception e) {
					Log.e(TAG, "Unable to remove RENREN webView cookies", e);
				}
				progress.setVisibility(View.VISIBLE);
				login();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		/**
		 * The token redirect carries "access_token" and "expires_in" (seconds) after "#".
		 */
		private boolean didLogin(String url) {
			// Worked case: "...#access_token=abc&expires_in=3600" becomes
			// "...?access_token=abc&expires_in=3600", so the fragment can be read as query
			// parameters.
			Uri uri = Uri.parse(url.replace("#", "?"));
			String token = uri.getQueryParameter("access_token");
			if (Utils.isEmpty(token))
				return false;
			prefMan.setString("renren_token", token);
			String exp = uri.getQueryParameter("expires_in");
			if (Utils.isNumeric(exp)) {
				// The expiry is an absolute time in milliseconds: with expires_in 3600 it is the
				// current time plus 3,600,000.
				prefMan.setString("renren_exp", Long.toString(new Date().getTime() + Long.parseLong(exp) * 1000));
			} else {
				prefMan.setString("renren_exp", "0");
			}
			return true;
		}
	}
}
