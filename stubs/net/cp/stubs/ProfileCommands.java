package net.cp.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the profile side of the AppLink server: the user's own profile
 * (sab/ReadProfile, sab/ModifyProfile, sab/ImportProfilePhoto), its privacy templates (sab/ListPersonalTemplates,
 * sab/ModifyTemplate), the links between users with the template each user shows the other (sab/ListLinks,
 * sab/ModifyLinkRelationship, sab/DeleteLink), the link requests between them (sab/CreateLink sends one, or accepts the
 * other user's, which links the two and puts each one's card in the other's Connected Friends address book; sab/DeleteLink
 * declines one) and the gamification badges the server defines
 * (nextel/sab/UpdateBadgeResources). Points, level and badges of a user are attributes of the profile (pts, lvl, pts_n,
 * badges). Registered in {@link AppLinkServer}'s table by {@link #install}; links and photos are kept in memory beside
 * the server's {@link AppLinkServer.UserData}. The directory search (sab/SearchProfiles) finds users by name and e-mail.
 */
public final class ProfileCommands {

	/** What the server holds for one user beyond {@link AppLinkServer.UserData}. */
	public static class Links {
		/** The users linked to this one ("user@domain"), with the template this user shows each */
		public final Map<String, String> templates = new LinkedHashMap<String, String>();
		/** The profile photo imported, or null */
		public byte[] photo;
		public String photoUrl;
	}

	/** The badges the server defines, for each server: id, name, description, ts, icon (Base64), order */
	private static final Map<AppLinkServer, List<JSONObject>> BADGES = new WeakHashMap<AppLinkServer, List<JSONObject>>();
	private static final Map<AppLinkServer.UserData, Links> LINKS = new WeakHashMap<AppLinkServer.UserData, Links>();
	private static final String PROFILE_PHOTO = "/applink/pab/Downloader?dhid=profilePhotoDownloader";
	/** The attributes of another user's profile that anyone may read */
	private static final List<String> PUBLIC_ATTRIBUTES = Arrays.asList("cpabFirstName", "cpabLastName", "cpabFullName",
			"cpabPhoto");
	/** The attributes a directory search (sab/SearchProfiles) looks in: names, then e-mail addresses */
	private static final List<String> SEARCHED_ATTRIBUTES = Arrays.asList("cpabFirstName", "cpabLastName", "cpabFullName",
			"cpabEmail", "cpabBusinessEmail", "cpabOtherEmail");
	private static final List<String> GAMIFICATION_ATTRIBUTES = Arrays.asList("pts", "lvl", "pts_n", "badges");

	private ProfileCommands() {
	}

	public static synchronized Links of(AppLinkServer.UserData user) {
		Links links = LINKS.get(user);
		if (links == null) {
			links = new Links();
			LINKS.put(user, links);
		}
		return links;
	}

	/**
	 * The badges the server defines (add to it to define one).
	 */
	public static synchronized List<JSONObject> badges(AppLinkServer server) {
		List<JSONObject> badges = BADGES.get(server);
		if (badges == null) {
			badges = new ArrayList<JSONObject>();
			BADGES.put(server, badges);
		}
		return badges;
	}

	/**
	 * Links two users, each showing the other the template.
	 */
	public static void link(AppLinkServer.UserData a, AppLinkServer.UserData b, String template) {
		of(a).templates.put(b.user + "@" + b.domain, template);
		of(b).templates.put(a.user + "@" + a.domain, template);
	}

	/**
	 * Records a link request from one user to another, offering the template: sent (type 1) in the sender's link requests,
	 * received (type 2) in the other's, both pending (inviteStatus 4).
	 */
	public static void invite(AppLinkServer.UserData from, AppLinkServer.UserData to, String template) throws Exception {
		from.linkRequests.add(new JSONObject().put("userName", to.user).put("domainName", to.domain).put("type", "1")
				.put("templateName", template).put("attributes", new JSONObject().put("inviteStatus", "4")));
		String name = from.profile.has("cpabFirstName") ? from.profile.getJSONArray("cpabFirstName").getString(0) + " "
				+ from.profile.getJSONArray("cpabLastName").optString(0) : from.profile.getJSONArray("cpabFullName").getString(0);
		to.linkRequests.add(new JSONObject().put("userName", from.user).put("domainName", from.domain).put("type", "2")
				.put("displayName", name.trim()).put("timestamp", System.currentTimeMillis())
				.put("attributes", new JSONObject().put("inviteStatus", "4").put("domainName", from.domain)));
	}

	/**
	 * @return the link request of the type (1 sent, 2 received) the user holds with the other, or null
	 */
	private static JSONObject request(AppLinkServer.UserData u, AppLinkServer.UserData other, String type) {
		for (JSONObject request : u.linkRequests) {
			if (type.equals(request.optString("type")) && other.user.equals(request.optString("userName"))
					&& other.domain.equals(request.optString("domainName"))) {
				return request;
			}
		}
		return null;
	}

