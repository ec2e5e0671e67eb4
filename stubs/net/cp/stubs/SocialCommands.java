package net.cp.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the social side of the AppLink server: the hub's feeds of the user's
 * destinations (hub/ListFeeds, hub/ListFeedContents) with their likes, retweets and comments, the user's own SAB feed
 * (sab/SABFeed) and mail messages (mail/ReadMessage), the unified notifications list and the removal of a destination;
 * and the auth server's pages that add and re-authorise a destination ({@link #destinationPage}). Registered in {@link AppLinkServer}'s table by {@link #install}; what each user holds is kept in memory in a
 * {@link Social}, beside the server's {@link AppLinkServer.UserData} (destinations, link requests, recommendations).
 */
public final class SocialCommands {

	/** The date format of AppLink feeds */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/** What the hub, the SAB and the mail server hold for one user. */
	public static class Social {
		/** Feed items of the user's destinations, newest first; each names its "destinationSet" */
		public final List<JSONObject> feeds = new ArrayList<JSONObject>();
		/** The user's SAB feed entries (type, date, username, domain, subject, body, msgUID, ...), newest first */
		public final List<JSONObject> sabFeed = new ArrayList<JSONObject>();
		/** Mail messages (inbox messages) by id */
		public final Map<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();

		/**
		 * Adds a feed item of a destination: its author (id on the site and name), text and date (DATE_FORMAT), with no
		 * likes or comments yet.
		 */
		public JSONObject addFeedItem(String destinationSet, String id, String userId, String username, String description,
				String date) throws Exception {
			JSONObject item = new JSONObject().put("destinationSet", destinationSet).put("id", id).put("userId", userId)
					.put("username", username).put("description", description).put("dateUploaded", date)
					.put("numLikes", "0").put("numComments", "0").put("isLiked", "false").put("comments", new JSONArray());
			feeds.add(0, item);
			return item;
		}

		/**
		 * @return the feed item of the destination with this id, or null
		 */
		public JSONObject feedItem(String destinationSet, String id) {
			for (JSONObject item : feeds) {
				if (item.optString("destinationSet").equals(destinationSet) && item.optString("id").equals(id)) {
					return item;
				}
			}
			return null;
		}
	}

	/** Where the auth server's destination pages are */
	public static final String DESTINATION_PAGES = "/cp/destinations/";
	/** The error code of adding a network the user already has (one of the app's dest_add_alreadyadded_codes) */
	public static final String ALREADY_ADDED = "409";
	/** The key the pages' signatures are made with (the app's cpsrvc_dest_auth_key) */
	private static final String DESTAUTH_KEY = "destauth";
	/** The social networks of the hub, by id */
	private static final Map<String, String> NETWORKS = Map.of("102", "Windows Live", "104", "Orkut", "106", "LinkedIn",
			"125", "Facebook", "172", "Twitter");

	private static final Map<AppLinkServer.UserData, Social> SOCIAL = new WeakHashMap<AppLinkServer.UserData, Social>();

	private SocialCommands() {
	}

	/**
	 * What the server holds for the user beyond {@link AppLinkServer.UserData} (created empty on first use).
	 */
	public static synchronized Social of(AppLinkServer.UserData user) {
		Social social = SOCIAL.get(user);
		if (social == null) {
			social = new Social();
			SOCIAL.put(user, social);
		}
		return social;
	}

	/**
	 * Registers the commands in the server's table.
	 */
	public static void install(AppLinkServer server) {
		server.handle("hub/ListFeeds", (u, p) -> listFeeds(of(u), p));
		server.handle("hub/ListFeedContents", (u, p) -> {
			JSONObject item = item(of(u), p, "feedId");
			JSONArray comments = new JSONArray();
			JSONArray itemComments = item.getJSONArray("comments");
			for (int i = 0; i < itemComments.length(); i++) {
				comments.put(new JSONObject().put("comment", new JSONArray().put(
						new JSONObject().put("attributes", itemComments.getJSONObject(i)))));
			}
			JSONObject attributes = new JSONObject().put("isLiked", item.getString("isLiked"))
					.put("numLikes", Integer.parseInt(item.getString("numLikes")));
			JSONObject content = new JSONObject().put("item", new JSONArray().put(new JSONObject().put("attributes", attributes)))
					.put("comments", comments);
			return ok().put("contents", new JSONArray().put(new JSONObject().put("item", new JSONArray().put(content))));
		});
		server.handle("hub/AddFeedLike", (u, p) -> {
			JSONObject item = item(of(u), p, "itemId");
			if (!"true".equals(item.getString("isLiked"))) {
				item.put("isLiked", "true").put("numLikes", String.valueOf(Integer.parseInt(item.getString("numLikes")) + 1));
			}
			return ok();
		});
		server.handle("hub/RetweetFeed", (u, p) -> {
			// a retweet is the Twitter form of a like
			JSONObject item = item(of(u), p, "itemId");
			String code = "true".equals(item.getString("isLiked")) ? "403" : "200";
			item.put("isLiked", "true");
			return ok().put("like", new JSONArray().put(new JSONObject().put("destination", new JSONArray().put(
					new JSONObject().put("attributes", new JSONObject().put("HTTPCode", code))))));
		});
		server.handle("hub/AddFeedComment", (u, p) -> {
			JSONObject item = item(of(u), p, "itemId");
			JSONArray comments = item.getJSONArray("comments");
			comments.put(new JSONObject().put("id", item.getString("id") + "-" + (comments.length() + 1))
					.put("author", u.profile.getJSONArray("cpabFullName").getString(0))
					.put("publishDate", String.valueOf(System.currentTimeMillis())).put("data", p.get("comment")));
			item.put("numComments", String.valueOf(comments.length()));
			return ok();
		});
		server.handle("sab/SABFeed", (u, p) -> {
			String since = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(System.currentTimeMillis()
					- Long.parseLong(p.getOrDefault("limitDays", "30")) * 24 * 3600 * 1000));
			List<JSONObject> feeds = new ArrayList<JSONObject>();
			for (JSONObject entry : of(u).sabFeed) {
				if (entry.optString("date").compareTo(since) >= 0) {
					feeds.add(entry);
				}
			}
			return ok().put("feeds", new JSONArray(range(feeds, p.get("range"), 0)));
		});
		server.handle("mail/ReadMessage", (u, p) -> {
			JSONObject message = of(u).messages.get(p.get("messageId"));
			if (message == null) {
				throw new IllegalArgumentException("no message " + p.get("messageId"));
			}
			return ok().put("message", message.put("seen", true));
		});
		server.handle("nextel/sab/ListUnifiedNotifications", (u, p) -> {
			List<JSONObject> notifications = new ArrayList<JSONObject>();
			for (JSONObject request : u.linkRequests) {
				if (p.getOrDefault("inviteStatus", "4").equals(request.getJSONObject("attributes").optString("inviteStatus"))
						&& p.getOrDefault("inviteType", "2").equals(request.optString("type"))) {
					notifications.add(notification(request, "link"));
				}
			}
			for (JSONObject message : of(u).messages.values()) {
				notifications.add(notification(message, "message"));
			}
			for (JSONObject recommendation : u.recommendedProfiles) {
				notifications.add(notification(recommendation, "recommendation"));
			}
			List<JSONObject> page = range(notifications, p.get("range"), 1);
			boolean lastPage = page.isEmpty() || notifications.indexOf(page.get(page.size() - 1)) == notifications.size() - 1;
			return ok().put("notifications", new JSONArray(page)).put("lastPage", String.valueOf(lastPage));
		});
		server.handle("hub/RemoveUserDestination", (u, p) -> {
			if (!u.destinations.removeIf(d -> d.optString("id").equals(p.get("destSet")))) {
				throw new IllegalArgumentException("no destination " + p.get("destSet"));
			}
			return ok();
		});
		server.handle("pab/RemoveCIFServiceAddressBook", (u, p) -> {
			// the address book the hub keeps of the destination's contacts
			server.pab.store(u).books.removeIf(b -> p.get("accountName").equals(b.accountName)
					&& p.get("serviceName").equals(b.serviceName));
			return ok();
		});
	}

	/**
	 * The auth server's destination pages, signed with md5(userId + destId + key) for the user the directory knows by
	 * userId (403 otherwise). Signing in on the network is taken as done (the networks are not rebuilt): "add" adds the
	 * network destId to the user's destinations, as her account there (named after her), unless she has one
	 * (ALREADY_ADDED); "reauth" renews her destination of network destId and account metadata (its lastError back to
	 * "0"). Each redirects to the page "done", whose address carries the result: done?dest-add-result=true|false or
	 * done?dest-add-errorcode=code.
	 */
	static void destinationPage(AppLinkServer server, HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring(DESTINATION_PAGES.length());
		int code = 200;
		try {
			Map<String, String> p = FormParams.decode(exchange.getRequestURI().getRawQuery());
			String name = StubAccounts.name(Long.parseLong(p.getOrDefault("userId", "0")));
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
					(p.get("userId") + p.get("destId") + DESTAUTH_KEY).getBytes(StandardCharsets.UTF_8))));
			if (page.equals("done")) {
				// the end of the pages, whose address is the result
			} else if (name == null || !md5.equals(p.get("md5"))) {
				code = 403;
			} else {
				String result = "dest-add-result=false";
				synchronized (server) {
					AppLinkServer.UserData u = server.user(name.split("@")[0], name.split("@")[1]);
					JSONObject found = null;
					for (JSONObject destination : u.destinations) {
						if (destination.getString("id").split(":")[1].equals(p.get("destId")) && (page.equals("add")
								|| destination.getJSONObject("attributes").optString("metadataObj").equals(p.get("metadata")))) {
							found = destination;
						}
					}
					String network = NETWORKS.get(p.get("destId"));
					if (page.equals("add") && found != null) {
						result = "dest-add-errorcode=" + ALREADY_ADDED;
					} else if (page.equals("add") && network != null) {
						u.destinations.add(new JSONObject().put("id", "5025:" + p.get("destId") + ":1").put("name", network)
								.put("attributes", new JSONObject().put("serviceName", network).put("displayUsername", u.user)
										.put("socialNetworkUsername", u.user).put("metadataObj", u.user).put("lastError", "0")));
						result = "dest-add-result=true";
					} else if (page.equals("reauth") && found != null) {
						found.getJSONObject("attributes").put("lastError", "0");
						result = "dest-add-result=true";
					}
				}
				code = 302;
				exchange.getResponseHeaders().set("Location", "http://" + exchange.getRequestHeaders().getFirst("Host")
						+ DESTINATION_PAGES + "done?" + result);
			}
		} catch (Exception e) {
			code = 500;
		}
		exchange.sendResponseHeaders(code, -1);
		exchange.close();
	}

	/**
	 * The feed items of a destination, newest first, a page of at most pageSize, older than endDate (Facebook) or
	 * after the item endId (Twitter) when given.
	 */
	private static JSONObject listFeeds(Social social, Map<String, String> p) throws Exception {
		String destinationSet = p.get("destSet");
		int pageSize = Integer.parseInt(p.getOrDefault("pageSize", "20"));
		JSONArray items = new JSONArray();
		boolean started = p.get("endId") == null;
		for (JSONObject item : social.feeds) {
			if (!item.getString("destinationSet").equals(destinationSet)) {
				continue;
			}
			if (started && (p.get("endDate") == null || item.getString("dateUploaded").compareTo(p.get("endDate")) < 0)
					&& items.length() < pageSize) {
				items.put(item);
			}
			started |= item.getString("id").equals(p.get("endId"));
		}
		JSONObject feed = new JSONObject().put("id", destinationSet).put("items", items);
		JSONObject destination = new JSONObject().put("destinationSet", destinationSet).put("feeds", new JSONArray().put(feed));
		return ok().put("destinations", new JSONArray().put(destination));
	}

	private static JSONObject item(Social social, Map<String, String> p, String idParam) {
		JSONObject item = social.feedItem(p.get("destSet"), p.get(idParam));
		if (item == null) {
			throw new IllegalArgumentException("no feed item " + p.get(idParam) + " of " + p.get("destSet"));
		}
		return item;
	}

	private static JSONObject notification(JSONObject item, String type) throws Exception {
		JSONObject notification = new JSONObject(item.toString()).put("notificationType", type);
		if (!notification.has("timestamp")) {
			notification.put("timestamp", 0);
		}
		return notification;
	}

	/**
	 * The items of the range "first-last" (inclusive; the first item is numbered base), or all when there is none.
	 */
	private static List<JSONObject> range(List<JSONObject> items, String range, int base) {
		if (range == null) {
			return items;
		}
		String[] bounds = range.split("-");
		int first = Math.max(0, Integer.parseInt(bounds[0]) - base);
		int last = Math.min(items.size() - 1, Integer.parseInt(bounds[1]) - base);
		return first > last ? Collections.<JSONObject>emptyList() : items.subList(first, last + 1);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", "true");
	}
}
