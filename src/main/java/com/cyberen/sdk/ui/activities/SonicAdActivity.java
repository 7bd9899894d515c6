/*
 * Shows one ad as a full-screen interstitial. onCreate builds a RelativeLayout holding a single
 * SonicAdView and clears the app's notifications. It then sends the launching intent through
 * onNewIntent, so the first launch and any later intent share one loading path. onNewIntent looks
 * up the content by the id in the intent extra and hands it to the ad view. Pause and resume are
 * reported to SonicUI.
 */
package com.cyberen.sdk.ui.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.SonicUI;
import com.cyberen.sdk.ui.ads.MraidView;
import com.cyberen.sdk.ui.views.SonicAdView;

public class SonicAdActivity extends Activity {
    private static final String TAG = "SonicAdActivity";
    private SonicAdView mAdView;
    private SonicContent mContent;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The ad view must exist before onNewIntent runs at the end of onCreate, because
        // onNewIntent dereferences mAdView. The null fourth argument is passed as given.
        mAdView = new SonicAdView(this, MraidView.ExpansionStyle.ENABLED, MraidView.NativeCloseButtonStyle.AD_CONTROLLED, null);
        mAdView.setInterstitial(true);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mAdView.setLayoutParams(adParams);
        layout.addView(mAdView);

        setContentView(layout);

        // cancelAll removes every notification this app has posted, not only one that may have
        // opened this ad.
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Force parsing of the intent
        onNewIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing extra yields the id 0L. When no content matches, only an error is logged, and
        // the view keeps whatever it last showed because loadContent is not called.
        SonicContent content = Sonic.get().getContent(intent.getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0L));
        if (content == null) {
            Log.e(TAG, "No content");
        } else
            mAdView.loadContent(this.getApplicationContext(), content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.cyberen.sdk.ui.SonicUI.get().onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.cyberen.sdk.ui.SonicUI.get().onActivityResume(this);
    }
}
