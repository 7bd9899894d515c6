/*
 * Posts a fan comment to the stub server first, then opens RecentActivity and waits until both
 * tabs have rows. It checks the tab labels, the owner's posts in order, and that the new comment
 * heads the fans' tab, followed by the earlier actions.
 */
package net.lordarel.app_43249.recentactivity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.HttpClient;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/**
 * Recent activity, as the player's recent activity button opens it: a tab of the owner's posts and
 * a tab of the fans' actions, newest first, a comment just posted at the top.
 */
public class RecentActivityTest extends AppTestBase {

	@Test
	public void theOwnersPostsAndTheFansLatestActionsAreTabs() throws Exception {
		saveStubConfig();
		ConfigManager confMan = ConfigManager.get();
		List<NameValuePair> comment = new ArrayList<NameValuePair>();
		comment.add(new BasicNameValuePair("body", "See you in Lakeside"));
		// The stub server answers a successful comment post with "true".
		assertEquals("true", HttpClient.get().postRequest(confMan.getCommentsPostUrl("fanwall", confMan.getAppId(), "0"), comment));

		RecentActivity screen = open(RecentActivity.class, new Intent(app, RecentActivity.class));
		// Each tab's list fills on its own, so the wait covers both before any check.
		waitFor(() -> rows(screen, 0).size() > 0 && rows(screen, 1).size() > 0);
		assertEquals(Arrays.asList(screen.getString(R.string.official), screen.getString(R.string.user)), tabs(screen));
		assertEquals(Arrays.asList("New video: Northern Road", "Tour date added: Lakeside"), values(rows(screen, 0), R.string.K_TITLE_TEXT));
		DataRow latest = rows(screen, 1).get(0);
		assertEquals("comment", latest.getValue(R.string.K_TYPE));
		assertEquals("See you in Lakeside", latest.getValue(R.string.K_MESSAGE));
		// subList(1, 3) skips the new comment at index 0 and takes the next two actions.
		assertEquals(Arrays.asList("Ana", "Ben"), values(rows(screen, 1).subList(1, 3), R.string.K_NAME));
	}

	/** The rows the tab's list shows; none while the tab is not made. */
	private static List<DataRow> rows(RecentActivity screen, int tab) {
		// Returns an empty list while the tab's fragment or its view is missing, so polling is
		// safe. Only DataRow items are kept.
		List<DataRow> rows = new ArrayList<DataRow>();
		RecentActivityList list = (RecentActivityList) tab(screen, tab);
		if (list == null || list.getView() == null)
			return rows;
		ListAdapter adapter = list.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof DataRow)
				rows.add((DataRow) adapter.getItem(i));
		return rows;
	}

	/**
	 * Reads the same key from every row, keeping the rows' order.
	 */
	private static List<String> values(List<DataRow> rows, int key) {
		List<String> values = new ArrayList<String>();
		for (DataRow row : rows)
			values.add(row.getValue(key));
		return values;
	}
}
