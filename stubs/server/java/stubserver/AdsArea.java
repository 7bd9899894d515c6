package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Req;

/**
 * The video ad server of com.misavo.library, the Brightcove media catalog and the Livestream
 * channel API.
 * <p>
 * The ad server is the literal host {@link #AD_HOST} in AdManager: requests reach this server
 * through the JVM's proxy settings (http.proxyHost=localhost, http.proxyPort=this port) and carry
 * that host in their absolute URI; the same paths from any other host are not found.
 * <pre>
 * GET  /?LR_PUBLISHER_ID=P&amp;LR_SCHEMA=vast2&amp;...   the publisher's VAST 2 ad, data/ads/P.xml ("${ads}" is
 *                                            the ad server's root, "${ad}" the ad id); an empty VAST
 *                                            for another publisher or schema
 * GET  /creatives/NAME.mp4                   the ad video (5 s)
 * GET  /events?ad=ID&amp;e=EVENT                 an impression or tracking event, answers 200
 * </pre>
 * On this server's own host:
 * <pre>
 * GET  brightcove?command=find_video_by_id&amp;video_id=ID&amp;token=T   the video's fields as JSON
 *                                            (data/brightcove.plist); "null" for an unknown id,
 *                                            {"error": ..} for a wrong token
 * GET  brightcove/media/NAME.mp4             a video (5 s)
 * GET  channels/NAME                         a live channel of data/livestream.plist as JSON:
 *                                            channel, title, stream (channels/NAME/stream.mp4)
 * </pre>
 * Records (posted()): ad_requests (the query fields), ad_events (ad, event), brightcove_lookups.
 */
final class AdsArea {

	static final String AD_HOST = "ad4.adserver.example";

	/** Length of the served videos in seconds. */
	static final int VIDEO_SECONDS = 5;

	private AdsArea() {
	}