	/**
	 * Links the user to the other, showing the template, with the other's card in the user's Connected Friends book.
	 */
	private static void connect(AppLinkServer server, AppLinkServer.UserData u, AppLinkServer.UserData other,
			String template) throws Exception {
		of(u).templates.put(other.user + "@" + other.domain, template);
		Map<String, List<String>> card = new HashMap<String, List<String>>();
		for (String name : Arrays.asList("cpabFirstName", "cpabLastName")) {
			if (other.profile.has(name)) {
				card.put(name, Collections.singletonList(other.profile.getJSONArray(name).getString(0)));
			}
		}
		card.put("@cpabDABProfileUser", Collections.singletonList(other.user + "@" + other.domain));
		card.put("@cpabLinkTemplate", Collections.singletonList(template));
		PabCommands.Store book = server.pab.store(u);
		book.add(book.book(PabCommands.TYPE_CONNECTED_FRIENDS).id, false, card, null);
	}

	/**
	 * Registers the commands in the server's table.
	 */
	public static void install(final AppLinkServer server) {
		server.handle("sab/ReadProfile", (u, p) -> {
			if (p.get("userName") == null || (u.user.equals(p.get("userName")) && u.domain.equals(p.get("domainName")))) {
				return ok().put("profile", u.selfProfile());
			}
			AppLinkServer.UserData other = server.user(p.get("userName"), p.get("domainName"));
			JSONObject attributes = new JSONObject();
			List<String> shown = new ArrayList<String>(PUBLIC_ATTRIBUTES);
			if ("true".equals(p.get("gamification"))) {
				shown.addAll(GAMIFICATION_ATTRIBUTES);
			}
			for (String name : shown) {
				attributes.putOpt(name, other.profile.opt(name));
			}
			return ok().put("profile", new JSONObject().put("id", other.user + "@" + other.domain).put("attributes", attributes));
		});
		server.handle("sab/ModifyProfile", (u, p) -> {
			FormParams params = (FormParams) p;
			// deletions first, then additions ("<priority>_add_<attribute>")
			for (String name : new ArrayList<String>(params.keySet())) {
				if (name.startsWith("del_cpab")) {
					for (String value : params.all(name)) {
						values(u.profile, name.substring(4)).remove(value);
					}
				}
			}
			for (String name : new ArrayList<String>(params.keySet())) {
				int add = name.indexOf("_add_cpab");
				if (add > 0) {
					for (String value : params.all(name)) {
						if (!values(u.profile, name.substring(add + 5)).contains(value)) {
							values(u.profile, name.substring(add + 5)).add(value);
						}
					}
				}
			}
			for (java.util.Iterator<String> names = u.profile.keys(); names.hasNext();) {
				String name = names.next();
				if (name.startsWith("cpab") && u.profile.getJSONArray(name).length() == 0) {
					names.remove();
				}
			}
			return ok();
		});
		server.handle("sab/ImportProfilePhoto", (u, p) -> {
			Links links = of(u);
			byte[] file = ((FormParams) p).files.get("importFile");
			if (file == null && p.get("importUrl") == null) {
				throw new IllegalArgumentException("importFile or importUrl needed");
			}
			links.photo = file;
			links.photoUrl = file == null ? p.get("importUrl") : null;
			u.profile.put("cpabPhoto", new JSONArray().put(PROFILE_PHOTO));
			return ok();
		});
		server.handle("sab/ListPersonalTemplates", (u, p) -> ok().put("templates", new JSONArray(u.templates)));
		server.handle("sab/ModifyTemplate", (u, p) -> {
			JSONObject template = template(u, p.get("templateName"));
			List<String> attributes = p.get("attributes").isEmpty() ? new ArrayList<String>()
					: Arrays.asList(p.get("attributes").split(","));
			template.put("attributes", new JSONArray(attributes));
			return ok();
		});
		server.handle("sab/ModifyLinkRelationship", (u, p) -> {
			String other = linked(u, p);
			template(u, p.get("templateName"));
			of(u).templates.put(other, p.get("templateName"));
			return ok();
		});
		server.handle("sab/CreateLink", (u, p) -> {
			AppLinkServer.UserData other = server.user(p.get("userName"), p.get("domainName"));
			String templateName = template(u, p.get("templateName")).getString("name");
			JSONObject sent = request(other, u, "1");
			if (sent == null) {
				invite(u, other, templateName);
			} else {
				// the other user's request, accepted
				other.linkRequests.remove(sent);
				u.linkRequests.remove(request(u, other, "2"));
				connect(server, u, other, templateName);
				connect(server, other, u, sent.getString("templateName"));
			}
			return ok().put("templateName", templateName);
		});
		server.handle("sab/DeleteLink", (u, p) -> {
			AppLinkServer.UserData other = server.user(p.get("userName"), p.get("domainName"));
			JSONObject received = request(u, other, "2");
			if (received != null) {
				// a request declined
				u.linkRequests.remove(received);
				other.linkRequests.remove(request(other, u, "1"));
				return ok();
			}
			of(u).templates.remove(linked(u, p));
			of(other).templates.remove(u.user + "@" + u.domain);
			return ok();
		});
		server.handle("sab/ListLinks", (u, p) -> {
			AppLinkServer.UserData whose = p.get("userName") == null ? u : server.user(p.get("userName"), p.get("domainName"));
			String self = u.user + "@" + u.domain;
			JSONArray links = new JSONArray();
			for (Map.Entry<String, String> link : of(whose).templates.entrySet()) {
				String[] id = link.getKey().split("@");
				AppLinkServer.UserData friend = server.user(id[0], id[1]);
				JSONObject attributes = new JSONObject().put("userName", id[0]).put("domainName", id[1]);
				if ("y".equals(p.get("showAttributes"))) {
					for (String name : PUBLIC_ATTRIBUTES) {
						attributes.putOpt(name, friend.profile.opt(name));
					}
					for (String name : GAMIFICATION_ATTRIBUTES) {
						attributes.putOpt(name, friend.profile.opt(name));
					}
				}
				if ("y".equals(p.get("showConnectionInfo"))) {
					int shared = 0;
					for (String theirs : of(friend).templates.keySet()) {
						shared += of(u).templates.containsKey(theirs) ? 1 : 0;
					}
					attributes.put("kind", link.getKey().equals(self) ? "you"
							: of(u).templates.containsKey(link.getKey()) ? "shared" : "unshared");
					attributes.put("totalConnectionsNumber", of(friend).templates.size());
					attributes.put("sharedConnectionsNumber", shared);
					attributes.put("connectionDetailsAvailable", true);
				}
				JSONObject entry = new JSONObject().put("id", link.getKey()).put("type", "user").put("attributes", attributes);
				if (whose == u) {
					entry.put("templateName", link.getValue());
				}
				links.put(entry);
			}
			return ok().put("links", links);
		});
		server.handle("sab/SearchProfiles", (u, p) -> {
			// the users whose names or e-mail addresses hold the term
			String term = p.get("searchTerm").toLowerCase(Locale.ROOT);
			JSONArray profiles = new JSONArray();
			for (AppLinkServer.UserData user : server.users()) {
				StringBuilder text = new StringBuilder();
				for (String name : SEARCHED_ATTRIBUTES) {
					JSONArray values = user.profile.optJSONArray(name);
					for (int i = 0; values != null && i < values.length(); i++) {
						text.append(values.getString(i)).append(' ');
					}
				}
				if (text.toString().toLowerCase(Locale.ROOT).contains(term)) {
					JSONObject attributes = new JSONObject().put("userName", user.user).put("domainName", user.domain);
					for (String name : PUBLIC_ATTRIBUTES) {
						attributes.putOpt(name, user.profile.opt(name));
					}
					profiles.put(new JSONObject().put("id", user.user + "@" + user.domain).put("type", "user")
							.put("attributes", attributes));
				}
			}
			return ok().put("totalCount", profiles.length()).put("profiles", profiles);
		});
		server.handle("nextel/sab/UpdateBadgeResources", (u, p) -> {
			// the client's badges and their timestamps
			Map<String, Long> held = new LinkedHashMap<String, Long>();
			JSONArray clientBadges = new JSONObject(p.get("badges")).getJSONArray("badges");
			for (int i = 0; i < clientBadges.length(); i++) {
				held.put(clientBadges.getJSONObject(i).getString("id"), clientBadges.getJSONObject(i).getLong("ts"));
			}
			JSONArray reply = new JSONArray();
			for (JSONObject badge : badges(server)) {
				Long ts = held.remove(badge.getString("id"));
				if (ts == null || ts < badge.getLong("ts")) {
					reply.put(badge);
				}
			}
			return ok().put("badges", reply);
		});
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", "true");
	}

