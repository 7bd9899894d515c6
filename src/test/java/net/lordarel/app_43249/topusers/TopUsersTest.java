/*
 * Opens the top-fans screen with the launcher's intent for its tab and checks the four period tab
 * titles. It then waits for the all-time list to fill from the stub server and checks that the
 * rows' totals never increase down the list. Finally it opens the first fan's profile and waits
 * for the same nickname to load there.
 */
package net.lordarel.app_43249.topusers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.user.UserProfile;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.junit.Test;

/**
 * Top fans as the launcher opens them: the all-time tab ranks the stub server's fans by points, and
 * a fan's row opens their profile.
 */
public class TopUsersTest extends AppTestBase {

	@Test
	public void theFansAreRankedAndOpenTheirProfiles() throws Exception {
		saveStubConfig();
		TopUsers top = open(TopUsers.class, launcherIntent("TopUsersViewController"));
		assertEquals(Arrays.asList(top.getString(R.string.all_time), top.getString(R.string.monthly), top.getString(R.string.weekly),
				top.getString(R.string.daily)), tabs(top));
		// The tab's fragment and view appear asynchronously; the count includes footer views,
		// which the loop below leaves out.
		waitFor(() -> tab(top, 0) != null && tab(top, 0).getView() != null && ((TopUsersList) tab(top, 0)).getListView().getCount() > 1);
		ListView fans = ((TopUsersList) tab(top, 0)).getListView();
		ListAdapter rows = fans.getAdapter();
		// the fans, without the "more" footer, highest total first
		long before = Long.MAX_VALUE;
		// before starts at Long.MAX_VALUE so the first row always passes; totals 900, 900, 400
		// pass, but 400 followed by 500 fails.
		for (int i = 0; i < rows.getCount() - fans.getFooterViewsCount(); i++) {
			long total = Long.parseLong(((DataRow) rows.getItem(i)).getValue(R.string.K_TOTAL));
			assertTrue(total <= before);
			before = total;
		}

		// Kept before the click so the profile's nickname is compared with the row that was
		// actually opened.
		DataRow first = (DataRow) rows.getItem(0);
		fans.performItemClick(null, 0, 0);
		UserProfile profile = openNext(top, UserProfile.class);
		TextView nickname = (TextView) profile.findViewById(R.id.nickname);
		waitFor(() -> first.getValue(R.string.K_NICKNAME).equals(nickname.getText().toString()));
	}
}
