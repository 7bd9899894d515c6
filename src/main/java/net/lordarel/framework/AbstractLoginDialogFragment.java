/*
 * Shows a login web page inside a title-less dialog, with the page behaviour left to subclasses.
 * When the dialog view is created, the layout is inflated and a fresh WebView is built with the
 * subclass's client and loaded with the subclass's login URL. The WebView is then placed in the
 * layout's wrapper. When the view is torn down, that WebView is destroyed, so each view creation
 * starts a new one. Callers set the listener and the confirmation flag through the two setters.
 */
package net.lordarel.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;

import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.events.ILoginDialogListener;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.views.ProgressView;

/**
 *         Presents a web based login UI in a dialog.
 */
public abstract class AbstractLoginDialogFragment extends DialogFragment {
    public final static String TAG_ABS_LOGIN = AbstractLoginDialogFragment.class.getName();

    protected ConfigManager confMan = ConfigManager.get();
    protected PreferenceManager prefMan = PreferenceManager.get();
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ProgressView progress;
    protected WebView webView;
    protected boolean showLoginConfirmation = true;
    /**
     * Listener, result and confirmation flag are only stored here; subclasses decide how to use
     * them.
     */
    protected String loginResult;
    protected ILoginDialogListener listener;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate, because the base class reads it when it
        // builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.full_web_view, container);
        progress = (ProgressView) rl.findViewById(R.id.progress_component_large);
        
        // The WebView is built on the application context from App, not on the hosting activity.
        webView = new WebView(App.get());
        webView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
        webView.getSettings().setJavaScriptEnabled(true);
        // Password saving is switched off so the page's login fields are not stored by the
        // WebView.
        webView.getSettings().setSavePassword(false);
        // The client is installed before loadUrl so that the subclass client also handles the
        // first page load.
        webView.setWebViewClient(getWebClient());
        webView.loadUrl(getLoginUrl());
        webView.requestFocus();

        RelativeLayout webContainer = (RelativeLayout) rl.findViewById(R.id.webview_wrapper);

        webContainer.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        webContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));

        return rl;
    }


    @Override
    public void onDestroyView() {
        // The WebView is destroyed and dropped here, and onCreateView builds a new one if the view
        // is created again.
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    public void setLoginDialogListener(ILoginDialogListener val) {
        listener = val;
    }

    public void setShowsConfirmation(boolean log) {
        showLoginConfirmation = log;
    }

    protected abstract WebViewClient getWebClient();

    protected abstract void login();

    protected abstract void handleLoginResult();

    protected abstract String getLoginUrl();
}
