/*
 * Builds a plist by hand, serves it from a local server, fetches the bytes through HttpClient, and
 * parses them with PropertyListParser. NSUtils then reads the result two ways: as a complete row
 * with child rows, and as one flattened row. The second test checks Strings.build and Keys.get
 * without any network.
 */
package net.lordarel.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.PropertyListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that every section's data rests on: a plist fetched through HttpClient and parsed
 * into DataRows (values, child rows of nested dicts and arrays, the flattened modal row),
 * Keys.get naming the fields, and Strings.build putting resource ids into urls.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Covers an XML entity, an omitted key, an integer, a boolean, a string array, an array of
	 * dicts with nested dicts, and a modal dict with an inner img dict.
	 */
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\"><dict>\n"
			+ "  <key>title</key><string>Tour &amp; more</string>\n"
			+ "  <key>guid</key><string>omitted</string>\n"
			+ "  <key>id</key><integer>7</integer>\n"
			+ "  <key>has_badges</key><true/>\n"
			+ "  <key>socialServices</key><array><string>foursquare</string></array>\n"
			+ "  <key>cards</key><array>\n"
			+ "    <dict><key>id</key><string>c1</string>\n"
			+ "      <key>image</key><dict><key>urls</key><dict><key>one_x</key><string>http://h/1.png?w=300&amp;h=600</string></dict></dict></dict>\n"
			+ "    <dict><key>id</key><string>c2</string></dict>\n"
			+ "  </array>\n"
			+ "  <key>modal</key><dict><key>id</key><string>m1</string>\n"
			+ "    <key>img</key><dict><key>one_x</key><string>http://h/m.jpg</string><key>width</key><integer>320</integer></dict>\n"
			+ "    <key>action_title</key><string>Go</string></dict>\n"
			+ "</dict></plist>";

	@Before
	public void setUp() {
		// Runs before each test so resource ids resolve against the application.
		App.set(RuntimeEnvironment.getApplication());
	}

	@Test
	public void fetchedPlistBecomesRowsWithChildren() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = PLIST.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		byte[] bytes;
		try {
			// The server is stopped in finally, so a failed fetch does not leave it running.
			bytes = HttpClient.get().getBinary("http://127.0.0.1:" + server.getAddress().getPort() + "/config");
		} finally {
			server.stop(0);
		}
		// The cast assumes a dict at the root, as PLIST has.
		NSDictionary root = (NSDictionary) PropertyListParser.parse(bytes);

		// as ConfigModel and the list models read it
		DataRow row = NSUtils.parseDictComplete(root, Arrays.asList("guid"));
		assertEquals("Tour & more", row.getValue(R.string.K_TITLE));
		assertEquals(7, row.getInt(R.string.K_ID));
		assertEquals("", row.getValue("guid"));
		// A boolean true is stored as the string "1".
		assertEquals("1", row.getValue("has_badges"));
		List<DataRow> cards = row.getChildren(R.string.K_CARDS);
		assertEquals(2, cards.size());
		assertEquals("c2", cards.get(1).getValue(R.string.K_ID));
		String oneX = cards.get(0).getChild(R.string.K_IMAGE).getChild(R.string.K_URLS).getValue(R.string.K_ONE_X);
		// as PhotocardsModel derives its thumbnails
		assertEquals("http://h/1.png?w=99&h=198", UrlUtils.scalePercent(oneX, 0.33f));
		assertEquals(Arrays.asList("foursquare"), NSUtils.parseStringList(root, "socialServices"));

		// as HomeModel flattens its modal into a row of 15
		NSUtils.resetIndex();
		DataRow modal = new DataRow(15);
		// The img dict's keys land in the same row as the modal's own keys, while "width", given
		// as omitted, reads as empty.
		NSUtils.parseDictFlatten((NSDictionary) root.objectForKey("modal"), modal, Arrays.asList("width"));
		assertEquals("m1", modal.getValue(R.string.K_ID));
		assertEquals("http://h/m.jpg", modal.getValue(R.string.K_ONE_X));
		assertEquals("Go", modal.getValue(R.string.K_ACTION_TITLE));
		assertEquals("", modal.getValue("width"));
		// A key absent from the dict yields an empty list.
		assertTrue(NSUtils.parseList(root, "missing", Collections.<String>emptyList()).isEmpty());
	}

	@Test
	public void buildResolvesResourceIdsLikeTheConfigUrl() {
		// ConfigHelper's form
		String url = Strings.build(R.string.base_url, R.string.dynamic_config_url, "/", "43249", "/", "dev1", "/", "abc");
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Resource ids become their strings and plain strings are appended as they are, in
		// argument order.
		assertEquals(c.getString(R.string.base_url) + c.getString(R.string.dynamic_config_url) + "/43249/dev1/abc", url);
		// The array form joins its parts with no separator.
		assertEquals("a->b", Strings.build(new String[] { "a", "->", "b" }));
		// Keys.get gives the plist key text for a K_ resource id.
		assertEquals("title", Keys.get(R.string.K_TITLE));
	}
}
