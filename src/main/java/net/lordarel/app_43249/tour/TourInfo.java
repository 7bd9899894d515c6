/*
 * Shows a tour event's details: action rows from TourInfoListAdapter, with an HTML body in a
 * WebView footer. Every value comes from the extras in onAttach and is exposed through getters,
 * which the adapter reads when it is constructed. Buying goes either to the Checkout library
 * through launchLiveNation or to the link. Check-in activity results are passed to the adapter,
 * and all other results go to TourDetail.
 */
package net.lordarel.app_43249.tour;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.livenation.mobile.android.library.checkout.Checkout;
import com.livenation.mobile.android.library.checkout.ui.theme.KeystoneTheme;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractListFragment;
import net.lordarel.helpers.App;
import net.lordarel.helpers.MoroWebViewClient;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Versions;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.helpers.WebHelper;

public class TourInfo extends AbstractListFragment {

    @SuppressWarnings("unused")
    public static final String TAG = TourInfo.class.getName();

    private String body;
    private String link;

    private String date;
    private String time;
    private String lon;
    private String lat;
    private String mapCaption;
    private String liveNationEventId;

    private WebView webView;

    private TourInfoListAdapter listAdapter;

    private Checkout tmCheckout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        body = extras.getString(IntentExtras.get("body"));
        lon = extras.getString(IntentExtras.get("lon"));
        lat = extras.getString(IntentExtras.get("lat"));
        link = extras.getString(IntentExtras.get("link"));
        date = extras.getString(IntentExtras.get("date"));
        time = extras.getString(IntentExtras.get("time"));
        mapCaption = extras.getString(IntentExtras.get("caption"));
        liveNationEventId = extras.getString(IntentExtras.get("liveNationEventId"));
        // Order matters: the adapter's constructor calls initItems, which reads these getters, so
        // every extra must be assigned before this line.
        listAdapter = new TourInfoListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());
        setListAdapter(listAdapter);
    }

    @TargetApi(11) @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.list_simple, container, false);

        webView = new WebView(getActivity());
        webView.setWebViewClient(new MoroWebViewClient(getActivity()));

        // Only on Honeycomb and later, where setLayerType exists; the list gets the same software
        // layer in onActivityCreated.
        if (Versions.minHoneycomb()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (!Utils.isEmpty(body)) {
            // A color value of 0 is fully transparent, so the list background shows behind the
            // HTML.
            webView.setBackgroundColor(0);
            String formattedContent = WebHelper.constructWebDetail(body);
            if (!Utils.isEmpty(formattedContent)) {
                WebHelper.loadWebPage(webView, formattedContent);
            }
        } else {
            // The WebView is still added as a footer in onActivityCreated, just hidden.
            webView.setVisibility(View.GONE);
        }

        return view;
    }

    @TargetApi(11) @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = getListView();
        if (Versions.minHoneycomb()) {
            lv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The footer is added before ViewBuilder.listView configures the list with the adapter.
        lv.addFooterView(webView, null, true);
        ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), true);
    }

    @Override
    public boolean hasBackgroundImage() {
        final TourDetail parent = (TourDetail) getActivity();
        return parent.hasBackgroundImage();
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView before the rest of the view is torn down; setting it to null makes
        // a second call do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    public String getDateTimeRange() {
        // Joins date and time with one space. When time is empty only date is returned, and that
        // may itself be null.
        return !Utils.isEmpty(time) ? Strings.build(date, " ", time) : date;
    }

    public String getLatitude() {
        return lat;
    }

    public String getLongitude() {
        return lon;
    }

    public String getMapCaption() {
        // Spaces and newlines become '+', e.g. "a b\nc" gives "a+b+c"; null gives an empty string.
        return mapCaption == null ? "" : mapCaption.replace(" ", "+").replace("\n", "+");
    }

    public String getLink() {
        // Never returns null, so callers can test for emptiness directly.
        return link == null ? "" : link;
    }

    public String getLiveNationEventId() {
        return liveNationEventId == null ? "" : liveNationEventId;
    }

    public void launchLiveNation() {
        // A null or empty event id does nothing.
        if (!Utils.isEmpty(liveNationEventId)) {

            // Create a new Checkout.
            if (tmCheckout == null) {
                tmCheckout = new Checkout(App.get());

                // Set theme.
                KeystoneTheme theme = new KeystoneTheme(ThemeManager.get().getLiveNationTheme());
                tmCheckout.setTheme(theme);
            }

            // Open the ticket search for the event.
            tmCheckout.startFindTicketActivity(getActivity(), liveNationEventId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 208:

                // The check-in flow's result carries the chosen account type; without that extra
                // nothing is checked in.
                if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
                    String type = data.getStringExtra(IntentExtras.get("accountType"));
                    listAdapter.checkin(type);
                }
                break;

            default:
                // pass the result to the parent activity that might need to pass it to fragments manually
                ((TourDetail)getActivity()).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
