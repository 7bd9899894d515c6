/*
 * Keeps one StubServer for the run, reused while the requested data directory stays the same and
 * stopped and started again when it changes. Starting sets the stubserver.data property only for
 * the duration of the call and retries while the port is taken.
 */
package net.lordarel.testing;

import java.net.BindException;
import java.nio.file.Path;
import java.util.Objects;

import stubserver.StubServer;

/**
 * The stub server of the whole test run, on the port that the app's base_url names: started by the
 * first test that asks for it and kept for the next ones. AppTestRunner loads this class and the
 * stubserver package outside Robolectric's sandboxes (a class loaded in a sandbox is a copy of its
 * own), so that every test class has this one server.
 */
public final class SharedStubServer {

	/**
	 * Null until the first start, and briefly during a restart.
	 */
	private static StubServer server;
	/** The data directory served; null for stubs/server/data. */
	private static Path data;

	private SharedStubServer() {
	}

	/** The server, serving stubs/server/data. */
	public static StubServer get() throws Exception {
		return serving(null);
	}

	/** The server, serving the data in dir (null: stubs/server/data); it restarts when that changes. */
	public static synchronized StubServer serving(Path dir) throws Exception {
		// Objects.equals treats two nulls as equal, so repeated get() calls reuse the default
		// server.
		if (server != null && Objects.equals(dir, data))
			return server;
		if (server != null)
			server.stop();
		// Cleared so that a failed start leaves no stopped server behind to be returned later.
		server = null;
		// The earlier value is restored, or the property cleared, in the finally block, even when
		// starting fails.
		String previous = System.getProperty("stubserver.data");
		if (dir != null)
			System.setProperty("stubserver.data", dir.toString());
		try {
			// another test run outside a network namespace may hold the port for a while
			for (int i = 0; server == null; i++) {
				try {
					server = StubServer.start(StubServer.DEFAULT_PORT);
				} catch (BindException e) {
					// 240 retries at 250 ms each: the port is waited for about a minute before the
					// BindException is thrown.
					if (i == 240)
						throw e;
					Thread.sleep(250);
				}
			}
		} finally {
			if (previous == null)
				System.clearProperty("stubserver.data");
			else
				System.setProperty("stubserver.data", previous);
		}
		// Recorded only after a successful start.
		data = dir;
		return server;
	}
}
