package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;

/**
 * Comments (the fan wall and the comments on photos, videos, tracks and shows), replies, deletes,
 * flags and likes. Posted comments come first in the feeds, then those of data/comments.plist.
 */
final class CommentsArea {

	static final int PAGE_SIZE = 20;
	/** A comment flagged by this many devices leaves the feeds. */
	static final int FLAG_LIMIT = 3;

	private CommentsArea() {
	}

	static void register(StubServer s) {
		s.route("comments", r -> {
			switch (r.action()) {
			case "":
				list(s, r);
				break;
			case "add":
				post(s, r);
				break;
			case "delete":
				r.text(delete(s, r) ? "true" : "false");
				break;
			case "flag":
				r.text(flag(s, r) ? "true" : "false");
				break;
			default:
				r.notFound();
			}
		});
		s.route("likes", r -> r.text(like(s, r) ? "true" : "false"));
	}

	/** Every visible comment, newest first: posted ones, then the data file's. */
	static List<Map<String, Object>> all(StubServer s) throws Exception {
		List<Map<String, Object>> all = s.newest("comments", c -> true);
		all.addAll(s.dataList("comments", "comments"));
		all.removeIf(c -> count(s, "flags", "comment_id", c.get("id")) >= FLAG_LIMIT);
		return all;
	}

	/** How many stored records of KIND have FIELD equal to VALUE. */
	static int count(StubServer s, String kind, String field, Object value) {
		int n = 0;
		synchronized (s) {
			for (Map<String, Object> rec : s.records(kind))
				if (String.valueOf(rec.get(field)).equals(String.valueOf(value)))
					n++;
		}
		return n;
	}

	/** The number of comments on an item. */
	static int commentCount(StubServer s, Object itemId) throws Exception {
		int n = 0;
		for (Map<String, Object> c : all(s))
			if (String.valueOf(c.get("item_id")).equals(String.valueOf(itemId)) && "0".equals(String.valueOf(c.get("parent_id"))))
				n++;
		return n;
	}

	/** comment_type "user" with guid a user id: that user's comments on anything (Comments' "my comments"). */
	private static void list(StubServer s, Req r) throws Exception {
		String type = r.param("comment_type"), itemId = r.param("guid");
		String parent = r.param("parent_id").isEmpty() ? "0" : r.param("parent_id");
		int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
		// page 0 (the comments strip of AbstractParallaxActivity) is the first page
		if (page == 0)
			page = 1;
		List<Map<String, Object>> all = all(s);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : all)
			if ("user".equals(type) ? String.valueOf(c.get("user_id")).equals(itemId)
					: String.valueOf(c.get("type")).equalsIgnoreCase(type) && String.valueOf(c.get("item_id")).equals(itemId)
							&& String.valueOf(c.get("parent_id")).equals(parent)
							&& (page != -1 || !String.valueOf(c.getOrDefault("geolat", "")).isEmpty()))
				rows.add(c);
		int total = rows.size();
		// Page N holds comments (N-1)*20 to N*20, plus the next one when more follow.
		int from = page == -1 ? 0 : Math.min((page - 1) * PAGE_SIZE, total);
		int to = Math.min(from + PAGE_SIZE + (page == -1 ? 0 : 1), total);
		List<Object> pageRows = new ArrayList<>();
		for (Map<String, Object> c : rows.subList(from, to)) {
			Object id = c.get("id");
			int replies = 0;
			for (Map<String, Object> other : all)
				if (String.valueOf(other.get("parent_id")).equals(String.valueOf(id)))
					replies++;
			c.put("total_comments", String.valueOf(replies));
			c.put("likes", String.valueOf(number(c.get("likes")) + count(s, "likes", "guid", id)));
			pageRows.add(c);
		}
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("total", total);
		root.put("comments", pageRows);
		r.plist(root);
	}

	private static void post(StubServer s, Req r) throws Exception {
		Map<String, Object> user = UsersArea.user(s, r.deviceId());
		Map<String, Object> c = AppArea.record(r);
		c.put("type", r.param("comment_type"));
		c.put("item_id", r.param("guid"));
		c.put("parent_id", r.param("parent_id").isEmpty() ? "0" : r.param("parent_id"));
		c.put("user_id", user.get("user_id"));
		c.put("nickname", user.get("nickname"));
		c.put("profile_image", user.get("profile_image"));
		c.put("body", r.param("body"));
		c.put("geolat", r.param("lat"));
		c.put("geolong", r.param("lon"));
		byte[] image = r.files.get("image");
		if (image != null) {
			String url = UsersArea.upload(s, image);
			c.put("thumbnail", url);
			c.put("fullsize", url);
		}
		s.add("comments", c);
		UsersArea.activity(s, r, "comment", "commented: " + r.param("body"), r.param("comment_type"), r.param("guid"));
		if (image != null)
			r.reply(201, "text/plain", "true".getBytes());
		else
			r.text("true");
	}

	/** Only the device that posted a comment may delete it. */
	private static boolean delete(StubServer s, Req r) {
		synchronized (s) {
			return s.records("comments").removeIf(c -> c.get("id").equals(r.param("comment_id")) && c.get("device_id").equals(r.deviceId()));
		}
	}

	/** One flag a device and comment. */
	private static boolean flag(StubServer s, Req r) {
		synchronized (s) {
			for (Map<String, Object> f : s.records("flags"))
				if (f.get("comment_id").equals(r.param("comment_id")) && f.get("device_id").equals(r.deviceId()))
					return false;
			Map<String, Object> f = AppArea.record(r);
			f.put("comment_id", r.param("comment_id"));
			s.add("flags", f);
			return true;
		}
	}

	/** One like a device and item; a second one answers false. */
	private static boolean like(StubServer s, Req r) throws Exception {
		String guid = r.param("guid");
		synchronized (s) {
			for (Map<String, Object> l : s.records("likes"))
				if (l.get("guid").equals(guid) && l.get("device_id").equals(r.deviceId()))
					return false;
			Map<String, Object> l = AppArea.record(r);
			l.put("guid", guid);
			l.put("controller", r.param("controller"));
			s.add("likes", l);
		}
		UsersArea.activity(s, r, "like", "liked " + SectionsArea.title(s, guid), r.param("controller"), guid);
		return true;
	}

	static long number(Object o) {
		try {
			return Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
