/*
 * Shows a tapped push notification as a dialog. Extras from the intent fill the notification id,
 * message, title, queue id and action URL. A background task then makes sure config is loaded, and
 * onPostExecute posts either resume, which cancels the notification and shows the dialog, or
 * finish. Pressing OK starts a tracking request when a queue id exists, runs the action URL if one
 * is set, and finishes. A newer intent repeats the same path.
 */
package net.lordarel.app_43249;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivity;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

public class NotificationServicePopup extends AbstractActivity {
    public static final String TAG = NotificationServicePopup.class.getName();
    /**
     * The only dialog id this activity manages through showDialog and removeDialog.
     */
    private static final int DIALOG_NOTIFICATION = 0;

    private NotificationManager noteMan;

    private int notificationId;
    private String message;
    private String title;
    private String actionUrl;
    private String queueId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_service_popup);
        LinearLayout windowContainer = (LinearLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
        processExtras();
        new RetrieveConfigurationTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newer push was tapped: its extras replace the fields, and its dialog is built anew and
        // shown once config is confirmed, as on create.
        extras = intent.getExtras();
        processExtras();
        // Without this, showDialog would reuse the managed dialog created for the earlier push,
        // which still holds that push's title and message.
        removeDialog(DIALOG_NOTIFICATION);
        new RetrieveConfigurationTask().execute();
    }

    /**
     * With no extras, the fields keep their previous values, so a later intent without extras
     * still shows the earlier notification's data.
     */
    private void processExtras() {
        if (extras != null) {
            notificationId = extras.getInt(IntentExtras.get("id"));
            message = extras.getString(IntentExtras.get("message"));
            title = extras.getString(IntentExtras.get("title"));
            queueId = extras.getString(IntentExtras.get("queueId"));
            actionUrl = extras.getString(IntentExtras.get("action"));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_NOTIFICATION:
                //@formatter:off
                dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int whichButton) {
                        // The request runs on its own thread, so the action launch and finish()
                        // that follow do not wait for it.
                        if (!Utils.isEmpty(queueId))
                            trackPush();
                        if (Utils.isEmpty(actionUrl))
                            finish();
                        else {
                            new LaunchActionHelper(NotificationServicePopup.this, actionUrl, "RecentActivity").run();
                            finish();
                        }
                    }
                })
                .create();
                //@formatter:on
                break;
        }
        return dialog;
    }

    /**
     * Posted only after config is confirmed. The title fallback must come before showDialog,
     * because the dialog reads title only when it is first created.
     */
    private Runnable resume = new Runnable() {
        public void run() {
            if (Utils.isEmpty(title)) {
                // No title was given; substitute the app name in place of the title.
                title = confMan.getAppName();
            }
            noteMan = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Bundle.getInt returns 0 when the id extra is absent, so the cancel then targets
            // notification id 0.
            noteMan.cancel(notificationId);
            showDialog(DIALOG_NOTIFICATION);
        }
    };

    /**
     * Builds the key "queue-" plus queueId, asks the config manager for a "Push" tracking URL and
     * fires a GET on a named thread. The response string is ignored.
     */
    private void trackPush() {
        Thread thread = ThreadFactory.newThread(new Runnable() {
            public void run() {

                String trackingKey = Strings.build(new String[] {
                        "queue-", queueId
                });
                String url = confMan.getTrackingUrl("Push", trackingKey);
                HttpClient httpClient = HttpClient.get();
                httpClient.makeHttpGetRequestGetString(url);
            }
        }, Strings.build(new String[] {
                TAG, "->", "trackPush()"
        }));
        thread.start();
    }

    /**
     * doInBackground reloads config off the main thread only when confMan is missing.
     * onPostExecute runs on the UI thread and checks confMan again to choose what to post.
     */
    private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (confMan == null) {

                /*
                 * Key configuration data is missing. Re-initialize the config model and obtain all the data again.
                 */
                ConfigHelper.get().initConfigModel();
                initConfigManager();
                Log.v(TAG, "Corner case - if at all, where configMan is null because there is no"
                        + " data on disk. Attempting to fetch tab data.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A confMan that is still null after the reload means no config could be obtained, so
            // the popup closes instead of showing a dialog.
            if (confMan == null) {
                handler.post(finish);
            }
            else {
                handler.post(resume);
            }
        }
    }

    private Runnable finish = new Runnable() {
        public void run() {
            finish();
        }
    };
}
