package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer.Req;

/**
 * The app-wide part of the backend: configuration, launcher (version) info, start records, Moro
 * Connect sign-in, tracking, session logs, push registrations, images and uploads.
 */
final class AppArea {

	private AppArea() {
	}

	static void register(StubServer s) {
		s.route("config", r -> config(s, r));
		s.route("launcher", r -> r.text(s.text("launcher.txt").trim()));
		s.route("band", r -> {
			s.add("logins", record(r));
			r.text("1");
		});
		s.route("moroconnect", r -> moroConnect(s, r));
		s.route("track", r -> {
			Map<String, Object> rec = record(r);
			rec.put("service", r.param("service"));
			rec.put("action", r.param("action"));
			s.add("tracking", rec);
			r.text("1");
		});
		s.route("sessions", r -> sessions(s, r));
		s.route("push", r -> push(s, r));
		s.route("img", AppArea::image);
		s.route("appimage", r -> r.reply(200, "image/png", StubServer.png(dimension(r, "w", "width", 320), dimension(r, "h", "height", 240), 0x1b2a49)));
		s.route("media", r -> r.reply(200, "audio/wav", silence()));
		s.route("web", r -> {
			String page = r.segs.isEmpty() ? null : s.text("web/" + r.seg(0));
			if (page == null)
				r.notFound();
			else
				r.reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		});
		s.route("uploads", r -> {
			byte[] image = null;
			synchronized (s) {
				for (Map<String, Object> upload : s.records("uploads"))
					if (upload.get("id").equals(r.seg(0)))
						image = (byte[]) upload.get("bytes");
			}
			if (image == null)
				r.notFound();
			else
				r.reply(200, "image/jpeg", image);
		});
	}

	/** The record every post starts from: who sent it. */
	static Map<String, Object> record(Req r) {
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("app_id", r.appId());
		rec.put("device_id", r.deviceId());
		return rec;
	}

	/** config/A/L/D: the legacy id may be empty, so the hashed id is the last segment. */
	private static void config(StubServer s, Req r) throws Exception {
		String appId = r.appId();
		String deviceId = r.segs.get(r.segs.size() - 1);
		synchronized (s) {
			boolean known = false;
			for (Map<String, Object> device : s.records("devices"))
				known |= device.get("device_id").equals(deviceId) && device.get("app_id").equals(appId);
			if (!known) {
				Map<String, Object> device = new LinkedHashMap<>();
				device.put("app_id", appId);
				device.put("device_id", deviceId);
				device.put("legacy_device_id", r.segs.size() > 2 ? r.seg(1) : "");
				s.add("devices", device);
			}
		}
		String xml = s.text("config-" + appId + ".plist");
		if (xml == null)
			xml = s.text("config.plist");
		xml = xml.replace("${app}", appId).replace("${device}", deviceId);
		r.reply(200, "application/x-plist", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The apps of the Moro Connect account whose email and password match; none otherwise. */
	@SuppressWarnings("unchecked")
	private static void moroConnect(StubServer s, Req r) throws Exception {
		List<Object> apps = new ArrayList<>();
		for (Map<String, Object> account : s.dataList("moroconnect", "accounts"))
			if (String.valueOf(account.get("email")).equalsIgnoreCase(r.param("email"))
					&& String.valueOf(account.get("password")).equals(r.param("password")))
				apps = (List<Object>) account.get("apps");
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("apps", apps);
		r.plist(root);
	}

	/** SessionTracker uploads its sessions as one gzipped JSON array; the JSON text is kept. */
	private static void sessions(StubServer s, Req r) throws Exception {
		byte[] log = r.files.get("session_log");
		if (log == null) {
			r.reply(400, "text/plain", "no session_log".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String json;
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(log))) {
			json = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
		} catch (java.io.IOException notZipped) {
			json = new String(log, StandardCharsets.UTF_8);
		}
		Map<String, Object> rec = record(r);
		rec.put("log", json);
		s.add("sessions", rec);
		r.reply(201, "text/plain", "created".getBytes(StandardCharsets.UTF_8));
	}

	/** push/save adds the token once; push/delete removes it. */
	private static void push(StubServer s, Req r) throws Exception {
		String token = r.param("token");
		synchronized (s) {
			List<Map<String, Object>> tokens = s.records("push");
			tokens.removeIf(t -> t.get("token").equals(token));
			if (r.action().equals("save")) {
				Map<String, Object> rec = record(r);
				rec.put("token", token);
				rec.put("band_id", r.param("band_id"));
				s.add("push", rec);
			}
		}
		r.text("1");
	}

	private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");
	private static final Pattern COLOR = Pattern.compile("([0-9a-fA-F]{6})");

	/** img/WxH/RRGGBB.png; the w and h (or width and height) query fields, as UrlUtils sets them, override the size. */
	private static void image(Req r) throws Exception {
		String path = String.join("/", r.segs);
		int w = 100, h = 100, rgb = 0x888888;
		Matcher size = SIZE.matcher(path);
		if (size.find()) {
			w = Integer.parseInt(size.group(1));
			h = Integer.parseInt(size.group(2));
		}
		Matcher color = COLOR.matcher(path.substring(path.lastIndexOf('/') + 1));
		if (color.find())
			rgb = Integer.parseInt(color.group(1), 16);
		int width = dimension(r, "w", "width", w), height = dimension(r, "h", "height", h);
		// A box given by one side only keeps the image's proportions (UrlUtils' "scaled to width").
		if (width != w && height == h)
			height = Math.max(1, h * width / w);
		else if (height != h && width == w)
			width = Math.max(1, w * height / h);
		r.reply(200, "image/png", StubServer.png(width, height, rgb));
	}

	/** One second of silence as a WAV file (8 kHz, 8-bit mono), for every media/ URL. */
	private static byte[] silence() {
		int n = 8000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		while (b.hasRemaining())
			b.put((byte) 0x80);
		return b.array();
	}

	private static int dimension(Req r, String shortName, String longName, int fallback) {
		String v = r.query.containsKey(shortName) ? r.query.get(shortName) : r.query.get(longName);
		try {
			int n = (int) Double.parseDouble(v);
			return n > 0 ? Math.min(n, 2048) : fallback;
		} catch (Exception e) {
			return fallback;
		}
	}
}
