/*
 * Reads the airplane-mode system setting on each broadcast. When the value differs from the last
 * one seen, it stores it and forwards it to a media streamer: the one bound through
 * MediaPlayerTask, else the widget's streamer if that exists.
 */
package net.lordarel.app_43249;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import net.lordarel.app_43249.home.MediaPlayerTask;
import net.lordarel.widget.MoroWidgetProvider;

public class ServiceStateBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = ServiceStateBroadcastReceiver.class.getName();
    /**
     * Static, so it is shared by every receiver instance. It stays null until the first broadcast,
     * which means the first reading is always forwarded.
     */
    public static Boolean airplaneMode = null;

    public void onReceive(Context context, Intent intent) {

        boolean newAirplaneMode;

        // Any exception is logged and swallowed here, so it does not propagate out of onReceive.
        try {
            newAirplaneMode =
                    Settings.System.getInt(context.getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0) != 0;

            if (airplaneMode == null || newAirplaneMode != airplaneMode.booleanValue()) {
                Log.i(TAG, "AirplaneMode = " + newAirplaneMode);
                airplaneMode = newAirplaneMode;

                if (MediaPlayerTask.isMediaStreamerBound())
                    MediaPlayerTask.getMediaStreamer().broadcastAirplaneModeChanged(airplaneMode);
                else if (MoroWidgetProvider.getMediaStreamer() != null)
                    MoroWidgetProvider.getMediaStreamer().broadcastAirplaneModeChanged(airplaneMode);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
