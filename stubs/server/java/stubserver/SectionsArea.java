package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;

/**
 * The section feeds, from the data files of the same name, filtered by the request (category, item,
 * show) and with the counts of what was posted (comments, likes, plays, going) added in; the
 * search over them; and photocard uploads.
 */
final class SectionsArea {

	/** Searchable items: data file, list key, search type, controller, title key, image key. */
	private static final String[][] CATALOG = {
			{ "music", "tracks", "search_music", "MusicDetailViewController", "title", "thumbnail" },
			{ "photos", "photos", "search_photos", "PhotoViewController", "caption", "thumbnail" },
			{ "videos", "videos", "search_videos", "VideoDetailViewController", "title", "thumbnail" },
			{ "tour", "shows", "search_shows", "TourBusDetailViewController", "city", "thumbnail" } };

	private SectionsArea() {
	}

	static void register(StubServer s) {
		s.route("home", r -> r.plist(s.data("home")));
		s.route("photos", r -> photos(s, r, r.param("category_id"), ""));
		s.route("photocards", r -> photocards(s, r));
		s.route("videos", r -> {
			if (r.action().equals("play"))
				r.text(String.valueOf(plays(s, r)));
			else
				feed(s, r, "videos", "videos");
		});
		// a video row's service url: services/videos/ytembed/ID stands for that YouTube video
		s.route("services", r -> {
			if (r.action().startsWith("videos/ytembed/") && r.segs.size() == 4) {
				r.ex.getResponseHeaders().set("Location", "https://www.youtube.com/watch?v=" + r.seg(3));
				r.reply(302, "text/plain", new byte[0]);
			} else
				r.notFound();
		});
		s.route("music", r -> feed(s, r, "music", "tracks"));
		s.route("tour", r -> tour(s, r));
		s.route("menus", r -> menus(s, r));
		for (String[] plain : new String[][] { { "playlists", "playlists" }, { "ustream", "ustream" },
				{ "livestream", "livestream" }, { "links", "profiles" }, { "features", "features" }, { "store", null },
				{ "iap", "iap" }, { "map", null }, { "updates", "updates" }, { "geofencing", "geofences" },
				{ "venues", "venues" }, { "badges", "badges" } })
			s.route(plain[0], r -> feed(s, r, plain[0], plain[1]));
		s.route("goldenticket", r -> {
			for (Map<String, Object> ticket : s.dataList("goldenticket", "tickets"))
				if (String.valueOf(ticket.get("id")).equals(r.param("id")) || String.valueOf(ticket.get("id")).equals(r.param("guid"))) {
					r.plist(ticket);
					return;
				}
			r.notFound();
		});
		s.route("search", r -> search(s, r));
	}

	/**
	 * Serves data/NAME.plist. The rows under LIST are cut down to the one asked for by "guid" (its
	 * guid or id), or to a "category_id" other than 0, and get the posted counts.
	 */
	@SuppressWarnings("unchecked")
	private static void feed(StubServer s, Req r, String name, String list) throws Exception {
		Map<String, Object> root = s.data(name);
		if (list != null && root.get(list) instanceof List) {
			List<Map<String, Object>> rows = (List<Map<String, Object>>) root.get(list);
			String id = r.param("guid"), category = r.param("category_id");
			if (!id.isEmpty())
				rows.removeIf(row -> !id.equals(String.valueOf(row.get("guid"))) && !id.equals(String.valueOf(row.get("id"))));
			else if (!category.isEmpty() && !category.equals("0"))
				rows.removeIf(row -> !category.equals(String.valueOf(row.get("category_id"))));
			decorate(s, rows);
		}
		r.plist(root);
	}

