/*
 * Drives push registration and delivery through the app's own task, service and popup, with
 * Robolectric playing the system. The first test answers the prompt of PushNotificationsTask, then
 * runs the service that the answer started and checks the registration the server received. The
 * second broadcasts a receive intent, runs the service it started, and follows the notification's
 * content intent into the popup, whose negative button opens Store and posts a tracking event.
 * Each runGcmService call must come after something has started the service, because it consumes
 * the next started service intent.
 */
package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lordarel.app_43249.NotificationServicePopup;
import net.lordarel.app_43249.R;
import net.lordarel.app_43249.Store;
import net.lordarel.app_43249.gcm.GCMIntentService;
import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push notifications: the home screen's prompt registers the device (GCM's stand-in hands the id
 * to the app's receiver and service, which send it to the stub server), and a push message
 * becomes a notification whose popup reports the tap and opens the message's link.
 */
public class PushNotificationsTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the server's saved configuration, which the task, service and
		// popup read.
		saveStubConfig();
	}

	@Test
	public void theHomePromptRegistersTheDevice() throws Exception {
		TaskHost home = Robolectric.buildActivity(TaskHost.class).setup().get();
		final List<Integer> reported = new ArrayList<Integer>();
		Handler target = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reported.add(msg.what);
			}
		};
		new PushNotificationsTask(home, target).execute();
		// Running the main looper lets the task show its prompt; nothing is reported until the
		// prompt is answered.
		idle();
		// the chain moves on once, when the fan has answered
		assertTrue(reported.isEmpty());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.push_settings), shadowOf(prompt).getTitle());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Exactly one report, with what equal to 3, follows the positive answer.
		assertEquals(Arrays.asList(3), reported);
		runGcmService();
		// Both are awaited because the posted registration and the saved flag may arrive in either
		// order.
		waitFor(() -> !server.posted("push").isEmpty() && PreferenceManager.get().getBoolean("registered_gcm"));
		Map<String, Object> registration = server.posted("push").get(0);
		assertEquals(GCMRegistrar.getRegistrationId(app), registration.get("token"));
		// Checking for a non-empty token keeps the equality above from passing on two empty ids.
		assertTrue(((String) registration.get("token")).length() > 0);
		assertEquals("43249", registration.get("band_id"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void aPushBecomesANotificationWhosePopupOpensItsLink() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.setPackage(app.getPackageName());
		// Package and category address the broadcast to this app, so the app's own receiver gets
		// it.
		push.addCategory(app.getPackageName());
		push.putExtra("message", "Tickets for the new tour are on sale");
		push.putExtra("title", "Tour");
		push.putExtra("action", "moro://StoreViewController");
		push.putExtra("queue_id", "7");
		app.sendBroadcast(push);
		idle();
		// The receiver only starts the service; the notification exists once the service has run.
		runGcmService();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's title carries the message extra, not the title extra.
		assertEquals("Tickets for the new tour are on sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// the tap on the notification
		NotificationServicePopup popup = open(NotificationServicePopup.class, shadowOf(notification.contentIntent).getSavedIntent());
		// The popup shows its dialog asynchronously, so the test waits until it is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Tour", shadowOf(dialog).getTitle());
		assertEquals("Tickets for the new tour are on sale", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Opening the popup has already cleared the notification.
		assertEquals(0, shadowOf(notifications).size());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Store.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());
		waitFor(() -> !server.posted("tracking").isEmpty());
		assertEquals("Push", server.posted("tracking").get(0).get("service"));
		// The action is "queue-" followed by the push's queue_id, here 7.
		assertEquals("queue-7", server.posted("tracking").get(0).get("action"));
	}

	@Test
	public void aNewerPushTappedWhileThePopupIsOpenShowsItsMessage() throws Exception {
		ActivityController<NotificationServicePopup> popup = Robolectric.buildActivity(NotificationServicePopup.class, push("Doors open at 8")).setup();
		waitFor(() -> "Doors open at 8".equals(shownMessage()));
		// A new intent delivered to the open popup must replace the dialog's message.
		popup.newIntent(push("The show starts at 9"));
		waitFor(() -> "The show starts at 9".equals(shownMessage()));
	}

	private Intent push(String message) {
		return new Intent(app, NotificationServicePopup.class).putExtra(IntentExtras.get("message"), message);
	}

	private static String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null while no dialog is showing, so waitFor keeps polling instead of reading a
		// hidden dialog.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	/** Runs the intent that MoroGCMBroadcastReceiver handed on, as the system starts the service. */
	private void runGcmService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Starts the service with flags 0 and start id 1, as the system would.
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}
}
