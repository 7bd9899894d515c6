package net.lordarel.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.mediaplayer.MediaPlayerService;
import net.lordarel.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The home-screen widget: once added it shows the fans' recent activity, its tab switches to the
 * official posts and back, refresh reloads it, and its buttons play and pause the music and skip
 * to the next and previous track.
 */
@Config(shadows = HomeScreenWidgetTest.Launcher.class)
public class HomeScreenWidgetTest extends AppTestBase {

	/** The launcher's side: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		static RemoteViews sent;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			sent = views;
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Before
	public void setUp() throws Exception {
		saveStubConfig();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void theWidgetShowsTheRecentActivity() throws Exception {
		MediaPlayerService player = boundPlayer();

		// the user puts the widget on the home screen
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(MoroWidgetProvider.class, R.layout.morowidget_provider);
		idle();
		assertEquals(player, MoroWidgetProvider.getMediaStreamer());
		// the intents of the binding and of the start, in that order
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
		started = shadowOf(app).getNextStartedService();
		assertEquals(MoroWidgetUpdateService.class.getName(), started.getComponent().getClassName());
		ServiceController<MoroWidgetUpdateService> service = Robolectric.buildService(MoroWidgetUpdateService.class, started)
				.create().startCommand(0, 1);

		// the fans' activity, newest first: a comment shows its message, a like its summary
		waitFor(() -> rows(widgets, id).size() == 2);

		assertEquals("Can't wait for the tour!", rows(widgets, id).get(0));
		assertEquals("Ben liked Northern Road", rows(widgets, id).get(1));
		View firstRow = ((ViewGroup) widgets(widgets, id).findViewById(R.id.activity_wrapper)).getChildAt(0);
		assertEquals("Ana", ((TextView) firstRow.findViewById(R.id.nickname)).getText().toString());

		// the official tab: a post without detail text shows its title
		tap(widgets, id, R.id.official_activity_button, service);
		waitFor(() -> rows(widgets, id).size() == 2 && rows(widgets, id).get(0).startsWith("Watch"));
		assertEquals("Watch the new video for Northern Road.", rows(widgets, id).get(0));
		assertEquals("Tour date added: Lakeside", rows(widgets, id).get(1));

		// back to the fans' tab; a fan likes a track meanwhile, and refresh shows it
		tap(widgets, id, R.id.user_activity_button, service);
		waitFor(() -> rows(widgets, id).size() == 2 && rows(widgets, id).get(0).startsWith("Can't"));
		new URL(app.getString(R.string.base_url) + "likes?action=add&guid=t3&controller=MusicDetailViewController&device_id=fan").openStream().close();
		tap(widgets, id, R.id.refresh_button, service);
		waitFor(() -> rows(widgets, id).size() == 3);
		assertEquals("Can't wait for the tour!", rows(widgets, id).get(1));

		// the play button plays, and pauses
		tap(widgets, id, R.id.play_button, service);
		waitFor(() -> player.isPlaying());
		idle();
		View widget = widgets(widgets, id);
		assertEquals("First Light", ((TextView) widget.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.pause_button).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.play_button).getVisibility());
		tap(widgets, id, R.id.pause_button, service);
		waitFor(() -> player.getPlayerState() == MediaPlayerStates.PAUSED);

		// the next and previous buttons
		tap(widgets, id, R.id.next_btn, service);
		waitFor(() -> player.isPlaying() && "t2".equals(player.getCurrentPlayingItem().getValue(R.string.K_GUID)));
		idle();
		assertEquals("Northern Road", ((TextView) widgets(widgets, id).findViewById(R.id.track_title)).getText().toString());
		tap(widgets, id, R.id.previous_btn, service);
		waitFor(() -> player.isPlaying() && "t1".equals(player.getCurrentPlayingItem().getValue(R.string.K_GUID)));

		// the last widget is removed
		shadowOf(widgets).getAppWidgetProviderFor(id).onDisabled(app);
		assertEquals(null, MoroWidgetProvider.getMediaStreamer());
		service.destroy();
		player.destroy(false);
	}

	@Test
	public void refreshesSendNoOldRows() throws Exception {
		MediaPlayerService player = boundPlayer();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int id = shadowOf(widgets).createWidget(MoroWidgetProvider.class, R.layout.morowidget_provider);
		idle();
		shadowOf(app).getNextStartedService();
		ServiceController<MoroWidgetUpdateService> service = Robolectric.buildService(MoroWidgetUpdateService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> rows(widgets, id).size() == 2);
		// the same two rows after each refresh, so the update sent stays the same size
		int[] sizes = new int[3];
		for (int i = 0; i < 3; i++) {
			tap(widgets, id, R.id.refresh_button, service);
			waitFor(() -> rows(widgets, id).size() == 2);
			Parcel parcel = Parcel.obtain();
			Launcher.sent.writeToParcel(parcel, 0);
			sizes[i] = parcel.dataSize();
			parcel.recycle();
		}
		assertEquals(sizes[1], sizes[2]);
		shadowOf(widgets).getAppWidgetProviderFor(id).onDisabled(app);
		service.destroy();
		player.destroy(false);
	}

	/** The player service, bound when the widget asks for it. */
	private MediaPlayerService boundPlayer() {
		MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
				player.onBind(new Intent()));
		return player;
	}

	/** A tap on the widget's button: Android sends its PendingIntent, which starts the service. */
	private void tap(AppWidgetManager widgets, int id, int button, ServiceController<MoroWidgetUpdateService> service) {
		widgets(widgets, id).findViewById(button).performClick();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
	}

	private static View widgets(AppWidgetManager widgets, int id) {
		return shadowOf(widgets).getViewFor(id);
	}

	/** The texts of the activity rows that the widget shows. */
	private List<String> rows(AppWidgetManager widgets, int id) {
		List<String> texts = new ArrayList<String>();
		ViewGroup wrapper = (ViewGroup) widgets(widgets, id).findViewById(R.id.activity_wrapper);
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			String text = ((TextView) wrapper.getChildAt(i).findViewById(R.id.activity_content)).getText().toString();
			if (!text.equals(app.getString(R.string.loading)))
				texts.add(text);
		}
		return texts;
	}
}
