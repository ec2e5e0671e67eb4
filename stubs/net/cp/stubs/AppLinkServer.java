package net.cp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the AppLink REST/JSON server. HTTP on localhost: GET or form POST to
 * /cp/applink/&lt;command&gt;, JSON replies (drf=json). Every request carries the standard parameters
 * u, d and selfAuthPassword, which must name a user of {@link StubAccounts} (403 otherwise). The
 * server keeps what it holds for each user in memory. Commands are looked up in a table: each
 * answers with the JSON reply; {@link #handle} adds more.
 */
public class AppLinkServer {
	public static final int DEFAULT_PORT = 18080;
	private static final String CONTEXT_PATH = "/cp/applink/";

	/** A command: builds the reply to a request of a user. */
	public interface Command {
		JSONObject run(UserData user, Map<String, String> params) throws Exception;
	}

	/** What the server holds for one user. */
	public static class UserData {
		public final String user;
		public final String domain;
		// the self profile's attributes (cpab* name to list of values)
		public final JSONObject profile = new JSONObject();
		public final List<JSONObject> templates = new ArrayList<JSONObject>();
		public final List<JSONObject> linkRequests = new ArrayList<JSONObject>();
		public final List<JSONObject> recommendedProfiles = new ArrayList<JSONObject>();
		public final List<JSONObject> destinations = new ArrayList<JSONObject>();
		public final List<JSONObject> notifications = new ArrayList<JSONObject>();
		// times of the heartbeats received
		public final List<Long> heartbeats = new ArrayList<Long>();
		// parameters of the events notified (core/NotifyEvent)
		public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

		UserData(String user, String domain) throws Exception {
			this.user = user;
			this.domain = domain;
			StubAccounts.destinations(user, domain, destinations);
			String[] signUp = StubAccounts.signUp(user, domain);
			if (signUp == null) {
				profile.put("cpabFullName", new JSONArray().put(user));
			} else {
				profile.put("cpabFirstName", new JSONArray().put(signUp[0])).put("cpabLastName", new JSONArray().put(signUp[1]))
						.put("cpabFullName", new JSONArray().put(signUp[0] + " " + signUp[1]))
						.put("cpabEmail", new JSONArray().put(signUp[2]));
			}
			// a new account's points and level
			profile.put("pts", "0").put("lvl", "1");
			// the system templates every new account starts with
			templates.add(template("Family", "cpabFullName", "cpabPhoto", "cpabMobile", "cpabHomeStreet"));
			templates.add(template("Friends", "cpabFullName", "cpabPhoto", "cpabMobile"));
			templates.add(template("Business", "cpabFullName", "cpabCompanyName", "cpabWorkPhone"));
		}

		private static JSONObject template(String name, String... attributes) throws Exception {
			return new JSONObject().put("name", name).put("editable", "true").put("system", "true")
					.put("attributes", new JSONArray(Arrays.asList(attributes)));
		}

		JSONObject selfProfile() throws Exception {
			return new JSONObject().put("id", user + "@" + domain).put("attributes", profile);
		}
	}

	private final Map<String, Command> commands = new HashMap<String, Command>();
	/** The personal address books (pab/* commands) */
	public final PabCommands pab = new PabCommands(this);
	private final Map<String, UserData> users = new ConcurrentHashMap<String, UserData>();
	private HttpServer server;
	/** HTTP statuses the next requests of a command fail with, one each (a server in trouble): {@link #failNext} */
	private final Map<String, List<Integer>> failures = new ConcurrentHashMap<String, List<Integer>>();

	public AppLinkServer() {
		handle("nextel/sab/ReadInitialDataForClient", (u, p) -> {
			JSONArray requests = new JSONArray();
			for (JSONObject request : u.linkRequests) {
				if (request.optString("type").equals(p.get("inviteType"))) {
					requests.put(request);
				}
			}
			return ok().put("profile", u.selfProfile()).put("linkRequests", requests)
					.put("templates", new JSONArray(u.templates)).put("recommendedProfile", new JSONArray(u.recommendedProfiles));
		});
		handle("sab/ReadProfile", (u, p) -> ok().put("profile", u.selfProfile()));
		handle("sab/ListRecommendedProfiles", (u, p) -> ok().put("recommendedProfiles", new JSONArray(u.recommendedProfiles)));
		handle("connect/sab/SaveHeartbeat", (u, p) -> {
			u.heartbeats.add(System.currentTimeMillis());
			return ok();
		});
		handle("core/NotifyEvent", (u, p) -> {
			u.events.add(p);
			return ok();
		});
		handle("hub/ListUserDestinations", (u, p) -> ok().put("destinations", new JSONArray(u.destinations)));
		handle("sab/ListNotifications", (u, p) -> ok().put("notifications", new JSONArray(u.notifications)));
		SocialCommands.install(this);
		ProfileCommands.install(this);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", "true");
	}

	/**
	 * Adds or replaces a command.
	 */
	public void handle(String command, Command handler) {
		commands.put(command, handler);
	}

	/**
	 * Makes the next requests of a command fail with these HTTP statuses, one each, before it works again.
	 */
	public void failNext(String command, Integer... statuses) {
		failures.put(command, new ArrayList<Integer>(Arrays.asList(statuses)));
	}

	/**
	 * What the server holds for a user (created empty on first use).
	 */
	public UserData user(String user, String domain) throws Exception {
		String key = user + "@" + domain;
		UserData data = users.get(key);
		if (data == null) {
			data = new UserData(user, domain);
			users.put(key, data);
		}
		return data;
	}

	/**
	 * The users the server holds.
	 */
	public Collection<UserData> users() {
		return users.values();
	}

	public void start() throws IOException {
		start(DEFAULT_PORT);
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CONTEXT_PATH, this::serve);
		server.createContext(CONTEXT_PATH + "pab/Downloader", pab::download);
		server.createContext(SocialCommands.DESTINATION_PAGES, e -> SocialCommands.destinationPage(this, e));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		int code = 200;
		String reply;
		try {
			Map<String, String> params = decode(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(FormParams.decodeBody(exchange.getRequestHeaders().getFirst("Content-Type"),
						exchange.getRequestBody().readAllBytes()));
			}
			String name = exchange.getRequestURI().getPath().substring(CONTEXT_PATH.length());
			Command command = commands.get(name);
			List<Integer> failing = failures.get(name);
			if (failing != null && !failing.isEmpty()) {
				code = failing.remove(0);
				reply = "{\"success\": \"false\", \"error\": [{\"message\": \"server error\"}]}";
			} else if (command == null) {
				code = 404;
				reply = "{\"success\": \"false\", \"error\": [{\"message\": \"unknown command\"}]}";
			} else if (!StubAccounts.check(params.get("u"), params.get("d"), params.get("selfAuthPassword"))) {
				code = 403;
				reply = "{\"success\": \"false\", \"error\": [{\"message\": \"not authorized\"}]}";
			} else {
				synchronized (this) {
					reply = command.run(user(params.get("u"), params.get("d")), params).toString();
				}
			}
		} catch (Exception e) {
			code = 500;
			reply = "{\"success\": \"false\", \"error\": [{\"message\": " + JSONObject.quote(String.valueOf(e)) + "}]}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> decode(String form) throws IOException {
		return FormParams.decode(form);
	}
}
