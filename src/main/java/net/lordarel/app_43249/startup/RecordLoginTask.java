/*
 * Sends one HTTP GET to the band URL from ConfigManager on an AsyncTask background thread each
 * time execute() is called. The response body is returned as the task's result.
 */
package net.lordarel.app_43249.startup;

import android.os.AsyncTask;
import android.os.Handler;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.HttpClient;

class RecordLoginTask extends StartupTaskAbstract {
    static final String TAG = RecordLoginTask.class.getName();

    RecordLoginTask(Handler target) {
        super(target);
    }

    public void execute() {
        // A new AsyncTask is built on every call because an AsyncTask instance can only be
        // executed once.
        new RecordLogin().execute();
    }

    private class RecordLogin extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String url = ConfigManager.get().getBandUrl();
            String result = HttpClient.get().makeHttpGetRequestGetString(url);
            return result;
        }
    }
}
