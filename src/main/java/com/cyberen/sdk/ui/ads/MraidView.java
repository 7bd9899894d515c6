package com.cyberen.sdk.ui.ads;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.ui.ads.factories.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A WebView showing an MRAID ad. The ad's page gets a small "mraid" object whose calls come back
 * as mraid://<command>?<params> and run through MraidCommandRegistry.
 */
public class MraidView extends WebView {

    private static final String TAG = "MraidView";

    public enum ExpansionStyle {
        ENABLED
    }

    public enum NativeCloseButtonStyle {
        AD_CONTROLLED
    }

    public enum PlacementType {
        INLINE, INTERSTITIAL
    }

    public enum ViewState {
        LOADING, DEFAULT, EXPANDED, HIDDEN
    }

    public interface OnCloseListener {
        void onClose(MraidView view, ViewState newViewState);
    }

    public interface OnFailureListener {
        void onFailure(MraidView view);
    }

    public interface OnReadyListener {
        void onReady(MraidView view);
    }

    /**
     * The page's side of the bridge: commands go out as navigations, state and events come in
     * through mraid._fire.
     */
    private static final String BRIDGE = "<script type=\"text/javascript\">(function(){"
            + "var state='loading',listeners={};"
            + "function call(c,p){var q=[];for(var k in p){if(p[k]!==undefined&&p[k]!==null)"
            + "q.push(k+'='+encodeURIComponent(p[k]));}"
            + "window.location='mraid://'+c+(q.length?'?'+q.join('&'):'');}"
            + "window.mraid={getVersion:function(){return '1.0';},"
            + "getState:function(){return state;},"
            + "getPlacementType:function(){return '%s';},"
            + "isViewable:function(){return true;},"
            + "addEventListener:function(e,f){(listeners[e]=listeners[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){var l=listeners[e]||[],i=l.indexOf(f);if(i>=0)l.splice(i,1);},"
            + "close:function(){call('close',{});},"
            + "expand:function(u){call('expand',{url:u});},"
            + "open:function(u){call('open',{url:u});},"
            + "useCustomClose:function(b){call('usecustomclose',{shouldUseCustomClose:b});},"
            + "_fire:function(e,a){if(e=='stateChange')state=a;"
            + "var l=(listeners[e]||[]).slice();for(var i=0;i<l.length;i++)l[i](a);}};"
            + "})();</script>";

    private final ExpansionStyle mExpansionStyle;
    private final NativeCloseButtonStyle mNativeCloseButtonStyle;
    private final PlacementType mPlacementType;
    /**
     * Starts as LOADING; onPageFinished moves it to DEFAULT once, and only from LOADING.
     */
    private ViewState mViewState = ViewState.LOADING;

    private final MraidDisplayController mDisplayController;
    private final MraidBrowserController mBrowserController;

    private OnCloseListener mOnCloseListener;
    private OnFailureListener mOnFailureListener;
    private OnReadyListener mOnReadyListener;

    public MraidView(Context context, ExpansionStyle expansionStyle,
            NativeCloseButtonStyle closeButtonStyle, PlacementType placementType, AttributeSet attrs) {
        super(context, attrs);
        mExpansionStyle = expansionStyle;
        mNativeCloseButtonStyle = closeButtonStyle;
        mPlacementType = placementType;
        mDisplayController = new MraidDisplayController(this);
        mBrowserController = new MraidBrowserController(this);

        // JavaScript must be on for the bridge script and for the javascript: URLs that fire
        // sends.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new MraidWebViewClient());
    }

    MraidDisplayController getDisplayController() {
        return mDisplayController;
    }

    MraidBrowserController getBrowserController() {
        return mBrowserController;
    }

    ExpansionStyle getExpansionStyle() {
        return mExpansionStyle;
    }

    NativeCloseButtonStyle getNativeCloseButtonStyle() {
        return mNativeCloseButtonStyle;
    }

    PlacementType getPlacementType() {
        return mPlacementType;
    }

