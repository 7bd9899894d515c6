package net.lordarel.app_43249.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.music.Music;
import net.lordarel.app_43249.music.MusicList;
import net.lordarel.mediaplayer.MediaPlayerService;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The music section as the launcher opens it: a tab an album of the stub server's music, and a
 * track's play button in the list plays it in the player that Home's MediaPlayerTask binds.
 */
public class MusicSectionTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		saveStubConfig();
		// the shadow player plays no audio; every track lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void aTrackOfTheListPlays() throws Exception {
		// Home binds the player as the system would
		MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), player.onBind(new Intent()));
		MediaPlayerTask task = new MediaPlayerTask(Robolectric.buildActivity(TaskHost.class).setup().get());
		task.execute();
		waitFor(() -> MediaPlayerTask.isMediaStreamerBound());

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
		task.destroy();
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
