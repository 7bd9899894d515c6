/*
 * Performs all HTTP work for ads: the VAST request and parse, the video download into a caller's
 * stream, and fire-and-forget tracking calls. Each public call starts its own daemon thread
 * through run, shares the open helper for timeouts and the 200-only status check, and requestAd
 * and download post their single outcome to the listener through a Handler on the main looper.
 * parse builds an AdData from the VAST XML with plain DOM lookups and no network access.
 */
package com.misavo.library.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.misavo.library.controller.AdLoadListener;
import com.misavo.library.model.AdData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Talks to the ad server: requests and parses the ad (VAST 2), downloads the ad
 * video and calls the tracking URLs. The work runs on background threads and
 * the results are handed to the listeners on the main thread.
 * 
 */
public final class NetworkClient {

	private static final String TAG = "MisaVoSDK";

	private static final int TIMEOUT = 15000;

	/** The only video format the cache and the player handle */
	private static final String VIDEO_FORMAT = "video/mp4";

	/**
	 * Eagerly created singleton; it holds only the main-thread Handler, so concurrent calls share
	 * no request state.
	 */
	private static NetworkClient instance = new NetworkClient();

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Hidden default constructor
	 */
	private NetworkClient() {
	}

	/**
	 * Returns a static instance
	 */
	public static NetworkClient getInstance() {
		return instance;
	}