    ViewState getViewState() {
        return mViewState;
    }

    void setViewState(ViewState state) {
        mViewState = state;
        // The lowercase name goes to the page, e.g. EXPANDED is sent as "expanded", which is what
        // the bridge's getState then returns.
        fire("stateChange", state.name().toLowerCase());
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public void setOnFailureListener(OnFailureListener listener) {
        mOnFailureListener = listener;
    }

    public void setOnReadyListener(OnReadyListener listener) {
        mOnReadyListener = listener;
    }

    void notifyClosed() {
        if (mOnCloseListener != null) {
            // Passes the state at the moment of closing; when called from
            // MraidDisplayController.close this is HIDDEN.
            mOnCloseListener.onClose(this, mViewState);
        }
    }

    /**
     * Expands to the full screen, with the native close button unless the ad draws its own.
     */
    public void expand() {
        // Uses the screen size captured by the display controller and passes false for custom
        // close, so with AD_CONTROLLED the native button appears; it does nothing unless the ad is
        // in DEFAULT state with expansion enabled.
        mDisplayController.expand(null, mDisplayController.mScreenWidth,
                mDisplayController.mScreenHeight, false, false);
    }

    /**
     * Fetches the ad's page on the calling thread (not the main one: SonicAdView calls this from
     * a worker) and shows it with the bridge in front. A page that cannot be fetched is reported
     * to the failure listener.
     */
    @Override
    public void loadUrl(final String url) {
        String html;
        try {
            DefaultHttpClient client = HttpClientFactory.create();
            HttpResponse response = client.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
            // Any non-2xx status, e.g. 404, is turned into an exception so it takes the same
            // failure path as a network error.
            if (status < 200 || status >= 300) {
                throw new Exception("HTTP " + status);
            }
            html = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Failed to load ad " + url, e);
            // The listener is called through post so it runs on the view's thread even though this
            // method runs on a worker.
            post(new Runnable() {
                public void run() {
                    if (mOnFailureListener != null) {
                        mOnFailureListener.onFailure(MraidView.this);
                    }
                }
            });
            return;
        }
        // The bridge goes before the ad's HTML so window.mraid exists when the ad's own scripts
        // run.
        final String page = String.format(BRIDGE, mPlacementType.name().toLowerCase()) + html;
        post(new Runnable() {
            public void run() {
                // The ad URL is the base so relative links in the page resolve against it; loading
                // data rather than a URL keeps this override from being entered again.
                loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
            }
        });
    }

    private void fire(String event, String argument) {
        // Calls WebView's own loadUrl, since this class's override would try to fetch the
        // javascript: URL over HTTP; the window.mraid guard skips pages without the bridge.
        // Arguments go inside single quotes unescaped, which suits the lowercase state names and
        // empty strings passed here.
        super.loadUrl("javascript:window.mraid&&mraid._fire('" + event + "','" + argument + "');");
    }

    private class MraidWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if ("mraid".equals(uri.getScheme())) {
                Map<String, String> params = new HashMap<String, String>();
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
                MraidCommand command = MraidCommandRegistry.createCommand(uri.getHost(), params,
                        MraidView.this);
                if (command != null) {
                    command.execute();
                } else {
                    Log.w(TAG, "Unknown MRAID command: " + url);
                }
            } else {
                mBrowserController.open(url);
            }
            // Returning true for every URL keeps the ad's page from ever navigating away inside
            // this view.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The guard keeps later page finishes from firing ready again or resetting an expanded
            // or hidden ad to DEFAULT.
            if (mViewState == ViewState.LOADING) {
                setViewState(ViewState.DEFAULT);
                fire("ready", "");
                if (mOnReadyListener != null) {
                    mOnReadyListener.onReady(MraidView.this);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors the WebView reports while loading also go to the failure listener, in
            // addition to the HTTP check in loadUrl.
            if (mOnFailureListener != null) {
                mOnFailureListener.onFailure(MraidView.this);
            }
        }
    }
}
