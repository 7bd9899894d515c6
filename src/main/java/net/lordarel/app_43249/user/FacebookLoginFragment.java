/*
 * Runs a social-network login inside a WebView shown as a dialog, and reports the outcome to a
 * listener instead of returning an activity result. login() is empty because page callbacks drive
 * the whole flow. onPageStarted dismisses on a cancel marker, rewrites some host names, and calls
 * didLogin to store a session key and user id from the URL. It then loads the verify URL built
 * from that user id. When that exact page finishes, cookies are cleared, the dialog is dismissed
 * and a LoginEvent with state 106 and arg1 "facebook" is sent.
 */
package net.lordarel.app_43249.user;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import net.lordarel.app_43249.R;
import net.lordarel.events.LoginEvent;
import net.lordarel.framework.AbstractLoginDialogFragment;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;

public class FacebookLoginFragment extends AbstractLoginDialogFragment {
    public static final String TAG = FacebookLoginFragment.class.getName();

    @Override
    protected String getLoginUrl() {
       
        return this.confMan.getFacebookLoginUrl();
    }
    @Override
    protected void login() {
        
    }
    @Override
    protected void handleLoginResult() {
        // The confirmation toast is optional, but the dismiss and the listener event always
        // follow.
        if(showLoginConfirmation){
            MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_SHORT,  215132); ///Wenn der User sich sicher eingeloggt hat, zeige kurze info
        }
        this.dismiss();
        // With no listener the dialog just closes, and the only trace of the login is the
        // preferences written by didLogin.
        if(listener!=null){
            LoginEvent e = new LoginEvent();
            e.state = 106;
            e.arg1 = "facebook";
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
            // Returning false keeps every navigation inside this WebView, so onPageStarted sees
            // each redirect, including the one that carries the session.
            return false;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
            String lUrl = url;
            // The order of these checks matters: cancel and host rewrites are handled before
            // didLogin, so those URLs never write login preferences.
            if(lUrl.endsWith("facebookCancel")){
                dismiss();
            }else if(lUrl.contains("http://www.facebook.com/connect/uiserver.php?app_id=")&&lUrl.contains("www.appmaker.example")){
                lUrl = lUrl.replace("www.appmaker.example", "appmaker.example");
                view.loadUrl(lUrl);
            }else if (lUrl.contains("facebook.com/l.php") && lUrl.contains("facebookSession")) {
                lUrl.replace("www.appmaker.example", "appmaker.example");
                view.loadUrl(FacebookLoginFragment.this.confMan.getFacebookLoginUrl());
            }else if(didLogin(lUrl)) {
                String _url = FacebookLoginFragment.this.confMan.getFacebookVerifyUrl(prefMan.getString("fbuid"));
                view.loadUrl(_url);
            }else{
                super.onPageStarted(view, lUrl, favicon);
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {

            if(prefMan.getBoolean("isLoggedInFacebook")){
                String _url = FacebookLoginFragment.this.confMan.getFacebookVerifyUrl(prefMan.getString("fbuid"));
                // The URL must match the verify URL exactly. Other pages that finish only hide the
                // progress indicator.
                if(_url.equals(url)){
                    try {
                        // The WebView cookies are cleared before reporting, so the next login
                        // dialog starts without this session.
                        CookieManager.getInstance().removeAllCookie();
                        CookieManager.getInstance().removeSessionCookie();
                    } catch (Exception e) {
                        Log.d(TAG, "Unable to remove FB webView cookies");
                    }
                    handleLoginResult();
                }
            }
            progress.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
        
        /**
         * Decodes the URL, splits it on commas and scans each piece. From "session_key":"abc" it
         * takes the text after :" without the last character, giving abc. From "uid":123} it takes
         * the text between ':' and '}' without quotes, giving 123. Both values must be non-empty
         * to set the three preferences and return true.
         */
        public boolean didLogin(String url) {
            String sUrl = url;
            try {
                sUrl = URLDecoder.decode(sUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "", e);
                // If decoding fails, the method returns false and nothing is stored.
                return false;
            }
            String sessionKey = null;
            String fbuid = null;
            boolean result = true;
            StringTokenizer st = new StringTokenizer(sUrl, ",");
            String tk = null;
    
            while (st.hasMoreTokens() ) {
                tk = st.nextToken();
                if (tk.contains("session_key") ) {
                    int start = (tk.indexOf(":\"") + 2);
                    sessionKey = tk.substring(start, tk.length() -1);
                
                } 
                
                if (tk.contains("uid") ) {
                    int start = tk.indexOf(":") + 1;
                    int end = tk.indexOf("}");
                    if(end >= 0 )
                    fbuid = tk.substring(start, end).replace("\"", "");
                }
            }
            if ( !Utils.isEmpty(sessionKey) && !Utils.isEmpty(fbuid)) {
                prefMan.setBoolean("isLoggedInFacebook", true);
                prefMan.setString("fbsession", sessionKey);
                prefMan.setString("fbuid", fbuid);
            }else{
                result = false;
            }
            return result;
        }        
    }
    
    
    
}