	/**
	 * @return the values of a profile attribute, as a list that writes through
	 */
	private static List<Object> values(JSONObject profile, String attribute) throws Exception {
		if (!profile.has(attribute)) {
			profile.put(attribute, new JSONArray());
		}
		return new JSONArrayList(profile.getJSONArray(attribute));
	}

	private static JSONObject template(AppLinkServer.UserData u, String name) {
		for (JSONObject template : u.templates) {
			if (template.optString("name").equals(name)) {
				return template;
			}
		}
		throw new IllegalArgumentException("no template " + name);
	}

	/**
	 * @return the id of the user the request names, who must be linked to the user
	 */
	private static String linked(AppLinkServer.UserData u, Map<String, String> p) {
		String other = p.get("userName") + "@" + p.get("domainName");
		if (!of(u).templates.containsKey(other)) {
			throw new IllegalArgumentException("no link to " + other);
		}
		return other;
	}

	/** A JSONArray seen as a list. */
	private static class JSONArrayList extends java.util.AbstractList<Object> {
		private final JSONArray array;

		JSONArrayList(JSONArray array) {
			this.array = array;
		}

		@Override
		public Object get(int index) {
			return array.opt(index);
		}

		@Override
		public int size() {
			return array.length();
		}

		@Override
		public void add(int index, Object value) {
			if (index != size()) {
				throw new UnsupportedOperationException();
			}
			array.put(value);
		}

		@Override
		public Object remove(int index) {
			return array.remove(index);
		}
	}
}
