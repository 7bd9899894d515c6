/*
 * Shows a video's description as linkified HTML in a WebView, placed as a list footer under an
 * optional buy row. The description and buy URL are read from the fragment's extras. onAttach
 * builds the list adapter before onActivityCreated attaches it and the footer to the list. The
 * WebView is released when the view is destroyed.
 */
package net.lordarel.app_43249.videos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;

import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.MoroWebViewClient;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.helpers.WebHelper;

public class VideosDetailDescription extends AbstractListFragment {
	
	/** Constants ******************************************************/
	public static final String TAG = VideosDetailDescription.class.getName();
	
	/** Instance Variables *********************************************/	
	private WebView webView;
	private VideosDetailDescriptionListAdapter listAdapter;
	
	/** LifeCycle Methods **********************************************/
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter is created at attach time so it already exists when onActivityCreated hands
		// it to the list.
		listAdapter = new VideosDetailDescriptionListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
		listAdapter.setBuyUrl(extras.getString(IntentExtras.get("buyUrl")));
	}
	
	@TargetApi(11)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String content = extras.getString(IntentExtras.get("description"));
    	
        // initialize the webview components
    	webView = new WebView(getActivity());
    	webView.setWebViewClient(new MoroWebViewClient(getActivity()));
		if (Versions.minHoneycomb()) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
    	
        // only display the webview if there is content
        if (! Utils.isEmpty(content)) {
            // A color of 0 is fully transparent, so the list background shows behind the text.
            webView.setBackgroundColor(0);
            Spannable sp = new SpannableString(content);
            // Linkify turns URLs, emails and phone numbers into link spans, and Html.toHtml turns
            // those spans into anchor tags before WebHelper wraps the markup.
            Linkify.addLinks(sp, Linkify.ALL);
            String finalContent = WebHelper.constructWebDetail(Html.toHtml(sp));
            if (! Utils.isEmpty(finalContent)){WebHelper.loadWebPage(webView, finalContent);}
        } else {
        	// With no description the WebView is still added as the footer, just hidden.
        	webView.setVisibility(View.GONE);
        }     

		lv = getListView();
		// As a footer, the WebView sits after the adapter's rows, so a buy row, when present,
		// appears above the description.
		lv.addFooterView(webView, null, true);
        ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage());
	}
	
	@Override
	public boolean hasBackgroundImage() {
		// The host activity must be a VideosDetail, or this cast throws ClassCastException.
		return ((VideosDetail) getActivity()).hasBackgroundImage();
	}
	
	@Override
	public void onDestroyView() {
		destroyWebview();
		super.onDestroyView();
	}
	
	private void destroyWebview() {
		// Nulling the field after destroy makes a repeated call a no-op.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
}
