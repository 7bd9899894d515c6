/*
 * Serves the user routes of a stub backend from records held by the StubServer, locking on the
 * server while it reads or appends them. Most write routes also call activity, which logs a row
 * that later feeds recent activity, points, rank and top users. A profile is built from defaults,
 * then the seeded entry, then the device's stored record, with later values winning.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;

/**
 * Users and what they do: profiles (data/users.plist, then what was posted), sign-in pages and the
 * service verifications that sign a device in, settings, status, favorites, messages, friends,
 * shows going to, check-ins, shares, mailing list sign-ups, points, top users and recent activity.
 * A device that never signed in is a guest fan named after its id.
 */
final class UsersArea {

	/** Points an action earns. */
	private static final Map<String, Integer> POINTS = new LinkedHashMap<>();
	static {
		POINTS.put("comment", 10);
		POINTS.put("photo", 10);
		POINTS.put("share", 5);
		POINTS.put("checkin", 5);
		POINTS.put("going", 3);
		POINTS.put("like", 2);
		POINTS.put("favorite", 1);
		POINTS.put("status", 1);
		POINTS.put("message", 1);
	}

	private static final long DAY = 24 * 3600;
	static final int TOP_USERS_PAGE = 25;

	private UsersArea() {
	}

	static void register(StubServer s) {
		s.route("user", r -> {
			switch (r.action()) {
			case "":
				Map<String, Object> root = new LinkedHashMap<>();
				root.put("user", profile(s, r.param("user_id").isEmpty() ? r.deviceId() : r.param("user_id"), r.deviceId()));
				r.plist(root);
				break;
			case "update":
				update(s, r.deviceId(), "direct_messaging", flag(r.param("direct_messaging")), "save_location", flag(r.param("save_location")));
				r.text("true");
				break;
			case "status":
				update(s, r.deviceId(), "status", r.param("status"));
				activity(s, r, "status", "posted: " + r.param("status"), "MRUserViewController", "");
				r.text("true");
				break;
			default:
				r.notFound();
			}
		});
		s.route("friends", r -> friends(s, r));
		s.route("login", r -> {
			if (r.seg(1).equals("verify"))
				verify(s, r);
			else
				loginPage(s, r);
		});
		s.route("weibo", r -> loginPage(s, r));
		s.route("favorites", r -> favorites(s, r));
		s.route("messages", r -> messages(s, r));
		s.route("topusers", r -> topUsers(s, r));
		s.route("recentactivity", r -> {
			Map<String, Object> root = new LinkedHashMap<>();
			root.put("official", s.dataList("recentactivity", "official"));
			root.put("users", recentActivity(s));
			r.plist(root);
		});
		s.route("share", r -> {
			if (r.action().equals("message")) {
				String title = r.param("item_title").isEmpty() ? r.param("item_type") : r.param("item_title");
				String body = "Check out " + title + " in the app!";
				r.reply(200, "application/json", ("{\"body\":\"" + body.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes("UTF-8"));
				return;
			}
			Map<String, Object> share = AppArea.record(r);
			share.putAll(r.form);
			s.add("shares", share);
			activity(s, r, "share", "shared " + r.param("item_title"), r.param("item_type"), r.param("item_guid"));
			r.reply(200, "application/json", "{\"result_code\":200}".getBytes());
		});
		s.route("checkin", r -> {
			Map<String, Object> checkin = AppArea.record(r);
			checkin.putAll(r.form);
			String venue = r.param("venue_id");
			for (Map<String, Object> v : s.dataList("venues", "venues"))
				if (String.valueOf(v.get("id")).equals(venue))
					checkin.put("venue", v.get("name"));
			s.add("checkins", checkin);
			activity(s, r, "checkin", "checked in at " + checkin.getOrDefault("venue", venue), "LocationsViewController", venue);
			r.text("true");
		});
		s.route("mailinglist", r -> {
			Map<String, Object> signup = AppArea.record(r);
			signup.putAll(r.form);
			s.add("mailinglist", signup);
			r.text("true");
		});
	}

	private static String flag(String bool) {
		return "true".equalsIgnoreCase(bool) || "1".equals(bool) ? "1" : "0";
	}

	// ------------------------------------------------------------------ users

	/** The seeded user of a device, or null. */
	private static Map<String, Object> seeded(StubServer s, String deviceId) throws Exception {
		for (Map<String, Object> u : s.dataList("users", "users"))
			if (deviceId.equals(u.get("device_id")))
				return u;
		return null;
	}

	/** The stored (signed-in) record of a device, created when ADD is set; null otherwise. */
	private static Map<String, Object> stored(StubServer s, String deviceId, boolean add) {
		synchronized (s) {
			for (Map<String, Object> u : s.records("users"))
				if (u.get("device_id").equals(deviceId))
					return u;
			if (!add)
				return null;
			Map<String, Object> u = new LinkedHashMap<>();
			u.put("device_id", deviceId);
			return s.add("users", u);
		}
	}

	private static void update(StubServer s, String deviceId, String... keysAndValues) {
		synchronized (s) {
			Map<String, Object> u = stored(s, deviceId, true);
			for (int i = 0; i + 1 < keysAndValues.length; i += 2)
				u.put(keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	/** A user's public fields: seeded ones, overridden by what the device posted. */
	static Map<String, Object> user(StubServer s, String deviceId) throws Exception {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("user_id", deviceId);
		u.put("device_id", deviceId);
		u.put("nickname", "Fan " + deviceId.substring(0, Math.min(4, deviceId.length())));
		u.put("profile_image", s.base() + "img/100x100/" + String.format("%06x", deviceId.hashCode() & 0xffffff) + ".png");
		u.put("status", "");
		Map<String, Object> seeded = seeded(s, deviceId);
		if (seeded != null)
			u.putAll(seeded);
		Map<String, Object> stored = stored(s, deviceId, false);
		if (stored != null)
			synchronized (s) {
				for (Map.Entry<String, Object> e : stored.entrySet())
					if (!e.getKey().equals("id"))
						u.put(e.getKey(), e.getValue());
			}
		return u;
	}

	/** The profile that UserProfileModel reads, with counts from what was posted. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> profile(StubServer s, String deviceId, String viewer) throws Exception {
		Map<String, Object> u = user(s, deviceId);
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("guid", deviceId);
		p.put("device_id", deviceId);
		p.put("nickname", u.get("nickname"));
		p.put("profile_image", u.get("profile_image"));
		p.put("status", u.get("status"));
		p.put("created", u.getOrDefault("created", ""));
		for (String key : new String[] { "email", "facebook_id", "twitter_id", "foursquare_id", "weibo_id", "renren_id" })
			p.put(key, u.getOrDefault(key, ""));
		p.put("email_updates", u.getOrDefault("email_updates", "0"));
		p.put("direct_messaging", u.getOrDefault("direct_messaging", "1"));
		p.put("save_location", u.getOrDefault("save_location", "1"));
		p.put("friends_only", "0");
		List<Map<String, Object>> acts = activities(s, deviceId);
		p.put("activity", acts.isEmpty() ? "" : acts.get(0).get("activity"));
		p.put("total_points", String.valueOf(points(s, deviceId, "all")));
		p.put("todays_points", String.valueOf(points(s, deviceId, "daily")));
		p.put("rank", String.valueOf(rank(s, deviceId)));
		p.put("total_apps", "1");
		p.put("total_comments", String.valueOf(CommentsArea.count(s, "comments", "device_id", deviceId)));
		int fanwall = 0;
		synchronized (s) {
			for (Map<String, Object> c : s.records("comments"))
				if (c.get("device_id").equals(deviceId) && "fanwall".equalsIgnoreCase(String.valueOf(c.get("type"))))
					fanwall++;
		}
		p.put("total_fanwall", String.valueOf(fanwall));
		p.put("total_likes", String.valueOf(CommentsArea.count(s, "likes", "device_id", deviceId)));
		p.put("total_shared", String.valueOf(CommentsArea.count(s, "shares", "device_id", deviceId)));
		p.put("total_sent", String.valueOf(CommentsArea.count(s, "messages", "device_id", deviceId)));
		p.put("total_messages", String.valueOf(CommentsArea.count(s, "messages", "to", deviceId)));
		// the badges (data/badges.plist) are every fan's, as the badges feed serves them
		List<Map<String, Object>> badges = s.dataList("badges", "badges");
		p.put("total_badges", String.valueOf(badges.size()));
		p.put("badges_count", String.valueOf(badges.size()));
		p.put("badges", badges);
		List<Object> following = (List<Object>) u.getOrDefault("following", new ArrayList<>());
		List<Object> blocked = (List<Object>) u.getOrDefault("blocked", new ArrayList<>());
		p.put("following", String.valueOf(following.size()));
		p.put("followers", String.valueOf(followers(s, deviceId).size()));
		p.put("blocked", String.valueOf(blocked.size()));
		Map<String, Object> v = user(s, viewer);
		p.put("is_friend", ((List<Object>) v.getOrDefault("following", new ArrayList<>())).contains(deviceId) ? "1" : "0");
		p.put("is_blocked", ((List<Object>) v.getOrDefault("blocked", new ArrayList<>())).contains(deviceId) ? "1" : "0");
		return p;
	}

	/** The seeded users that follow a device. */
	@SuppressWarnings("unchecked")
	private static List<Object> followers(StubServer s, String deviceId) throws Exception {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> u : s.dataList("users", "users"))
			if (((List<Object>) u.getOrDefault("following", new ArrayList<>())).contains(deviceId))
				list.add(u.get("device_id"));
		return list;
	}

	/** friends/following|followers|blocked (user_id): a "users" list. */
	@SuppressWarnings("unchecked")
	private static void friends(StubServer s, Req r) throws Exception {
		String of = r.param("user_id").isEmpty() ? r.deviceId() : r.param("user_id");
		if (r.action().startsWith("invite")) {
			invite(s, r);
			return;
		}
		List<Object> ids;
		if (r.action().equals("followers"))
			ids = followers(s, of);
		else if (r.action().equals("following") || r.action().equals("blocked"))
			ids = (List<Object>) user(s, of).getOrDefault(r.action(), new ArrayList<>());
		else {
			r.notFound();
			return;
		}
		List<Object> users = new ArrayList<>();
		for (Object id : ids)
			users.add(user(s, String.valueOf(id)));
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("users", users);
		r.plist(root);
	}

	/**
	 * friends/invite (service): the user's friends on that service, standing in for its friend list:
	 * the seeded fans the device neither follows nor invited there yet. friends/invite/add (service,
	 * friend_id) records an invitation and answers "true".
	 */
	@SuppressWarnings("unchecked")
	private static void invite(StubServer s, Req r) throws Exception {
		String service = r.param("service");
		if (r.action().equals("invite/add")) {
			Map<String, Object> invite = AppArea.record(r);
			invite.put("service", service);
			invite.put("friend_id", r.param("friend_id"));
			s.add("invites", invite);
			r.text("true");
			return;
		}
		List<Object> following = (List<Object>) user(s, r.deviceId()).getOrDefault("following", new ArrayList<>());
		List<Object> users = new ArrayList<>();
		for (Map<String, Object> u : s.dataList("users", "users")) {
			Object id = u.get("device_id");
			boolean invited = false;
			synchronized (s) {
				for (Map<String, Object> i : s.records("invites"))
					invited |= i.get("device_id").equals(r.deviceId()) && i.get("service").equals(service) && i.get("friend_id").equals(id);
			}
			if (!following.contains(id) && !invited)
				users.add(user(s, String.valueOf(id)));
		}
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("users", users);
		r.plist(root);
	}

	// ------------------------------------------------------------------ sign-in

	/**
	 * Stand-in for a service's sign-in page: login/SERVICE (or weibo/login) shows a form; its answer,
	 * login/SERVICE/done (name), signs the device in and lands on
	 * login/SERVICE/session#expires_in=86400&amp;session={"session_key":..,"uid":ID}&amp;access_token=ID,
	 * the redirect that the app's login screens read the account from.
	 */
	private static void loginPage(StubServer s, Req r) throws Exception {
		String service = r.segs.contains("login") ? "weibo" : r.seg(0);
		String step = r.segs.size() > 1 ? r.seg(1) : "";
		if (step.equals("done")) {
			// This form asks only for a name and has no password field. Submitting it with any
			// name, or with none (which becomes "fan"), always signs the device in, unlike the
			// real service's sign-in page, which checks the account's credentials first.
			String name = r.param("name").isEmpty() ? "fan" : r.param("name");
			String uid = String.valueOf(Math.abs((service + name).hashCode()));
			signIn(s, r.deviceId(), service, uid, name);
			String session = "{\"session_key\":\"" + r.deviceId() + "\",\"uid\":\"" + uid + "\"}";
			// What the login screens wait for: Facebook's session (a JSON with session_key and uid),
			// the access_token (last, as Foursquare reads the rest of the URL) and its expires_in.
			r.ex.getResponseHeaders().set("Location", s.base() + "login/" + service + "/session#expires_in=86400&session="
					+ java.net.URLEncoder.encode(session, "UTF-8") + "&access_token=" + uid);
			r.reply(302, "text/plain", new byte[0]);
		} else if (step.equals("session")) {
			r.reply(200, "text/html", ("<html><body>Signed in with " + service + ".</body></html>").getBytes("UTF-8"));
		} else {
			r.reply(200, "text/html", ("<html><body><h3>Sign in with " + service + "</h3><form action=\"" + s.base() + "login/"
					+ service + "/done\"><input type=\"hidden\" name=\"app_id\" value=\"" + r.appId()
					+ "\"/><input type=\"hidden\" name=\"device_id\" value=\"" + r.deviceId()
					+ "\"/><input name=\"name\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>").getBytes("UTF-8"));
		}
	}

	/** Links a service account to a device (a sign-up the first time) and records the sign-in. */
	private static void signIn(StubServer s, String deviceId, String service, String accountId, String nickname) {
		synchronized (s) {
			Map<String, Object> u = stored(s, deviceId, true);
			u.put(service + "_id", accountId);
			if (!u.containsKey("nickname") && nickname != null)
				u.put("nickname", nickname);
			Map<String, Object> login = new LinkedHashMap<>();
			login.put("device_id", deviceId);
			login.put("service", service);
			login.put("account", accountId);
			s.add("signins", login);
		}
	}

	/**
	 * login/SERVICE/verify (uid or token) signs the device in and answers "1". Twitter posts a
	 * username and password: the first use of a username signs it up, later ones must match.
	 */
	private static void verify(StubServer s, Req r) throws Exception {
		String service = r.seg(0), device = r.deviceId();
		if (service.equals("twitter") && !r.param("username").isEmpty()) {
			String user = r.param("username"), password = r.param("password");
			synchronized (s) {
				for (Map<String, Object> account : s.records("twitter_accounts"))
					if (account.get("username").equals(user)) {
						boolean ok = account.get("password").equals(password);
						if (ok)
							signIn(s, device, service, user, user);
						r.text(ok ? "true" : "false");
						return;
					}
				if (password.isEmpty()) {
					r.text("false");
					return;
				}
				Map<String, Object> account = new LinkedHashMap<>();
				account.put("username", user);
				account.put("password", password);
				s.add("twitter_accounts", account);
				signIn(s, device, service, user, user);
			}
			r.text("true");
			return;
		}
		String id = r.param("uid").isEmpty() ? r.param("token") : r.param("uid");
		if (id.isEmpty()) {
			r.text("");
			return;
		}
		signIn(s, device, service, id, null);
		r.text("1");
	}

	// ------------------------------------------------------------------ favorites, messages, going

	/** favorites: action=add (guid, controller) adds one; any other action lists this device's. */
	private static void favorites(StubServer s, Req r) throws Exception {
		if (r.param("action").equals("add")) {
			String guid = r.param("guid");
			synchronized (s) {
				for (Map<String, Object> f : s.records("favorites"))
					if (f.get("device_id").equals(r.deviceId()) && f.get("content_guid").equals(guid)) {
						r.text("true");
						return;
					}
			}
			Map<String, Object> item = SectionsArea.find(s, guid);
			Map<String, Object> f = AppArea.record(r);
			f.put("content_guid", guid);
			f.put("controller", r.param("controller"));
			f.put("type", item == null ? "" : item.get("type"));
			f.put("body", item == null ? guid : item.get("body"));
			f.put("imgurl", item == null ? "" : item.get("imgurl"));
			s.add("favorites", f);
			activity(s, r, "favorite", "added " + f.get("body") + " to favorites", r.param("controller"), guid);
			r.text("true");
			return;
		}
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("favorites", s.newest("favorites", f -> f.get("device_id").equals(r.deviceId())));
		r.plist(root);
	}

	/** messages: sent to or by this device, newest first; messages/add (user_id, parent_id) sends one. */
	private static void messages(StubServer s, Req r) throws Exception {
		if (r.action().equals("add")) {
			Map<String, Object> from = user(s, r.deviceId());
			Map<String, Object> m = AppArea.record(r);
			m.put("to", r.param("user_id"));
			m.put("parent_id", r.param("parent_id").isEmpty() ? "0" : r.param("parent_id"));
			m.put("subject", r.param("subject"));
			m.put("body", r.param("body"));
			m.put("user_id", r.deviceId());
			m.put("nickname", from.get("nickname"));
			m.put("profile_image", from.get("profile_image"));
			s.add("messages", m);
			activity(s, r, "message", "sent a message", "MRUserViewController", r.param("user_id"));
			r.text("true");
			return;
		}
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("messages", s.newest("messages", m -> m.get("to").equals(r.deviceId()) || m.get("device_id").equals(r.deviceId())));
		r.plist(root);
	}

	/** The users going to a show (id, nickname, profile_image). */
	static List<Object> goingUsers(StubServer s, String showId) throws Exception {
		List<String> devices = new ArrayList<>();
		synchronized (s) {
			for (Map<String, Object> g : s.records("going"))
				if (g.get("show_id").equals(showId))
					devices.add(String.valueOf(g.get("device_id")));
		}
		List<Object> users = new ArrayList<>();
		for (String device : devices) {
			Map<String, Object> u = user(s, device);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", device);
			row.put("nickname", u.get("nickname"));
			row.put("profile_image", u.get("profile_image"));
			users.add(row);
		}
		return users;
	}

	/** Marks this device going to a show, or no longer going; answers the going count, 0 when not going. */
	static int toggleGoing(StubServer s, Req r) throws Exception {
		String show = r.param("guid");
		boolean removed;
		synchronized (s) {
			removed = s.records("going").removeIf(g -> g.get("show_id").equals(show) && g.get("device_id").equals(r.deviceId()));
			if (!removed) {
				Map<String, Object> g = AppArea.record(r);
				g.put("show_id", show);
				s.add("going", g);
			}
		}
		if (removed)
			return 0;
		activity(s, r, "going", "is going to " + SectionsArea.title(s, show), "TourBusViewController", show);
		return goingUsers(s, show).size();
	}

	// ------------------------------------------------------------------ activity, points, top users

	/** Records an action for recent activity and points. */
	static void activity(StubServer s, Req r, String type, String text, String controller, String guid) throws Exception {
		Map<String, Object> u = user(s, r.deviceId());
		Map<String, Object> a = AppArea.record(r);
		a.put("user_id", u.get("user_id"));
		a.put("nickname", u.get("nickname"));
		a.put("profile_image", u.get("profile_image"));
		a.put("type", type);
		a.put("activity", u.get("nickname") + " " + text);
		// the keys RecentActivityModel's rows are read by
		a.put("name", u.get("nickname"));
		a.put("summary", a.get("activity"));
		a.put("two_x", u.get("profile_image"));
		if (type.equals("comment"))
			a.put("message", r.param("body"));
		a.put("controller", controller);
		a.put("content_guid", guid);
		a.put("points", String.valueOf(POINTS.getOrDefault(type, 0)));
		s.add("activity", a);
	}

	/** A device's actions, newest first. */
	private static List<Map<String, Object>> activities(StubServer s, String deviceId) {
		return s.newest("activity", a -> a.get("device_id").equals(deviceId));
	}

	/** Posted actions newest first, then the "users" of data/recentactivity.plist; at most 50. */
	private static List<Object> recentActivity(StubServer s) throws Exception {
		List<Object> list = new ArrayList<>(s.newest("activity", a -> true));
		list.addAll(s.dataList("recentactivity", "users"));
		return list.size() > 50 ? list.subList(0, 50) : list;
	}

	/** Points in a period (all, monthly, weekly, daily): a seeded user's plus those of posted actions. */
	private static long points(StubServer s, String deviceId, String filter) throws Exception {
		long days = filter.equals("daily") ? 1 : filter.equals("weekly") ? 7 : filter.equals("monthly") ? 30 : 0;
		long since = days == 0 ? 0 : System.currentTimeMillis() / 1000 - days * DAY;
		long total = 0;
		Map<String, Object> seeded = seeded(s, deviceId);
		if (seeded != null)
			total = CommentsArea.number(seeded.get(filter.equals("all") ? "total_points" : filter + "_points"));
		for (Map<String, Object> a : activities(s, deviceId))
			if (CommentsArea.number(a.get("timestamp")) >= since)
				total += CommentsArea.number(a.get("points"));
		return total;
	}

	/** Seeded users and every device that did something, by points high to low. */
	private static List<Map<String, Object>> ranking(StubServer s, String filter) throws Exception {
		List<String> devices = new ArrayList<>();
		for (Map<String, Object> u : s.dataList("users", "users"))
			devices.add(String.valueOf(u.get("device_id")));
		synchronized (s) {
			for (Map<String, Object> a : s.records("activity"))
				if (!devices.contains(String.valueOf(a.get("device_id"))))
					devices.add(String.valueOf(a.get("device_id")));
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String device : devices) {
			Map<String, Object> u = user(s, device);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("device_id", device);
			row.put("nickname", u.get("nickname"));
			row.put("profile_image", u.get("profile_image"));
			row.put("total", String.valueOf(points(s, device, filter)));
			rows.add(row);
		}
		rows.sort((a, b) -> Long.compare(CommentsArea.number(b.get("total")), CommentsArea.number(a.get("total"))));
		for (int i = 0; i < rows.size(); i++)
			rows.get(i).put("rank", String.valueOf(i + 1));
		return rows;
	}

	private static int rank(StubServer s, String deviceId) throws Exception {
		for (Map<String, Object> row : ranking(s, "all"))
			if (row.get("device_id").equals(deviceId))
				return Integer.parseInt(String.valueOf(row.get("rank")));
		return 0;
	}

	/** topusers: filter (all, monthly, weekly, daily) and page, 25 a page. */
	private static void topUsers(StubServer s, Req r) throws Exception {
		String filter = r.param("filter").isEmpty() ? "all" : r.param("filter");
		int page = r.param("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.param("page")));
		List<Map<String, Object>> rows = ranking(s, filter);
		rows.removeIf(row -> CommentsArea.number(row.get("total")) <= 0);
		int from = Math.min((page - 1) * TOP_USERS_PAGE, rows.size());
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("users", new ArrayList<Object>(rows.subList(from, Math.min(from + TOP_USERS_PAGE, rows.size()))));
		r.plist(root);
	}

	/** Keeps a posted image and gives its URL. */
	static String upload(StubServer s, byte[] image) {
		Map<String, Object> upload = new LinkedHashMap<>();
		upload.put("bytes", image);
		return s.base() + "uploads/" + s.add("uploads", upload).get("id");
	}
}
