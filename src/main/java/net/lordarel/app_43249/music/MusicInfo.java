/*
 * Shows an HTML body, passed in the fragment's arguments under the "body" extra, in a WebView
 * inside a full-size ScrollView. onCreate keeps the arguments and onCreateView reads the body from
 * them. The formatted content is loaded only if it is not empty. onDestroy destroys the WebView.
 */
package net.lordarel.app_43249.music;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.MoroWebViewClient;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;
import net.lordarel.helpers.WebHelper;

public class MusicInfo extends Fragment {

	public static final String TAG = MusicInfo.class.getName();
	private Bundle extras;
	
	/** Web fields **/
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getArguments();
	}
	
	@TargetApi(11)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String body = extras.getString(IntentExtras.get("body"));
		ScrollView sv = new ScrollView(getActivity());
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		webView = new WebView(getActivity());
		webView.setWebViewClient(new MoroWebViewClient(getActivity()));
        // A zero color is fully transparent, so whatever is behind the fragment shows through.
        webView.setBackgroundColor(0x0);
        
        // On Honeycomb and later, both views are set to software layers.
        if(Versions.minHoneycomb()){
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			sv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
        
        String formattedContent = WebHelper.constructWebDetail(body);
        if(!Utils.isEmpty(formattedContent)){ WebHelper.loadWebPage(webView, formattedContent); }
		sv.addView(webView);
		
		return sv;		
	}
	
	@Override
	public void onDestroy() {
		// The WebView is destroyed before super.onDestroy. Nulling the field makes a second call
		// do nothing.
		destroyWebView();
		super.onDestroy();
	}
	
	private void destroyWebView(){
		if(webView != null){
			webView.destroy();
			webView = null;
		}
	}
	
	private boolean hasBackgroundImage(){
		return ((MusicDetail)getActivity()).hasBackgroundImage();
	}
}
