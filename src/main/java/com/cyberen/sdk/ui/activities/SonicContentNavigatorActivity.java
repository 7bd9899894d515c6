/*
 * Lists content in a ListView and opens the tapped entry through SonicUI. onCreate requires a
 * SonicUIClient and checks that the named layout and list id exist. It binds a ContentListAdapter
 * and registers a receiver that reloads the adapter on each signal-heard broadcast; onDestroy
 * unregisters that receiver. The client receives the activity last, after the list is wired, so it
 * can decorate it. onResume restarts listening every time the screen returns.
 */
package com.cyberen.sdk.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.ui.SonicUI;
import com.cyberen.sdk.ui.internal.SonicResources;
import com.cyberen.sdk.ui.internal.SonicUIInternal;
import com.cyberen.sdk.ui.internal.adapters.ContentListAdapter;

public class SonicContentNavigatorActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SonicContentNavigatorActivity";

    private static final String LAYOUT_NAVIGATOR = "sonic_content_navigator_layout";
    private static final String ID_LIST = "sonic_content_list";

    private ListView listView;
    private ContentListAdapter mListAdapter;
    /**
     * Registered in onCreate after mListAdapter is set and unregistered in onDestroy, so each
     * signal-heard broadcast reloads the list while the activity is alive.
     */
    private BroadcastReceiver mActivationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "Reloading activations");
            if (mListAdapter != null)
                mListAdapter.reload();
        }
    };

    private void showContent(long contentID) {
        SonicUI.get().showContent(contentID);
    }

    public ListView getContentListView() {
        return this.listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast because the last step of onCreate calls this client to decorate the activity.
        if (SonicUI.get().getClient() == null)
            throw new RuntimeException("SonicUIClient can not be null when creating the navigator");

        SonicResources r = SonicUIInternal.getInternal().getResources();
        // Resources are resolved by name through SonicResources, so the host app must supply a
        // layout and an id with exactly these names.
        r.confirmResourcesExist(LAYOUT_NAVIGATOR, ID_LIST);
        setContentView(r.getResourceLayout(LAYOUT_NAVIGATOR));

        mListAdapter = new ContentListAdapter(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyberen.sdk.ACTION_SIGNAL_HEARD_INTENT");
        registerReceiver(mActivationReceiver, filter);

        // List view
        listView = (ListView)findViewById(r.getResourceId(ID_LIST));
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(this);

        SonicUI.get().getClient().decorateContentNavigatorActivity(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mActivationReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "Activation click");
        // Get the view holder of the clicked row
        ContentListAdapter.ContentViewHolder selectedItem = (ContentListAdapter.ContentViewHolder)view.getTag();

        showContent(selectedItem.contentID);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so listening restarts whenever the user
        // returns to the list.
        Sonic.get().startListening();
    }
}
