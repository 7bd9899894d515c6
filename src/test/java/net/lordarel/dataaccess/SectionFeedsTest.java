/*
 * Uses AppTestBase's stub server and saved stub configuration to request comment, tour and
 * tour-detail feeds through DataAccess, with URLs built by ConfigManager. Each request gets a
 * fresh Answer, which keeps only the first callback of either form and lets the test block until
 * it comes. The tour test pins the default time zone and locale, because the grouped date keys and
 * showtimes are formatted text. It restores both in a finally block. The last test points a feed
 * type at a page that is not a plist.
 */
package net.lordarel.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.fanwall.CommentsModel;
import net.lordarel.app_43249.tour.TourDetailModel;
import net.lordarel.app_43249.tour.TourModel;
import net.lordarel.config.ConfigManager;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;

import org.junit.Before;
import org.junit.Test;

/**
 * The section feeds as the screens ask DataAccess for them (type names of DataThreadNetwork),
 * against the stub server on the port of the app's base_url: the model each type builds, what the
 * screens read of it, and a feed that does not parse.
 */
public class SectionFeedsTest extends AppTestBase {

	/**
	 * Rebuilt in every setUp from the stub configuration just saved.
	 */
	private ConfigManager confMan;

	@Before
	public void setUp() throws Exception {
		// Must come first: ConfigManager.get returns null while nothing is saved.
		saveStubConfig();
		confMan = ConfigManager.get();
	}

	/** FanWallListAbstract's page, a thread of replies, and an item nobody commented on. */
	@Test
	public void comments() throws Exception {
		// getData can answer from disk and then refresh; Answer records only the first of those
		// callbacks.
		String wallUrl = confMan.getCommentsUrl("fanwall", confMan.getAppId(), "0", 1);
		Answer wall = new Answer();
		DataAccess.newInstance().getData(wallUrl, "FanWall", wall);
		CommentsModel page = wall.model(CommentsModel.class);
		// the total counts the wall's comments
		assertEquals(2, page.getTotal());
		assertEquals(Arrays.asList("Can't wait for the tour!", "First Light is on repeat here."), values(page.getData(), R.string.K_BODY));
		assertEquals("43249", page.getData().get(0).getValue(R.string.K_ITEM_ID));
		// Requested with getData, so the feed was filed once it parsed.
		assertTrue(DataAccess.isOnDisk(wallUrl));

		Answer replies = new Answer();
		// Answer overrides both callback forms, so this works whichever form getFreshData uses.
		DataAccess.newInstance().getFreshData(confMan.getCommentsUrl("fanwall", confMan.getAppId(), "1", 1), "CommentsReplies", replies, null);
		assertEquals(Arrays.asList("Same here!"), values(replies.model(CommentsModel.class).getData(), R.string.K_BODY));

		// AbstractParallaxActivity shows "add the first comment" on this error
		Answer none = new Answer();
		DataAccess.newInstance().getFreshData(confMan.getCommentsUrl("video", "2003", "0", 0), "Comments", none, null);
		// The error's message text is what distinguishes an empty thread from a failed request.
		assertEquals("Zero Records", none.error().getMessage());
	}

	/** Tour's tabs and SessionList's groups, and the show detail that BatchDownloadManager reads. */
	@Test
	public void tour() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		// UTC and US locale make the formatted dates and times the same fixed English strings on
		// any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Locale.setDefault(Locale.US);
		try {
			Answer shows = new Answer();
			DataAccess.newInstance().getData(confMan.getToursUrl("0"), "Tour", shows);
			TourModel tour = shows.model(TourModel.class);
			// The stub's shows fall on both sides of the current time.
			assertTrue(tour.hasFutureShows());
			assertTrue(tour.hasPastShows());
			List<String> dates = new ArrayList<String>(tour.buildGroupedData(R.string.K_LONGDATE).keySet());
			// Copying the key set keeps the map's iteration order, so the comparison checks group
			// order as well as content.
			assertEquals(Arrays.asList("April 1, 2026", "April 8, 2026", "April 15, 2030"), dates);
			DataRow lakeside = tour.buildGroupedData(R.string.K_LONGDATE).get("April 15, 2030").get(0);
			assertEquals("Lakeside", lakeside.getValue(R.string.K_CITY));
			// A show with a start and an end gives "start - end".
			assertEquals("7:00 PM - 9:00 PM", TourModel.getShowtime(lakeside));
			// The first show yields a single time, midnight in UTC.
			assertEquals("12:00 AM", TourModel.getShowtime(tour.getData().get(0)));

			Answer detail = new Answer();
			DataAccess.newInstance().getFreshData(confMan.getToursDetailUrl("s3"), "TourDetail", detail, 0);
			List<DataRow> rows = detail.model(TourDetailModel.class).getData();
			assertEquals(1, rows.size());
			// The flyer URL is rooted at the stub server's base, so it changes with the port.
			assertEquals(server.base() + "img/320x480/662244.png", rows.get(0).getValue(R.string.K_FLYER_IMAGE));
		} finally {
			// Restored in finally so a failed assertion cannot leave UTC and US as the default for
			// later tests.
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	/** An answer that is no property list reaches the listener as an error and is not filed. */
	@Test
	public void feedThatDoesNotParse() throws Exception {
		// An HTML page from the stub server stands in for a feed that does not parse.
		String url = server.base() + "web/app.html";
		Answer answer = new Answer();
		DataAccess.newInstance().getData(url, "Tour", answer);
		assertNotNull(answer.error());
		// Answer stores only the first callback; here that is the error, so data stays null.
		assertNull(answer.data);
		assertFalse(DataAccess.isOnDisk(url));
	}

	/**
	 * Collects one field from each row, in row order.
	 */
	private static List<String> values(List<DataRow> rows, int rId) {
		List<String> values = new ArrayList<String>();
		for (DataRow row : rows) {
			values.add(row.getValue(rId));
		}
		return values;
	}

	/** The first callback a request gets, of either form. */
	private static class Answer extends OnDataReadyAdapter {
		/**
		 * Count of one: the first callback counts it down, and later callbacks see zero and are
		 * ignored.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Written on the callback thread and read on the test thread after the latch opens.
		 */
		volatile Object data;
		volatile Exception error;

		@Override
		public void onDataReady(Object d) {
			if (done.getCount() > 0) {
				data = d;
				done.countDown();
			}
		}

		@Override
		public void onDataReady(Object d, String requestID, Object arg) {
			onDataReady(d);
		}

		@Override
		public void onDataError(Exception e) {
			if (done.getCount() > 0) {
				error = e;
				done.countDown();
			}
		}

		@Override
		public void onDataError(Exception e, String requestID, Object arg) {
			onDataError(e);
		}

		<T> T model(Class<T> type) throws InterruptedException {
			// Fails with "no answer" after 30 seconds. It then requires that no error came. A
			// wrong model type fails at the cast.
			assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
			assertNull(error);
			return type.cast(data);
		}

		/**
		 * Waits like model but returns the error as stored, which is null if data came first.
		 */
		Exception error() throws InterruptedException {
			assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
			return error;
		}
	}
}
