/*
 * Fetches store data from the config's store URL and acts on the returned link. An empty link
 * posts an error that shows a toast and closes the activity. A donation link opens in the external
 * browser and the activity closes. Any other link loads in the inherited web view, and a finished
 * page posts webViewReady to the handler.
 */
package net.lordarel.app_43249;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractWebContainer;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.models.StoreModel;

public class Store extends AbstractWebContainer {
    public static final String TAG = Store.class.getName();
    private String storeUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getStoreData();
    }

    private void getStoreData() {
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getStoreUrl();
        DataAccess.newInstance().getData(confMan.getStoreUrl(), "Store", this);
    }

    @Override
    public void onDataError(Exception pException) {
        handler.post(error);
    }

    @Override
    public void onDataReady(Object pData) {
        StoreModel dataModel = (StoreModel)pData;
        storeUrl = dataModel.getLink();

        // The empty check comes first, so neither the browser intent nor the web view is ever
        // given an empty URL.
        if (Utils.isEmpty(storeUrl))
            handler.post(error);
        else if (dataModel.isDonation()) {
            openBrowser(storeUrl);
            // Donations show nothing in the web view; the activity closes as soon as the browser
            // intent has started.
            finish();
        }
        else
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadWebView();
                }
            });
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            public void onPageFinished(WebView view, String _url) {
                handler.post(webViewReady);
            }
        };
    }

    @Override
    protected void loadWebView() {
        // The guard makes loadWebView do nothing if it is called before store data has arrived.
        if (!Utils.isEmpty(storeUrl))
            webView.loadUrl(storeUrl);
    }

    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
            MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
            finish();
        }
    };

    private void openBrowser(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