	/**
	 * Retrieves the ad at the input URL and parses it
	 * 
	 * @param url
	 *            the ad request URL
	 * @param listener
	 *            told the parsed ad, or that there is none
	 */
	public final void requestAd(final String url, final AdLoadListener listener) {
		run(new Runnable() {
			public void run() {
				// Any exception while connecting, reading or parsing leaves this null, and a
				// document without an inline ad also gives null, so both reach onAdFailed; the
				// listener is called without a null check and must be given.
				AdData adData = null;
				try {
					HttpURLConnection connection = open(url);
					InputStream in = connection.getInputStream();
					try {
						adData = parse(in);
					} finally {
						in.close();
						connection.disconnect();
					}
				} catch (Exception e) {
					Log.w(TAG, "Ad request failed: " + url, e);
				}
				final AdData result = adData;
				handler.post(new Runnable() {
					public void run() {
						if (result != null) {
							listener.onAdReceived(result);
						} else {
							listener.onAdFailed();
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads the file at the input URL into the stream, which is closed at the end
	 * 
	 * @param url
	 *            the video URL
	 * @param out
	 *            where the video is written
	 * @param listener
	 *            told whether the video was stored
	 */
	public final void download(final String url, final OutputStream out, final DownloadListener2 listener) {
		run(new Runnable() {
			public void run() {
				boolean stored = false;
				try {
					HttpURLConnection connection = open(url);
					InputStream in = connection.getInputStream();
					try {
						byte[] buffer = new byte[8192];
						// Bytes go straight to the caller's stream; stored is set only after the
						// loop reaches end of stream.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						stored = true;
					} finally {
						in.close();
						connection.disconnect();
					}
				} catch (IOException e) {
					Log.w(TAG, "Video download failed: " + url, e);
				} finally {
					try {
						// The stream is closed on every path, and a failed close counts the
						// download as an error even if every byte was read.
						out.close();
					} catch (IOException e) {
						stored = false;
					}
				}
				// Unlike in requestAd, the listener here may be null.
				if (listener != null) {
					final boolean ready = stored;
					handler.post(new Runnable() {
						public void run() {
							if (ready) {
								listener.onAdReady();
							} else {
								listener.onAdError();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Calls a tracking URL, ignoring the answer
	 */
	public final void ping(final String url) {
		run(new Runnable() {
			public void run() {
				call(url);
			}
		});
	}

	/**
	 * Calls each tracking URL of an event; an event the ad does not track has none
	 */
	public final void trackEvents(final ArrayList urls) {
		// Null starts no thread; every element is cast to String, so the list must hold only URL
		// strings.
		if (urls == null) {
			return;
		}
		run(new Runnable() {
			public void run() {
				for (Object url : urls) {
					call((String) url);
				}
			}
		});
	}

	private static void run(Runnable runnable) {
		// Daemon threads do not keep the process alive, so pending calls can be dropped when it
		// exits.
		Thread thread = new Thread(runnable, "MisaVoSDK");
		thread.setDaemon(true);
		thread.start();
	}

	private static void call(String url) {
		try {
			HttpURLConnection connection = open(url);
			InputStream in = connection.getInputStream();
			// The body is read to the end and discarded; only the request reaching the server
			// matters.
			while (in.read() >= 0) {
			}
			in.close();
			connection.disconnect();
		} catch (IOException e) {
			Log.w(TAG, "Tracking call failed: " + url, e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		// Only 200 counts; any other code, e.g. 204 or 404, becomes an IOException that callers
		// log or report as a failure.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		return connection;
	}

	/**
	 * Reads the first inline ad of a VAST document: its id, ad system, impression URLs,
	 * click-through URL, tracking URLs by event name and mp4 media files by bitrate.
	 * Null when the document holds no ad.
	 */
	static AdData parse(InputStream in) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		// getElementsByTagName searches all descendants in document order, so this takes the first
		// Ad element at any depth and looks for InLine inside it; an Ad without InLine yields
		// null.
		Element ad = first(document.getDocumentElement(), "Ad");
		Element inline = ad == null ? null : first(ad, "InLine");
		if (inline == null) {
			return null;
		}
		AdData adData = new AdData();
		adData.setAdId(ad.getAttribute("id"));
		adData.setAdSystem(text(first(inline, "AdSystem")));

		ArrayList impressions = new ArrayList();
		NodeList nodes = inline.getElementsByTagName("Impression");
		for (int i = 0; i < nodes.getLength(); i++) {
			String url = text((Element) nodes.item(i));
			// Empty Impression elements are skipped, unlike Tracking text below, which is kept
			// even when empty.
			if (url.length() > 0) {
				impressions.add(url);
			}
		}
		adData.setImpressions(impressions);

		Element linear = first(inline, "Linear");
		Map events = new HashMap();
		Map mediaFiles = new HashMap();
		if (linear != null) {
			// ClickThrough is found at any depth under Linear, such as inside VideoClicks; when
			// missing it is stored as an empty string.
			adData.setClickThroughUrl(text(first(linear, "ClickThrough")));
			nodes = linear.getElementsByTagName("Tracking");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element tracking = (Element) nodes.item(i);
				String event = tracking.getAttribute("event");
				// Groups URLs by the event attribute, e.g. two Tracking elements with event
				// "start" give one list of two; a missing attribute reads as the empty-string key.
				ArrayList urls = (ArrayList) events.get(event);
				if (urls == null) {
					urls = new ArrayList();
					events.put(event, urls);
				}
				urls.add(text(tracking));
			}
			nodes = linear.getElementsByTagName("MediaFile");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element mediaFile = (Element) nodes.item(i);
				String bitrate = mediaFile.getAttribute("bitrate");
				// Only mp4 files with a bitrate are kept, keyed by the bitrate text; a later file
				// with the same bitrate replaces an earlier one.
				if (VIDEO_FORMAT.equals(mediaFile.getAttribute("type")) && bitrate.length() > 0) {
					mediaFiles.put(bitrate, text(mediaFile));
				}
			}
		}
		// Both maps are set even without a Linear element, so callers get empty maps rather than
		// null.
		adData.setEvents(events);
		adData.setMediaFiles(mediaFiles);
		return adData;
	}

	private static Element first(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	private static String text(Element element) {
		// Missing elements read as empty text, and whitespace around a URL is trimmed.
		return element == null ? "" : element.getTextContent().trim();
	}
}
