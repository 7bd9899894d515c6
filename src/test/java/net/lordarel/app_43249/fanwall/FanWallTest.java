package net.lordarel.app_43249.fanwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;
import net.lordarel.testing.SharedStubServer;
import net.lordarel.useractions.OnCommentClickListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fan wall as the launcher opens it: its Recent tab shows the stub server's wall, its Near Me
 * tab the located comments, and a comment posted from the action bar goes to the server and comes
 * back in the wall.
 */
public class FanWallTest extends AppTestBase {

	@Test
	public void theWallShowsTheServersCommentsAndAPostedOne() throws Exception {
		saveStubConfig();
		FanWall wall = open(FanWall.class, launcherIntent("FanWallViewController"));
		// FanWall > FanWallActivity (Recent, Near me) > the Recent list
		FanWallActivity lists = (FanWallActivity) wall.getLocalActivityManager().getCurrentActivity();
		final FanWallListBubbles recent = (FanWallListBubbles) lists.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> bodies(recent).contains("Can't wait for the tour!"));
		// a wall that fits in one page shows all of it, with no More button
		assertTrue(bodies(recent).contains("First Light is on repeat here."));
		assertEquals(View.GONE, ((View) recent.findViewById(R.id.footer_button).getParent()).getVisibility());

		// Near me: the located comments, all of them, with no More button under them
		lists.getTabHost().setCurrentTab(1);
		final FanWallListBubbles nearMe = (FanWallListBubbles) lists.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> bodies(nearMe).size() == 2);
		assertEquals(Arrays.asList("Can't wait for the tour!", "First Light is on repeat here."), bodies(nearMe));
		assertEquals(View.GONE, ((View) nearMe.findViewById(R.id.footer_button).getParent()).getVisibility());
		lists.getTabHost().setCurrentTab(0);

		// a signed-in fan posts from the action bar's comment option
		PreferenceManager.get().setBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
		waitFor(() -> wall.getCommentClickListener() != null);
		wall.getCommentClickListener().execute();
		AlertDialog compose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) compose.findViewById(R.id.post_comment_text)).setText("See you in Lakeside!");
		compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the wall refreshes half a second after a post
		waitFor(() -> bodies(recent).contains("See you in Lakeside!"));
		assertEquals("See you in Lakeside!", bodies(recent).get(0));
		assertEquals("fanwall", server.posted("comments").get(0).get("type"));
	}

	@Test
	public void aCommentThatFailedIsKeptForARetry() throws Exception {
		saveStubConfig();
		PreferenceManager.get().setBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
		List<String> posted = new ArrayList<String>();
		OnCommentClickListener listener = new OnCommentClickListener(Robolectric.buildActivity(Activity.class).setup().get(), "0", "0", "fanwall",
				posted::add);
		listener.execute();
		AlertDialog compose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) compose.findViewById(R.id.post_comment_text)).setText("See you in Lakeside!");
		// the request fails: the server is down
		server.stop();
		try {
			compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AlertDialog posting = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertFalse(posting.isShowing());
		} finally {
			server = SharedStubServer.serving(Paths.get("stubs/server/data"));
		}
		assertEquals(app.getString(R.string.could_not_post), ShadowToast.getTextOfLatestToast());
		assertTrue(posted.isEmpty());
		// the compose dialog opens again with the comment
		listener.execute();
		assertEquals("See you in Lakeside!",
				((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.post_comment_text)).getText().toString());
	}

	private static List<String> bodies(FanWallListBubbles list) {
		List<String> bodies = new ArrayList<String>();
		ListAdapter adapter = list.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof DataRow)
				bodies.add(((DataRow) row).getValue(R.string.K_BODY));
		}
		return bodies;
	}
}
