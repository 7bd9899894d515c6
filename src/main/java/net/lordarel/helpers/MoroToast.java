/*
 * Posts every toast to the main looper, where the Toast is created and shown. lastToast and lastId
 * are only touched there, so they need no locking.
 */
package net.lordarel.helpers;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast at once, from any thread: callers never call show(). A toast given an id
 * replaces the one still on screen with the same id, so repeated taps do not queue copies.
 */
public final class MoroToast {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast lastToast;
	private static int lastId;

	private MoroToast() {}

	public static void makeText(int resId, int duration) {
		makeText(App.get().getString(resId), duration, 0);
	}

	public static void makeText(int resId, int duration, int id) {
		makeText(App.get().getString(resId), duration, id);
	}

	public static void makeText(String text, int duration) {
		makeText(text, duration, 0);
	}

	public static void makeText(final String text, final int duration, final int id) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Id 0 never cancels anything. With two calls for id 5 in a row, the second
				// cancels the first. A call with id 3 in between makes lastId 3, so the next id 5
				// toast does not cancel anything.
				if (id != 0 && id == lastId && lastToast != null)
					lastToast.cancel();
				Toast toast = Toast.makeText(App.get(), text, duration);
				lastToast = toast;
				lastId = id;
				toast.show();
			}
		});
	}
}