	static void register(StubServer s) {
		s.route("", r -> {
			if (!AD_HOST.equals(host(r)))
				r.notFound();
			else if (r.segs.isEmpty())
				ad(s, r);
			else if (r.seg(0).equals("creatives"))
				r.reply(200, "video/mp4", video(VIDEO_SECONDS));
			else if (r.seg(0).equals("events")) {
				Map<String, Object> rec = new LinkedHashMap<>();
				rec.put("ad", r.param("ad"));
				rec.put("event", r.param("e"));
				s.add("ad_events", rec);
				r.reply(200, "text/plain", new byte[0]);
			} else
				r.notFound();
		});
		s.route("brightcove", r -> {
			if (r.seg(0).equals("media"))
				r.reply(200, "video/mp4", video(VIDEO_SECONDS));
			else
				brightcove(s, r);
		});
		s.route("channels", r -> {
			Map<String, Object> channel = null;
			for (Map<String, Object> c : s.dataList("livestream", "livestream"))
				if (r.seg(0).equals(c.get("channel_id")))
					channel = c;
			if (channel == null)
				r.notFound();
			else if (r.seg(1).equals("stream.mp4"))
				r.reply(200, "video/mp4", video(VIDEO_SECONDS));
			else {
				Map<String, Object> info = new LinkedHashMap<>();
				info.put("channel", r.seg(0));
				info.put("title", channel.get("title"));
				info.put("stream", s.base() + "channels/" + r.seg(0) + "/stream.mp4");
				r.reply(200, "application/json; charset=utf-8", json(info).getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	private static String host(Req r) {
		String host = r.ex.getRequestURI().getHost();
		if (host == null) {
			host = r.ex.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') >= 0)
				host = host.substring(0, host.indexOf(':'));
		}
		return host;
	}

	private static void ad(StubServer s, Req r) throws IOException {
		s.add("ad_requests", new LinkedHashMap<String, Object>(r.query));
		String publisher = r.param("LR_PUBLISHER_ID");
		String xml = null;
		if (r.param("LR_SCHEMA").equals("vast2") && publisher.matches("[0-9A-Za-z_-]+"))
			xml = s.text("ads/" + publisher + ".xml");
		if (xml == null)
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\"/>\n";
		xml = xml.replace("${ads}", "http://" + AD_HOST + "/").replace("${ad}", publisher + "-preroll");
		r.reply(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Only command, video_id and token are read here, and the stored video is always sent whole;
	 * the Brightcove Media API also takes fields such as video_fields to choose which fields come
	 * back, and this stub ignores them.
	 */
	private static void brightcove(StubServer s, Req r) throws Exception {
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("video_id", r.param("video_id"));
		rec.put("token", r.param("token"));
		s.add("brightcove_lookups", rec);
		Map<String, Object> data = s.data("brightcove");
		String json = "null";
		if (!r.param("command").equals("find_video_by_id"))
			json = "{\"error\": \"unknown command\", \"code\": 101}";
		else if (!r.param("token").equals(data.get("token")))
			json = "{\"error\": \"invalid token\", \"code\": 210}";
		else
			for (Map<String, Object> video : s.dataList("brightcove", "videos"))
				if (r.param("video_id").equals(video.get("id")))
					json = json(video);
		r.reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** A flat JSON object of the dict's values, as strings. */
	private static String json(Map<String, Object> map) {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (b.length() > 1)
				b.append(", ");
			b.append(quote(e.getKey())).append(": ").append(quote(String.valueOf(e.getValue())));
		}
		return b.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// ------------------------------------------------------------------ video

	/**
	 * An MP4 of a plain dark QCIF picture, one H.263 intra frame a second, made without an
	 * encoder: every macroblock is intra with only DC coefficients.
	 */
	static byte[] video(int seconds) throws IOException {
		byte[][] frames = new byte[seconds][];
		for (int i = 0; i < seconds; i++)
			frames[i] = h263Frame(i * 30);
		int timescale = 1000;
		int duration = seconds * timescale;

		byte[] sampleEntry = box("s263", bytes(0, 0, 0, 0, 0, 0, 0, 1, // reserved, data_reference_index
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, // pre_defined, reserved
				0, 176, 0, 144, 0, 0x48, 0, 0, 0, 0x48, 0, 0, 0, 0, 0, 0, 0, 1), // size, 72 dpi, frame_count
				new byte[32], bytes(0, 0x18, 0xff, 0xff), // compressor name, depth, pre_defined
				box("d263", "stub".getBytes(StandardCharsets.ISO_8859_1), bytes(0, 10, 0)));
		ByteArrayOutputStream sizes = new ByteArrayOutputStream();
		for (byte[] f : frames)
			sizes.write(int32(f.length));
		byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0), int32(0),
				int32(0), int32(0x40000000));

		byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.ISO_8859_1), int32(512),
				"isomiso23gp4mp41".getBytes(StandardCharsets.ISO_8859_1));
		byte[] moov = null;
		for (int offset = 0, pass = 0; pass < 2; pass++) {
			byte[] stbl = box("stbl",
					full("stsd", 0, int32(1), sampleEntry),
					full("stts", 0, int32(1), int32(seconds), int32(timescale)),
					full("stsc", 0, int32(1), int32(1), int32(seconds), int32(1)),
					full("stsz", 0, int32(0), int32(seconds), sizes.toByteArray()),
					full("stco", 0, int32(1), int32(offset)));
			byte[] minf = box("minf", full("vmhd", 1, new byte[8]),
					box("dinf", full("dref", 0, int32(1), full("url ", 1))), stbl);
			byte[] mdia = box("mdia",
					full("mdhd", 0, int32(0), int32(0), int32(timescale), int32(duration), bytes(0x55, 0xc4, 0, 0)),
					full("hdlr", 0, int32(0), "vide".getBytes(StandardCharsets.ISO_8859_1), new byte[12],
							"VideoHandler\0".getBytes(StandardCharsets.ISO_8859_1)),
					minf);
			byte[] tkhd = full("tkhd", 3, int32(0), int32(0), int32(1), int32(0), int32(duration), new byte[8],
					new byte[8], matrix, int32(176 << 16), int32(144 << 16));
			byte[] mvhd = full("mvhd", 0, int32(0), int32(0), int32(timescale), int32(duration), int32(0x10000),
					bytes(1, 0), new byte[10], matrix, new byte[24], int32(2));
			moov = box("moov", mvhd, box("trak", tkhd, mdia));
			offset = ftyp.length + moov.length + 8; // the frames follow mdat's header
		}
		return concat(ftyp, moov, box("mdat", concat(frames)));
	}

	/** One H.263 intra picture, QCIF: picture header, then 99 macroblocks with DC only. */
	private static byte[] h263Frame(int temporalReference) {
		Bits b = new Bits();
		b.put(0x20, 22); // picture start code
		b.put(temporalReference & 0xff, 8);
		b.put(0b1000001000000, 13); // PTYPE: QCIF, intra, no options
		b.put(8, 5); // PQUANT
		b.put(0, 1); // CPM
		b.put(0, 1); // PEI
		for (int mb = 0; mb < 99; mb++) {
			b.put(1, 1); // MCBPC: intra, no chroma coefficients
			b.put(0b0011, 4); // CBPY: no luma coefficients
			for (int block = 0; block < 6; block++)
				b.put(block < 4 ? 16 : 0xff, 8); // INTRADC: luma 16, chroma 128
		}
		return b.bytes();
	}

	private static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int current, count;

		void put(int value, int n) {
			for (int i = n - 1; i >= 0; i--) {
				current = current << 1 | (value >> i & 1);
				if (++count == 8) {
					out.write(current);
					current = count = 0;
				}
			}
		}

		byte[] bytes() {
			if (count > 0)
				put(0, 8 - count);
			return out.toByteArray();
		}
	}

	private static byte[] box(String type, byte[]... parts) throws IOException {
		byte[] body = concat(parts);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(8 + body.length);
		data.write(type.getBytes(StandardCharsets.ISO_8859_1));
		data.write(body);
		return out.toByteArray();
	}

	/** A box with a version (0) and flags. */
	private static byte[] full(String type, int flags, byte[]... parts) throws IOException {
		return box(type, int32(flags), concat(parts));
	}

	private static byte[] int32(int v) {
		return bytes(v >>> 24, v >>> 16, v >>> 8, v);
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}
}