	/** Adds what the app posted to the counts a row carries. */
	static void decorate(StubServer s, List<Map<String, Object>> rows) throws Exception {
		for (Map<String, Object> row : rows) {
			Object guid = row.get("guid");
			if (guid == null)
				continue;
			if (row.containsKey("total_comments"))
				row.put("total_comments", String.valueOf(CommentsArea.number(row.get("total_comments")) + CommentsArea.commentCount(s, guid)));
			if (row.containsKey("comments") && !(row.get("comments") instanceof List))
				row.put("comments", String.valueOf(CommentsArea.number(row.get("comments")) + CommentsArea.commentCount(s, guid)));
			if (row.containsKey("likes"))
				row.put("likes", String.valueOf(CommentsArea.number(row.get("likes")) + CommentsArea.count(s, "likes", "guid", guid)));
			if (row.containsKey("plays"))
				row.put("plays", String.valueOf(CommentsArea.number(row.get("plays")) + CommentsArea.count(s, "plays", "guid", guid)));
			if (row.containsKey("going"))
				row.put("going", String.valueOf(CommentsArea.number(row.get("going")) + UsersArea.goingUsers(s, String.valueOf(guid)).size()));
		}
	}

	/** A show's photos, or (no show) the photos of a category that belong to no show. */
	private static void photos(StubServer s, Req r, String category, String show) throws Exception {
		Map<String, Object> root = s.data("photos");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> rows = (List<Map<String, Object>>) root.get("photos");
		rows.removeIf(row -> !show.equals(String.valueOf(row.getOrDefault("show_id", ""))));
		if (show.isEmpty() && !category.isEmpty() && !category.equals("0"))
			rows.removeIf(row -> !category.equals(String.valueOf(row.get("category_id"))));
		// a show's photos also are the pictures posted on it (TourDetail posts them as comments)
		if (!show.isEmpty())
			for (Map<String, Object> c : CommentsArea.all(s))
				if ("show".equals(c.get("type")) && show.equals(String.valueOf(c.get("item_id"))) && c.get("thumbnail") != null) {
					Map<String, Object> photo = new LinkedHashMap<>();
					photo.put("guid", "c" + c.get("id"));
					photo.put("id", "c" + c.get("id"));
					photo.put("show_id", show);
					photo.put("caption", c.get("body"));
					photo.put("thumbnail", c.get("thumbnail"));
					photo.put("fullsize", c.get("fullsize"));
					photo.put("comments", "0");
					rows.add(photo);
				}
		decorate(s, rows);
		r.plist(root);
	}

	/** photocards: the sets; photocards/gallery: the photos posted from photocards; photocards/post: posts one. */
	private static void photocards(StubServer s, Req r) throws Exception {
		switch (r.action()) {
		case "gallery":
			Map<String, Object> root = new LinkedHashMap<>();
			root.put("photos", s.newest("photocards", p -> true));
			r.plist(root);
			break;
		case "post":
			byte[] image = r.files.get("image");
			if (image == null) {
				r.reply(400, "text/plain", "no image".getBytes());
				return;
			}
			String url = UsersArea.upload(s, image);
			Map<String, Object> p = AppArea.record(r);
			p.put("photocard_id", r.param("photocard_id"));
			p.put("caption", r.param("body"));
			p.put("thumbnail", url);
			p.put("fullsize", url);
			p = s.add("photocards", p);
			p.put("guid", "pc" + p.get("id"));
			UsersArea.activity(s, r, "photo", "posted a photocard", "MRPhotocardsViewController", String.valueOf(p.get("guid")));
			r.reply(201, "text/plain", "true".getBytes());
			break;
		default:
			feed(s, r, "photocards", "photocards");
		}
	}

	/** Counts a play of a video and answers the new total. */
	private static long plays(StubServer s, Req r) throws Exception {
		String guid = r.param("guid");
		Map<String, Object> play = AppArea.record(r);
		play.put("guid", guid);
		s.add("plays", play);
		for (Map<String, Object> v : s.dataList("videos", "videos"))
			if (guid.equals(String.valueOf(v.get("guid"))))
				return CommentsArea.number(v.get("plays")) + CommentsArea.count(s, "plays", "guid", guid);
		return CommentsArea.count(s, "plays", "guid", guid);
	}

