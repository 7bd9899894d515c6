/*
 * Follows one links URL through DataAccess's disk cache. A first fetch from the local server files
 * the feed. A second fetch, made after the server is stopped, is answered from disk with no error
 * reported afterwards. clearCache then removes the filed feed while leaving the saved
 * configuration in place. A third fetch, with neither disk copy nor server, reports an exception.
 * Callbacks arrive on DataAccess's threads, so Listener queues them and the test waits on the
 * queue with timeouts.
 */
package net.lordarel.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.lordarel.app_43249.R;
import net.lordarel.constants.Files;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.models.LinksModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache path of the sections' data: a fetched feed is filed, served from disk when the server
 * is gone, and dropped by clearCache (a feed without rows: SectionFeedsTest's comments).
 */
@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {

	/**
	 * Opens a plist dict whose "profiles" array LINKS fills and closes.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>profiles</key><array>";
	/**
	 * Two profiles; the second has a guid and title but no link.
	 */
	private static final String LINKS = HEAD + "<dict><key>guid</key><string>1</string><key>title</key><string>Site</string>"
			+ "<key>link</key><string>http://localhost/site</string></dict>"
			+ "<dict><key>guid</key><string>2</string><key>title</key><string>Shop</string></dict></array></dict></plist>";

	/**
	 * Collects what the listener is told, from DataAccess's threads.
	 */
	private static class Listener extends OnDataReadyAdapter {
		/**
		 * Thread-safe queue holding both data and exceptions in the order the callbacks arrived.
		 */
		final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

		@Override
		public void onDataReady(Object data) {
			events.add(data);
		}

		@Override
		public void onDataError(Exception e) {
			events.add(e);
		}

		/**
		 * poll returns null if nothing arrives within the wait. It serves both to wait for an
		 * answer and, with a short wait, to show that none came.
		 */
		Object next(long seconds) throws InterruptedException {
			return events.poll(seconds, TimeUnit.SECONDS);
		}
	}

	/**
	 * Starts a server on a free port that answers every request under path with the same UTF-8
	 * body; the caller must stop it.
	 */
	private static HttpServer serve(final String path, final String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void fetchedFeedIsFiledAndServedFromDiskWithoutTheServer() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		HttpServer server = serve("/links", LINKS);
		// isOnDisk is asked about this exact URL string, query included.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/links?app_id=43249";
		assertFalse(DataAccess.isOnDisk(url));

		Listener first = new Listener();
		DataAccess.newInstance().getData(url, "Links", first);
		Object data = first.next(10);
		assertTrue(data instanceof LinksModel);
		assertEquals("Shop", ((LinksModel) data).getData().get(1).getValue(R.string.K_TITLE));
		assertTrue(DataAccess.isOnDisk(url));
		// With the server gone, any later answer for this URL can only come from disk.
		server.stop(0);

		// The filed feed comes at once; the failed refresh behind it is not reported.
		Listener offline = new Listener();
		DataAccess.newInstance().getData(url, "Links", offline);
		data = offline.next(10);
		assertTrue(data instanceof LinksModel);
		assertEquals(2, ((LinksModel) data).getData().size());
		// Null after two seconds shows no second callback arrived, neither data nor error.
		assertEquals(null, offline.next(2));

		// clearCache drops the feeds only, not the saved configuration.
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, "config");
		DataAccess.clearCache();
		assertFalse(DataAccess.isOnDisk(url));
		assertNotNull(FileSystemAccessor.get().getReadFileToObject(Files.DYNAMIC_CONFIG));

		// Nothing filed and no server: the screen is told of the failure.
		Listener failing = new Listener();
		DataAccess.newInstance().getData(url, "Links", failing);
		// The server is stopped and the cache is cleared, so the only possible answer is an
		// exception.
		assertTrue(failing.next(10) instanceof Exception);
	}
}
