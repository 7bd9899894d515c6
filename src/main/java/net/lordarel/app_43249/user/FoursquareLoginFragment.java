/*
 * Runs an OAuth-style login in a WebView dialog and reports success to a listener. onPageStarted
 * rewrites some redirect_uri hosts, or else lets didLogin copy the text after access_token= into
 * preferences. A found token clears cookies and calls login(). login() requests the verify URL on
 * a background thread and posts handleLoginResult back through handler. An empty response just
 * dismisses the dialog. A filled one dismisses it and sends a LoginEvent with state 109 and arg1
 * "foursquare".
 */
package net.lordarel.app_43249.user;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.events.LoginEvent;
import net.lordarel.framework.AbstractLoginDialogFragment;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;

public class FoursquareLoginFragment extends AbstractLoginDialogFragment {
    public static final String TAG = FoursquareLoginFragment.class.getName();
    /**
     * Holds the verify URL that login() builds from the stored token on its worker thread.
     */
    protected String serviceUrl;
    
    @Override
    protected String getLoginUrl() {
        return this.confMan.getFoursquareLoginUrl();
    }
    @Override
        protected void login() {
            Thread t = ThreadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    HttpClient httpClient = HttpClient.get();
                    // This reads the token that didLogin stored, so login() must run only after a
                    // successful didLogin.
                    serviceUrl = confMan.getFoursquareVerifyUrl(prefMan.getString("token"));
                    loginResult = httpClient.makeHttpGetRequestGetString(serviceUrl);
    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleLoginResult();
                        }
                    });
                }
            }, Strings.build(new String[]{TAG, "->", "loginFoursquare()"}));
            t.start();
        }
    @Override
    protected void handleLoginResult() {
        // A null or empty response closes the dialog without a toast or a listener event, so the
        // listener hears nothing on failure.
        if(loginResult == null || loginResult.length() == 0){
            this.dismiss();
            return;
        }
        if(showLoginConfirmation){
            MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT,  215132);
        }
        this.dismiss();
        // Without a listener, the only result left behind is the token and flag that didLogin
        // wrote to preferences.
        if(listener!=null){
            LoginEvent e = new LoginEvent();
            e.state = 109;
            e.arg1 = "foursquare";
            listener.loginDialogFinished(e);
        }
    }
    @Override
    protected WebViewClient getWebClient() {
        return new WebViewClientImpl();
    }
    private final class WebViewClientImpl extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            String _url = url;
            if(_url.contains("redirect_uri=https://www.appmaker.example") && _url.contains("www.appmaker.example")){
                _url = _url.replace("www.appmaker.example", "appmaker.example"); 
                view.loadUrl(_url);
            }else{
                if (_url.contains("/services/foursquareconnect"))
                    progress.setVisibility(View.VISIBLE);

              // Cookies are cleared only once a token is found, so the pages before the redirect
              // keep their session.
              if(didLogin(_url)){

                  try {
                      CookieManager.getInstance().removeAllCookie();
                      CookieManager.getInstance().removeSessionCookie();
                  } catch (Exception e) {
                      Log.e(TAG, "Unable to remove FOURSQUARE webView cookies",e);
                  }    
                  if(prefMan.getBoolean("isLoggedInFoursquare")){
                      login();
                  }
                 
              }
              // Runs for every URL not rewritten above, whether or not a token was found.
              super.onPageStarted(view, _url, favicon);
            }
        }        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }
        public boolean didLogin(String url) {
            boolean result = true;
            String fragment = "access_token=";
            int start = url.indexOf(fragment);
            if (start > -1) {
                // The token is the remainder of the URL after the marker. For example,
                // "cb#access_token=XYZ" gives "XYZ".
                String token = url.substring(start + (fragment.length()), url.length());
                prefMan.setBoolean("isLoggedInFoursquare", true);
                prefMan.setString("token", token);
            }else{
                result = false;
            }
            return result;
        }
    }
}
