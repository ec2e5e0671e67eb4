package com.twitter.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cp.stubs.FormParams;

import org.json.JSONObject;

/**
 * Stand-in for Twitter's OAuth 1.0a and REST servers (api.twitter.com) as the app's sign-in with Twitter uses them
 * through twitter4j, which src/test/resources/twitter4j.properties points here: Twitter is not rebuilt. HTTP on
 * localhost; OAuth parameters from the Authorization header, the query and the form (signatures are not checked). The
 * account registered here ({@link #register}) is the one signed in to Twitter in the phone's browser:
 * <ul>
 * <li>POST /oauth/request_token: a request token, for the callback given (oauth_callback);</li>
 * <li>GET /oauth/authorize?oauth_token=: the page grants the token to the account at once, a redirect to the callback
 * with the token and a verifier; with no account registered, it is denied (the callback with denied=token);</li>
 * <li>POST /oauth/access_token: a granted request token and its verifier give an access token of the account, with its
 * user_id and screen_name;</li>
 * <li>GET /1.1/account/verify_credentials.json: the account of the access token (id, screen_name, name).</li>
 * </ul>
 */
public class TwitterServer {
	public static final int DEFAULT_PORT = 18082;
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	/** The account signed in: id, screen_name, name; or null */
	private volatile JSONObject account;
	private long lastId;
	/** Request tokens and their callbacks */
	private final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	/** The request tokens granted: "token verifier" and the account */
	private final Map<String, JSONObject> granted = new ConcurrentHashMap<String, JSONObject>();
	/** Access tokens and their accounts */
	private final Map<String, JSONObject> accessTokens = new ConcurrentHashMap<String, JSONObject>();

	private TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static TwitterServer start(int port) throws IOException {
		return new TwitterServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Signs an account in to Twitter in the phone's browser (its screen name and name), in place of any before.
	 */
	public synchronized void register(String screenName, String name) throws Exception {
		account = new JSONObject().put("id", ++lastId).put("screen_name", screenName).put("name", name);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = FormParams.decode(exchange.getRequestURI().getRawQuery());
		params.putAll(FormParams.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		for (Matcher m = OAUTH_PARAM.matcher(authorization == null ? "" : authorization); m.find();) {
			params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String token = params.get("oauth_token");
		String callback = token == null ? null : requestTokens.get(token);
		JSONObject user;
		String reply = null;
		if (path.equals("/oauth/request_token") && params.get("oauth_callback") != null) {
			token = UUID.randomUUID().toString();
			requestTokens.put(token, params.get("oauth_callback"));
			reply = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
		} else if (path.equals("/oauth/authorize") && callback != null) {
			JSONObject signedIn = account;
			String verifier = UUID.randomUUID().toString();
			if (signedIn != null) {
				granted.put(token + " " + verifier, signedIn);
			}
			exchange.getResponseHeaders().set("Location", callback + "?" + (signedIn == null ? "denied=" + token
					: "oauth_token=" + token + "&oauth_verifier=" + verifier));
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		} else if (path.equals("/oauth/access_token")
				&& (user = granted.remove(token + " " + params.get("oauth_verifier"))) != null) {
			requestTokens.remove(token);
			token = user.optLong("id") + "-" + UUID.randomUUID();
			accessTokens.put(token, user);
			reply = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + user.optLong("id")
					+ "&screen_name=" + user.optString("screen_name");
		} else if (path.equals("/1.1/account/verify_credentials.json") && token != null && accessTokens.containsKey(token)) {
			// Only id, screen_name and name come back here, where Twitter's verify_credentials
			// gives a full user object with id_str, counts and more.
			reply = accessTokens.get(token).toString();
		}
		// Every refusal here, even one for an unknown path, gets 401 with error 32, whereas
		// Twitter answers an unknown path with 404.
		byte[] body = (reply == null ? "{\"errors\":[{\"message\":\"Could not authenticate you\",\"code\":32}]}" : reply).getBytes("UTF-8");
		exchange.sendResponseHeaders(reply == null ? 401 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
