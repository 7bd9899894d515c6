/*
 * Serves the bundled music.plist from a local server, builds a MusicModel from its URL, and stops
 * the server in finally whether or not the constructor throws. Because the server is gone before
 * any assertion runs, every value checked comes from the constructor's single fetch. The test
 * covers omitted keys, image sizes capped in the URLs, and rows grouped by album in their order.
 */
package net.lordarel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.music.MusicModel;
import net.lordarel.helpers.App;
import net.lordarel.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A section feed parsed by a model of the first commit: parseSimpleList makes one row per entry
 * without the omitted keys, ensureMaxImageSize caps the image sizes, and the rows are grouped as
 * the music screen pages them.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractDataRowModelTest {

	@Test
	public void musicFeedBecomesCappedRowsGroupedByAlbum() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		InputStream in = getClass().getResourceAsStream("music.plist");
		// Read fully up front so the handler writes the same bytes on every request.
		final byte[] feed = in.readAllBytes();
		in.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/music", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(200, feed.length);
				OutputStream out = exchange.getResponseBody();
				out.write(feed);
				out.close();
			}
		});
		server.start();
		MusicModel model;
		try {
			// The constructor fetches and parses, so the server must run until it returns.
			model = new MusicModel("http://127.0.0.1:" + server.getAddress().getPort() + "/music");
		} finally {
			server.stop(0);
		}

		List<DataRow> tracks = model.getData();
		assertEquals(3, tracks.size());
		assertEquals("Intro", model.getFirst().getValue(R.string.K_TITLE));
		// "duration" is one of MusicModel's omitted keys.
		assertEquals(-1, tracks.get(0).getIndex("duration"));
		// Thumbnails are capped at 300 x 300 and full size images at 800 x 800; smaller sizes and
		// missing images stay as they were.
		assertEquals("http://localhost/img/1.jpg?w=300&h=300", tracks.get(0).getValue(R.string.K_THUMBNAIL));
		assertEquals("http://localhost/img/1.jpg?w=800&h=800", tracks.get(0).getValue(R.string.K_FULLSIZE));
		// 100 x 100 is under the thumbnail cap, so it stays unchanged.
		assertEquals("http://localhost/img/2.jpg?w=100&h=100", tracks.get(1).getValue(R.string.K_THUMBNAIL));
		// A track without a thumbnail reads as an empty string, not null.
		assertEquals("", tracks.get(2).getValue(R.string.K_THUMBNAIL));

		LinkedHashMap<String, List<DataRow>> byAlbum = model.buildGroupedData(R.string.K_ALBUM);
		// The key set follows the LinkedHashMap's insertion order, so "First" before "Second" is
		// part of what is checked.
		assertEquals(Arrays.asList("First", "Second"), Arrays.asList(byAlbum.keySet().toArray()));
		// With three tracks and two albums, "First" holds two rows and "Second" one.
		assertEquals("Outro", byAlbum.get("First").get(1).getValue(R.string.K_TITLE));
		assertFalse(model.getAlbumData().isEmpty());
	}
}
