package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.music.Music;
import net.lordarel.app_43249.music.MusicDetail;
import net.lordarel.app_43249.music.MusicList;
import net.lordarel.app_43249.photos.Photos;
import net.lordarel.constants.IntentExtras;
import net.lordarel.constants.MediaPlayerStates;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.mediaplayer.MediaPlayerService;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

/**
 * Music in the player that Home's MediaPlayerTask binds: the section as the launcher opens it, a
 * tab an album of the stub server's music, whose track's play button in the list plays it; and a
 * track's screen plays it, its player bar pauses and resumes it and goes on to the album's other
 * track, as airplane mode pauses it.
 */
public class MusicSectionTest extends AppTestBase {

	private MediaPlayerService player;
	private MediaPlayerTask task;

	@Before
	public void setUp() throws Exception {
		saveStubConfig();
		// the shadow player plays no audio; every track lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Home binds the player as the system would
		player = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), player.onBind(new Intent()));
		task = new MediaPlayerTask(Robolectric.buildActivity(TaskHost.class).setup().get());
		task.execute();
		waitFor(() -> MediaPlayerTask.isMediaStreamerBound());
		assertEquals(player, MediaPlayerTask.getMediaStreamer());
	}

	@After
	public void unbind() {
		task.destroy();
		assertFalse(MediaPlayerTask.isMediaStreamerBound());
	}

	@Test
	public void aTrackOfTheListPlays() throws Exception {
		Music music = open(Music.class, launcherIntent("MusicViewController"));
		final TabHost tabs = (TabHost) music.findViewById(android.R.id.tabhost);
		waitFor(() -> tabs.getTabWidget().getTabCount() == 2 && list(music) != null && list(music).getAdapter().getCount() == 2);
		// the stub's albums in feed order, Northbound's tracks in the first tab
		assertEquals("Northbound", tabs.getCurrentTabTag());
		ListView tracks = list(music);
		assertEquals("First Light", ((DataRow) tracks.getAdapter().getItem(0)).getValue(R.string.K_TITLE));

		tap(tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.play_icon));
		waitFor(() -> player.isPlaying());
		assertEquals("t1", player.getCurrentPlayingItem().getValue(R.string.K_GUID));
	}

	@Test
	@Config(qualifiers = "land")
	public void theListReusesItsRowsInLandscape() throws Exception {
		Music music = open(Music.class, launcherIntent("MusicViewController"));
		waitFor(() -> list(music) != null && list(music).getAdapter().getCount() == 2);
		ListView tracks = list(music);
		// the first track's row, scrolled away, shows the second track
		View row = tracks.getAdapter().getView(0, null, tracks);
		row = tracks.getAdapter().getView(1, row, tracks);
		assertEquals("Northern Road", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void afterARotationTheListServesTheNewScreen() throws Exception {
		ActivityController<Music> screen = Robolectric.buildActivity(Music.class, launcherIntent("MusicViewController")).setup();
		waitFor(() -> list(screen.get()) != null && list(screen.get()).getAdapter().getCount() == 2);
		RuntimeEnvironment.setQualifiers("port");
		screen.configurationChange();
		Music music = screen.get();
		waitFor(() -> list(music) != null && list(music).getAdapter().getCount() == 2);
		ListView tracks = list(music);
		// the rows are made for the new screen, and play through its player
		View row = tracks.getAdapter().getView(0, null, tracks);
		assertEquals(music, row.getContext());
		tap(row.findViewById(R.id.play_icon));
		waitFor(() -> player.isPlaying());
		screen.pause().stop().destroy();
	}

	@Test
	public void aTrackPlaysAndPausesFromItsScreen() throws Exception {
		Intent open = new Intent(app, MusicDetail.class);
		open.putExtra(IntentExtras.get("guid"), "t2");
		open.putExtra(IntentExtras.get("categoryId"), "1");
		ActivityController<MusicDetail> screen = Robolectric.buildActivity(MusicDetail.class, open).setup();
		waitFor(() -> player.isPlaying());
		assertEquals("t2", player.getCurrentPlayingItem().getValue(R.string.K_GUID));
		MediaPlayerLayout bar = (MediaPlayerLayout) screen.get().findViewById(R.id.media_player);
		assertEquals("Northern Road", ((TextView) bar.findViewById(R.id.song_title)).getText().toString());

		// six seconds of the minute: the bar's time and progress follow (the player's clock also
		// reads real time, so a busy machine may add a second)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		String time = ((TextView) bar.findViewById(R.id.elapsed_time)).getText().toString();
		assertTrue(time, time.equals("0:06") || time.equals("0:07"));
		int progress = ((SeekBar) bar.findViewById(R.id.seek_bar)).getProgress();
		assertTrue("progress " + progress, progress == 10 || progress == 11);

		// the bar's play button pauses (the time stands) and resumes
		bar.findViewById(R.id.button_play).performClick();
		assertEquals(MediaPlayerStates.PAUSED, player.getPlayerState());
		time = player.getElapsedTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(time, player.getElapsedTime());
		bar.findViewById(R.id.button_play).performClick();
		assertEquals(MediaPlayerStates.PLAYING, player.getPlayerState());

		// the bar's next button: the album's other track plays, and the screen turns to it
		bar.findViewById(R.id.button_next).performClick();
		waitFor(() -> player.isPlaying() && "t1".equals(player.getCurrentPlayingItem().getValue(R.string.K_GUID)));
		assertEquals("First Light", ((TextView) bar.findViewById(R.id.song_title)).getText().toString());
		// a screen opened next shows the playing track's title in its own bar
		Photos photos = open(Photos.class, launcherIntent("PhotosViewController"));
		assertEquals("First Light", ((TextView) photos.findViewById(R.id.media_player).findViewById(R.id.song_title)).getText().toString());

		// airplane mode: the system's broadcast pauses the music and hides the bar
		ShadowSettings.setAirplaneMode(true);
		app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		idle();
		assertEquals(MediaPlayerStates.PAUSED, player.getPlayerState());
		assertEquals(View.GONE, bar.getVisibility());
		ShadowSettings.setAirplaneMode(false);
		screen.pause().stop().destroy();
	}

	private static ListView list(Music music) {
		MusicList tab = (MusicList) tab(music, 0);
		return tab == null || tab.getView() == null ? null : tab.getListView();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
