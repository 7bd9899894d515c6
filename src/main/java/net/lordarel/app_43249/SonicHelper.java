/*
 * Connects the Sonic UI SDK to a FragmentActivity when the config carries an app id. init must run
 * first: it initializes the SDK once and adds an indicator view to sonic_ui_container. resume,
 * pause and destroy forward to the SDK only after that has happened. init, resume and pause each
 * re-apply the "cybeRenEnabled" preference to show or hide the container. The client callbacks
 * supply no custom rows and only recolor the navigator header.
 */
package net.lordarel.app_43249;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.SonicUI;
import com.cyberen.sdk.ui.SonicUIClient;
import com.cyberen.sdk.ui.activities.SonicContentNavigatorActivity;
import com.cyberen.sdk.ui.activities.SonicContentWebViewActivity;
import com.cyberen.sdk.ui.views.SonicIndicatorView;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;

public class SonicHelper implements SonicUIClient {

    public static final String TAG = SonicHelper.class.getName();

    private String cybeRenAppId;
    private FragmentActivity activity;
    /**
     * Set once the SDK is initialized. It prevents a second initialization and keeps lifecycle
     * calls from reaching an SDK that was never started.
     */
    private boolean sonicGuiInitialized;
    private LinearLayout sonicUIContainer;

    /**
     * Convenience method to determine if the Sonic SDK will be needed for this app.
     */
    public static boolean isNeeded() {
        return !Utils.isEmpty(ConfigManager.get().getValue(R.string.K_SONIC_NOTIFY_APP_ID));
    }

    public SonicHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void resume() {
        if (sonicGuiInitialized) {
            checkPreference();
            SonicUI.get().onActivityResume(activity);
        }
    }

    public void pause() {
        if (sonicGuiInitialized) {
            checkPreference();
            SonicUI.get().onActivityPause(activity);
        }
    }

    public void init() {

        cybeRenAppId = ConfigManager.get().getValue(R.string.K_SONIC_NOTIFY_APP_ID);
        // The container is looked up even when no app id is set, because checkPreference below
        // uses it on every init.
        sonicUIContainer = (LinearLayout)activity.findViewById(R.id.sonic_ui_container);

        if (!Utils.isEmpty(cybeRenAppId) && !sonicGuiInitialized) {
            SonicUI.get().initialize(activity, this, cybeRenAppId, R.class);
            SonicIndicatorView snIcon = new SonicIndicatorView(activity);
            sonicUIContainer.addView(snIcon);
            sonicGuiInitialized = true;
        }

        checkPreference();
    }

    public void destroy() {
        if (sonicGuiInitialized)
            SonicUI.get().shutdown();
    }

    private void checkPreference() {
        // The container is shown when the stored string reads as true; otherwise it is set to
        // GONE, so it takes no layout space.
        boolean prefOn = Utils.isTrue(PreferenceManager.get().getString("cybeRenEnabled"));
        sonicUIContainer.setVisibility(prefOn ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getNotificationIconResourceId() {
        return 0;
    }

    @Override
    public View getContentNavigatorRowView(View convertView, ViewGroup viewGroup,
            SonicContent content) {
        return null;
    }

    @Override
    public void decorateContentNavigatorActivity(SonicContentNavigatorActivity pActivity) {
        pActivity.findViewById(R.id.sonic_content_navigator_header).setBackgroundColor(-1);
    }

    @Override
    public void decorateContentWebViewActivity(SonicContentWebViewActivity pActivity) {
    }

    @Override
    public void heardSignal() {
        Log.v(TAG, "Sonic UI received signal");
    }
}
