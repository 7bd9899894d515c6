/*
 * Sections opened with the intents the launcher would send, with content from the stub server.
 * Each test opens an activity, waits for its content to load, taps a row or button, and checks the
 * intent that tap started; it often opens that intent in turn and checks the next screen. Loading
 * is asynchronous, so every check on lists, tabs or pages sits behind a waitFor poll. setUp saves
 * the stub configuration before every test. The favorites-failure test stops the shared server and
 * replaces the server field with a new one.
 */
package net.lordarel.app_43249;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.livenation.mobile.android.library.checkout.Checkout;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.lordarel.app_43249.features.Features;
import net.lordarel.app_43249.mailinglist.MailingList;
import net.lordarel.app_43249.menus.Menus;
import net.lordarel.app_43249.menus.MenusItemDetail;
import net.lordarel.app_43249.menus.MenusSection;
import net.lordarel.app_43249.music.MusicDetail;
import net.lordarel.app_43249.tour.Tour;
import net.lordarel.app_43249.tour.TourDetail;
import net.lordarel.app_43249.tour.TourInfo;
import net.lordarel.app_43249.tour.TourList;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;
import net.lordarel.testing.SharedStubServer;
import net.lordarel.useractions.OnFavoriteClickListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sections opened as Home's launcher opens them (the intent OnLauncherClickListener sends for the
 * tab of the stub's configuration), with their content from the stub server: the tour opens a
 * show's detail, whose tickets open the show's page (a past show's, the checkout); the menus open
 * an item, the links a web page, the features a feature's link, the favorites an item the fan added;
 * More opens the sections, About the maker's page, the mailing list posts its form. And a search,
 * as the system's search box starts it, whose result opens the item found.
 */
public class LauncherSectionsTest extends AppTestBase {

	/**
	 * Every test reads the same saved configuration; More's cell count and the mailing list's four
	 * fields are compared against it.
	 */
	@Before
	public void setUp() throws Exception {
		saveStubConfig();
	}

	@Test
	public void theTourOpensAShowsDetail() throws Exception {
		// Opens Tour with the launcher intent for the tab whose controller is
		// TourBusViewController.
		Tour tour = open(Tour.class, launcherIntent("TourBusViewController"));
		// the stub's shows: one to come (the first tab), two past; and the user's own
		waitFor(() -> tab(tour, 0) instanceof TourList && !((TourList) tab(tour, 0)).getListView().getAdapter().isEmpty());
		// The wait above needs both conditions: tab 0 must already be a TourList and its rows must
		// have arrived. The count of exactly one is then the single upcoming show.
		ListView shows = ((TourList) tab(tour, 0)).getListView();
		assertEquals(1, shows.getAdapter().getCount());
		assertEquals(Arrays.asList(tour.getString(R.string.upcoming_shows), tour.getString(R.string.past_shows), tour.getString(R.string.my_events)),
				tabs(tour));
		// Passes the real row view at position 0, with id 0, so the list's click listener gets a
		// view as it would from a tap.
		shows.performItemClick(shows.getAdapter().getView(0, null, shows), 0, 0);

		// getNextStartedActivity takes the intent off the shadow's queue, so a later call returns
		// only an intent started after this one.
		Intent opened = shadowOf(tour).getNextStartedActivity();
		assertEquals("s3", opened.getStringExtra(IntentExtras.get("guid")));
		TourDetail detail = open(TourDetail.class, opened);
		// Tabs and the first tab's fragment are built after the show's data loads, so the wait
		// checks both before the tab titles are compared.
		waitFor(() -> tabs(detail).size() == 4 && tab(detail, 0) != null);
		assertEquals("[Info, Going, Photos, Comments]", tabs(detail).toString());
		assertEquals("Lakeside", detail.getSupportActionBar().getTitle().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.header_image).getVisibility());
		// the info tab: date, tickets, map, check-in; the tickets open the show's ticket page
		ListView info = ((TourInfo) tab(detail, 0)).getListView();
		// Footers are left out of the count, leaving the four info rows: date, tickets, map and
		// check-in.
		assertEquals(4, info.getAdapter().getCount() - info.getFooterViewsCount());
		// Position 1 is the tickets row. A null view is enough because only the position and id
		// are checked.
		info.performItemClick(null, 1, 1);
		Intent tickets = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), tickets.getComponent().getClassName());
		// The expected ticket URL is built on the stub server's base, so it follows wherever that
		// server is serving.
		assertEquals(server.base() + "web/app.html?tickets", tickets.getStringExtra(IntentExtras.get("url")));

		// a past show's tickets start the checkout
		waitFor(() -> tab(tour, 1) instanceof TourList && !((TourList) tab(tour, 1)).getListView().getAdapter().isEmpty());
		((TourList) tab(tour, 1)).getListView().performItemClick(null, 1, 1);
		// The past tab's row at position 1 was tapped. The resulting intent opens the second
		// detail while the first detail stays open.
		TourDetail past = openNext(tour, TourDetail.class);
		waitFor(() -> tab(past, 0) instanceof TourInfo && ((TourInfo) tab(past, 0)).getListView() != null);
		assertEquals("Riverton", past.getSupportActionBar().getTitle().toString());
		((TourInfo) tab(past, 0)).getListView().performItemClick(null, 1, 1);
		Intent checkout = shadowOf(past).getNextStartedActivity();
		assertEquals(Checkout.FindTicketActivity.class.getName(), checkout.getComponent().getClassName());
		// A past show's ticket row starts the checkout activity with the show's event id, not a
		// web page.
		assertEquals("LN2026RIV", checkout.getStringExtra("com.livenation.checkout.EVENT_ID"));
	}

	@Test
	public void theMenusOpenAnItem() throws Exception {
		Menus menus = open(Menus.class, launcherIntent("MenusViewController"));
		ListView sections = menus.getListView();
		// the header is row 0
		waitFor(() -> sections.getAdapter().getCount() > 1);
		// Row 0 is the header, so position 1 is the first section, which the next screen titles
		// "Food".
		sections.performItemClick(null, 1, 1);

		MenusSection section = openNext(menus, MenusSection.class);
		assertEquals("Food", section.getSupportActionBar().getTitle().toString());
		ListView items = section.getListView();
		waitFor(() -> !items.getAdapter().isEmpty());
		items.performItemClick(null, 0, 0);

		Intent opened = shadowOf(section).getNextStartedActivity();
		assertEquals("mi1", opened.getStringExtra(IntentExtras.get("guid")));
		MenusItemDetail detail = open(MenusItemDetail.class, opened);
		// The item's info list lives inside the first tab's fragment view, so both the fragment
		// and its view must exist before findViewById.
		waitFor(() -> tab(detail, 0) != null && tab(detail, 0).getView() != null);
		ListView info = (ListView) tab(detail, 0).getView().findViewById(android.R.id.list);
		// the item's name heads its info
		assertEquals("Burger", ((TextView) info.getChildAt(0)).getText().toString());
	}

	@Test
	public void theLinksOpenALink() throws Exception {
		Links links = open(Links.class, launcherIntent("ProfileViewController"));
		ListView list = links.getListView();
		// The wait requires exactly two links. Position 1, the second link, is the one titled "Fan
		// club".
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);

		Intent opened = shadowOf(links).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Fan club", opened.getStringExtra(IntentExtras.get("title")));
		WebActivity page = open(WebActivity.class, opened);
		// The WebView is found by walking the decor view, and the shadow reports the last URL it
		// was asked to load.
		assertEquals(server.base() + "web/app.html?club", shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		assertEquals("Fan club", page.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void theFeaturesOpenAFeaturesLink() throws Exception {
		Features features = open(Features.class, launcherIntent("FeaturesViewController"));
		assertEquals("Features", features.getSupportActionBar().getTitle().toString());
		ListView list = features.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// the second feature links the tour
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(features).getNextStartedActivity();
		assertEquals(Tour.class.getName(), opened.getComponent().getClassName());
		assertEquals("Features", opened.getStringExtra(IntentExtras.get("initiator")));
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp")
	public void theFavoritesListWhatTheFanAddedAndOpenAnItem() throws Exception {
		// the fan taps Favorite in the action bar of two tracks' screens (wide enough to show it)
		for (String track : Arrays.asList("t1", "t2")) {
			// Each track screen is opened directly by its guid, not through the launcher.
			MusicDetail detail = open(MusicDetail.class, new Intent(app, MusicDetail.class).putExtra(IntentExtras.get("guid"), track));
			ArrayList<View> favorite = new ArrayList<View>();
			waitFor(() -> {
				// The Favorite action is matched by its content description. The list is refilled
				// on every poll, which is harmless because only the first match is clicked.
				detail.getWindow().getDecorView().findViewsWithText(favorite, detail.getString(R.string.favorite), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				return !favorite.isEmpty();
			});
			favorite.get(0).performClick();
		}
		// Both favorites must reach the server before Favorites opens; otherwise its list would
		// load with fewer than two.
		waitFor(() -> server.posted("favorites").size() == 2);

		Favorites favorites = open(Favorites.class, launcherIntent("FavoritesViewController"));
		ListView list = favorites.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// the newest first
		assertEquals("Northern Road", ((DataRow) list.getAdapter().getItem(0)).getValue(R.string.K_BODY));
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(favorites).getNextStartedActivity();
		assertEquals(MusicDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("t2", opened.getStringExtra(IntentExtras.get("guid")));
	}

	@Test
	public void aFavoriteThatFailedIsNotMarkedSaved() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// the request fails: the server is down
		server.stop();
		try {
			new OnFavoriteClickListener(screen, "t1", "MusicDetailViewController").execute();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			// The server is restarted in finally, so later tests have a server even when the wait
			// above fails.
			server = SharedStubServer.serving(Paths.get("stubs/server/data"));
		}
		// The toast text is checked only after the restart, so a failed assertion still leaves a
		// running server.
		assertEquals(app.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
		// a second try is sent, not refused as already saved
		new OnFavoriteClickListener(screen, "t1", "MusicDetailViewController").execute();
		// Exactly one favorite must reach the restarted server. The earlier failure must not leave
		// t1 treated as already saved.
		waitFor(() -> server.posted("favorites").size() == 1);
	}

	@Test
	public void moreListsTheSectionsAndOpensOne() throws Exception {
		More more = open(More.class, launcherIntent("More"));
		GridView grid = (GridView) more.findViewById(R.id.grid);
		// The grid has one cell per configured tab.
		assertEquals(ConfigManager.get().getTabData().size(), grid.getAdapter().getCount());
		// the Links button, as the launcher's
		int links = 0;
		// Scans the tab data for the ProfileViewController entry. Its index is the grid cell for
		// the Links button.
		while (!"ProfileViewController".equals(ConfigManager.get().getTabData().get(links).getValue(R.string.K_TAB_CONTROLLER)))
			links++;
		grid.getAdapter().getView(links, null, grid).performClick();
		assertEquals(Links.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheAppAndOpensItsMakersLink() throws Exception {
		About about = open(About.class, launcherIntent("AboutViewController"));
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		// The version line is the about_version string formatted with "1.0".
		assertEquals(about.getString(R.string.about_version, "1.0"), ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.powered_by_text).performClick();
		WebActivity page = openNext(about, WebActivity.class);
		assertEquals(server.base() + "web/app.html", shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void theMailingListPostsTheForm() throws Exception {
		MailingList form = open(MailingList.class, launcherIntent("FeedbackViewController"));
		// the configuration's fields: email, name, birthday (a date picker), zip code
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.mailing_list_content);
		List<EditText> inputs = new ArrayList<EditText>();
		for (int i = 0; i < fields.getChildCount(); i++)
			if (fields.getChildAt(i) instanceof EditText)
				inputs.add((EditText) fields.getChildAt(i));
		// The stub configuration gives four text inputs: email, name, birthday and zip code. Index
		// 2 is the birthday, which opens a date picker when clicked.
		assertEquals(4, inputs.size());
		inputs.get(0).setText("ana@example.com");
		inputs.get(2).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May. That is why the field then reads
		// "05/17/1990".
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets pending main-thread work run, so the picker's result is in the field before it is
		// read.
		idle();
		assertEquals("05/17/1990", inputs.get(2).getText().toString());

		form.findViewById(R.id.submit_button).performClick();
		// The form finishes once it has submitted. The posted sign-up is only read after that.
		waitFor(() -> form.isFinishing());
		Map<String, Object> signup = server.posted("mailinglist").get(0);
		assertEquals("ana@example.com", signup.get("email"));
		assertEquals("05/17/1990", signup.get("birthday"));
		// The sign-up carries the device id that ConfigManager holds.
		assertEquals(ConfigManager.get().getDeviceId(), signup.get("device_id"));
	}

	@Test
	public void aSearchOpensTheItemFound() throws Exception {
		// a show: its own detail, with that show
		SearchResults results = search("Riverton");
		// A search result opens the item's own detail screen; here it is a show's TourDetail.
		TourDetail show = openNext(results, TourDetail.class);
		waitFor(() -> show.getSupportActionBar().getTitle() != null && tabs(show).size() == 4);
		assertEquals("Riverton", show.getSupportActionBar().getTitle().toString());
		// The detail is told it was opened from SearchResults through the initiator extra.
		assertEquals("SearchResults", show.getIntent().getStringExtra(IntentExtras.get("initiator")));

		// a track: its own screen, on that track
		MusicDetail track = openNext(search("Harbour"), MusicDetail.class);
		ViewPager pager = (ViewPager) track.findViewById(R.id.music_detail);
		waitFor(() -> {
			// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
			// Building that tag finds the fragment of the page currently shown.
			Fragment page = track.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.music_detail + ":" + pager.getCurrentItem());
			return page != null && page.getView() != null
					&& "Harbour Song".equals(((TextView) page.getView().findViewById(R.id.title_text)).getText().toString());
		});
	}

	/** What the system's search box sends to the app's searchable screen; the first result tapped. */
	private SearchResults search(String query) throws Exception {
		// An explicit ACTION_SEARCH intent with the QUERY extra, aimed straight at SearchResults.
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, SearchResults.class).putExtra(SearchManager.QUERY, query);
		SearchResults results = open(SearchResults.class, search);
		ExpandableListView list = results.getExpandableListView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		// Each query used here must give one group with one child. Anything else fails before a
		// result is tapped.
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// Taps group 0, child 0 with a null view. The screen opened from that tap is read by the
		// caller.
		results.onChildClick(list, null, 0, 0, 0);
		return results;
	}
}
