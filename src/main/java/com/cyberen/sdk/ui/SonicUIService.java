/*
 * Runs short jobs for the UI under a partial wake lock: sendWakefulWork acquires the shared lock
 * and starts the service, and onStartCommand releases it once its work is done. Each start first
 * schedules an alarm for the next future content. It then delivers the content named in the
 * intent, on screen if the UI is in the foreground or as a notification otherwise. The alarm fires
 * ACTION_CONTENT_DELIVERY_BROADCAST, which the receiver turns back into a start of this service
 * with that content id.
 */
package com.cyberen.sdk.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.cyberen.sdk.core.Sonic;
import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.ui.internal.SonicUIInternal;

import java.util.List;

public class SonicUIService extends Service {

    private static final String TAG = "SonicUIService";

    private static final String LOCK_NAME_STATIC = SonicUIService.class.getName();
    /**
     * One lock for the whole process, created lazily by getLock; volatile with synchronized access
     * so every caller sees the same instance.
     */
    private static volatile PowerManager.WakeLock mWakeLock = null;

    private IBinder mBinder = new Binder();

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // Reference counted, so each acquire needs its own release before the lock is actually
            // let go.
            mWakeLock.setReferenceCounted(true);
        }
        return (mWakeLock);
    }

    private static synchronized void releaseWakeLock(Context context) {
        // Releasing only while held avoids the exception a counted lock throws when it is released
        // more often than acquired.
        if (getLock(context).isHeld()) {
            getLock(context).release();
        }
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        SonicUIService.getLock(context).acquire();
        context.startService(intent);
    }

    /**
     * Delivers content whose show time has arrived: shown directly when the UI is in the
     * foreground, otherwise as a notification.
     *
     * @param content Content to deliver
     */
    public void deliverContentDelayed(SonicContent content) {

        if (SonicUI.get().inForeground()) {
            Log.v(TAG, "Delivering to foreground");

            SonicUI.get().showContent(content.getId());

        } else {
            SonicUIInternal.getInternal().createNotification(content);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroyed UIService");
        SonicUIService.releaseWakeLock(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes null when it restarts the service; the lock is released and no work is
        // done.
        if (intent == null) {
            SonicUIService.releaseWakeLock(this);
            return START_NOT_STICKY;
        }

        Log.v(TAG, "Service started: " + intent.getAction());

        // Rescheduling runs on every start, before any delivery, so whenever future content exists
        // the alarm moves to the earliest one.
        updateDelayedContent();
        long contentId = intent.getLongExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", 0);
        if (contentId > 0) {
            Log.v(TAG, "Received content delivery request: " + contentId);

            SonicContent content = Sonic.get().getContent(contentId);
            if (content != null) {
                deliverContentDelayed(content);
            } else {
                Log.e(TAG, "Activation has no content");
            }
        }

        // Release the wake lock taken in sendWakefulWork
        SonicUIService.releaseWakeLock(this);
        return START_NOT_STICKY;
    }

    /**
     * Get the nearest piece of delayed content and queue it up with a PendingIntent.
     */
    public void updateDelayedContent() {

        List<SonicContent> contents = Sonic.get().getAllContent();
        SonicContent nextProbableContent = null;

        // Find the earliest content whose show time is still in the future
        for (SonicContent content : contents) {
            // Strict comparisons skip content whose time has passed and keep the first of equal
            // show times; e.g. at now 1000 with show times 500, 3000 and 2000, the 2000 one is
            // chosen.
            if (content.getShowTime() > System.currentTimeMillis() && (nextProbableContent == null || nextProbableContent.getShowTime() > content.getShowTime())) {
                nextProbableContent = content;
            }
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (nextProbableContent != null) {
            Intent pageIntent = new Intent(SonicUIIntent.ACTION_CONTENT_DELIVERY_BROADCAST);
            pageIntent.setPackage(getPackageName());
            pageIntent.putExtra("com.cyberen.sdk.EXTRA_CONTENT_ID", nextProbableContent.getId());

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so set replaces
            // any earlier alarm and carries the new content id.
            PendingIntent pagePending = PendingIntent.getBroadcast(this, 0, pageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.set(AlarmManager.RTC_WAKEUP, nextProbableContent.getShowTime(), pagePending);
        }
    }
}