	/** tour (category_id), tour/detail (guid), tour/mine (ids), tour/photos (show_id), tour/going (guid), tour/going/add (guid). */
	@SuppressWarnings("unchecked")
	private static void tour(StubServer s, Req r) throws Exception {
		switch (r.action()) {
		case "going":
			Map<String, Object> root = new LinkedHashMap<>();
			root.put("going_users", UsersArea.goingUsers(s, r.param("guid")));
			r.plist(root);
			break;
		case "going/add":
			r.text(String.valueOf(UsersArea.toggleGoing(s, r)));
			break;
		case "photos":
			photos(s, r, "", r.param("show_id"));
			break;
		case "mine":
			List<String> ids = Arrays.asList(r.param("ids").split(","));
			Map<String, Object> tour = s.data("tour");
			List<Map<String, Object>> shows = (List<Map<String, Object>>) tour.get("shows");
			shows.removeIf(show -> !ids.contains(String.valueOf(show.get("guid"))) && !ids.contains(String.valueOf(show.get("id"))));
			decorate(s, shows);
			r.plist(tour);
			break;
		default:
			feed(s, r, "tour", "shows");
		}
	}

	/** menus: action=index (the sections), section (a section's items), itemDetail (one item), by guid. */
	@SuppressWarnings("unchecked")
	private static void menus(StubServer s, Req r) throws Exception {
		Map<String, Object> menus = s.data("menus");
		List<Map<String, Object>> sections = (List<Map<String, Object>>) menus.get("menusections");
		String id = r.param("guid");
		switch (r.param("action")) {
		case "section":
			for (Map<String, Object> section : sections)
				if (id.equals(String.valueOf(section.get("guid")))) {
					Map<String, Object> root = new LinkedHashMap<>();
					root.put("items", section.get("items"));
					r.plist(root);
					return;
				}
			r.notFound();
			break;
		case "itemDetail":
			for (Map<String, Object> section : sections)
				for (Map<String, Object> item : (List<Map<String, Object>>) section.get("items"))
					if (id.equals(String.valueOf(item.get("guid")))) {
						r.plist(item);
						return;
					}
			r.notFound();
			break;
		default:
			String category = r.param("category_id");
			if (!category.isEmpty() && !category.equals("0"))
				sections.removeIf(section -> !category.equals(String.valueOf(section.get("category_id"))));
			for (Map<String, Object> section : sections)
				section.remove("items");
			r.plist(menus);
		}
	}

	/** Every searchable item as a search row: guid, type, body, imgurl, controller, u_date. */
	static List<Map<String, Object>> catalog(StubServer s) throws Exception {
		List<Map<String, Object>> items = new ArrayList<>();
		for (String[] c : CATALOG)
			for (Map<String, Object> row : s.dataList(c[0], c[1]))
				items.add(searchRow(row.get("guid"), c[2], row.get(c[4]), row.get(c[5]), c[3], row.get("created")));
		for (Map<String, Object> comment : CommentsArea.all(s))
			items.add(searchRow(comment.get("id"), "search_comments", comment.get("body"), comment.get("profile_image"),
					"FanWallViewController", comment.get("created")));
		return items;
	}

	private static Map<String, Object> searchRow(Object guid, String type, Object body, Object img, String controller, Object date) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("guid", String.valueOf(guid));
		row.put("type", type);
		row.put("body", body == null ? "" : String.valueOf(body));
		row.put("imgurl", img == null ? "" : String.valueOf(img));
		row.put("controller", controller);
		row.put("u_date", date == null ? "" : String.valueOf(date));
		return row;
	}

	/** The catalog row of an item, or null. */
	static Map<String, Object> find(StubServer s, String guid) throws Exception {
		for (Map<String, Object> item : catalog(s))
			if (item.get("guid").equals(guid))
				return item;
		return null;
	}

	/** The title of an item, or its guid when it is not in the catalog. */
	static String title(StubServer s, String guid) throws Exception {
		Map<String, Object> item = find(s, guid);
		return item == null ? guid : String.valueOf(item.get("body"));
	}

	private static void search(StubServer s, Req r) throws Exception {
		String q = r.param("q").toLowerCase();
		List<Object> hits = new ArrayList<>();
		if (!q.isEmpty())
			for (Map<String, Object> item : catalog(s))
				if (String.valueOf(item.get("body")).toLowerCase().contains(q))
					hits.add(item);
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("search", hits);
		r.plist(root);
	}
}
