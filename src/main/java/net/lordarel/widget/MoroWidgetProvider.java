/*
 * Keeps one process-wide binding to MediaPlayerService for the widget and starts the service that
 * draws it. onUpdate binds through the application context once and starts MoroWidgetUpdateService
 * on every update; onDisabled stops that service and drops the binding. The static connection
 * fills mediaStreamer when the bind completes, so getMediaStreamer returns null until then and
 * again after a disconnect or onDisabled.
 */
package net.lordarel.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.lordarel.mediaplayer.MediaPlayerService;

/**
 * The home-screen widget. MoroWidgetUpdateService builds and updates its views; the widget binds
 * the media player so that its buttons can drive it while the app is closed.
 */
public class MoroWidgetProvider extends AppWidgetProvider {
	public static final String TAG = MoroWidgetProvider.class.getName();

	/**
	 * Written only by connection's callbacks and by onDisabled.
	 */
	private static MediaPlayerService mediaStreamer;
	/**
	 * Static because every broadcast reaches a new provider instance, so the binding state must
	 * outlive each one.
	 */
	private static boolean bound;

	/**
	 * A single static instance, so the object handed to unbindService is the same one that was
	 * bound.
	 */
	private static final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only while the service hands out its LocalBinder, that is, while it
			// runs in this process.
			mediaStreamer = ((MediaPlayerService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			mediaStreamer = null;
		}
	};

	/**
	 * @return the media player bound by the widget, or null while there is none
	 */
	public static MediaPlayerService getMediaStreamer() {
		return mediaStreamer;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// a receiver may not bind; the application context may
		Context app = context.getApplicationContext();
		// bindService returns false when it cannot bind, which leaves bound false so the next
		// update tries again.
		if (!bound)
			bound = app.bindService(new Intent(app, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);
		app.startService(new Intent(app, MoroWidgetUpdateService.class));
	}

	@Override
	public void onDisabled(Context context) {
		Context app = context.getApplicationContext();
		app.stopService(new Intent(app, MoroWidgetUpdateService.class));
		if (bound) {
			app.unbindService(connection);
			bound = false;
			// An explicit unbind does not call onServiceDisconnected, so the reference is cleared
			// here.
			mediaStreamer = null;
		}
	}
}
