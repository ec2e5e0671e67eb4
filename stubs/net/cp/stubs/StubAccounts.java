package net.cp.stubs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the operator's user directory behind the Cog sync server and the AppLink server: the
 * users the Cog stand-in activated, with the password it handed out (the AppLink selfAuthPassword) and the user id
 * it gave them (which the auth server's pages name), the first name, last name and e-mail they gave at sign-up, and
 * the social-network destinations the AppLink stand-in holds for them, kept in memory and shared by both stand-ins.
 */
public final class StubAccounts {
	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();
	private static final Map<Long, String> NAMES = new ConcurrentHashMap<Long, String>();
	private static final Map<String, String[]> SIGN_UPS = new ConcurrentHashMap<String, String[]>();

	private static final Map<String, List<JSONObject>> DESTINATIONS = new ConcurrentHashMap<String, List<JSONObject>>();

	private StubAccounts() {
	}

	public static void register(String user, String domain, String password) {
		PASSWORDS.put(user + "@" + domain, password);
	}

	public static void register(String user, String domain, String password, long id) {
		register(user, domain, password);
		NAMES.put(id, user + "@" + domain);
	}

	/**
	 * Keeps the first name, last name and e-mail the user gave at sign-up.
	 */
	public static void signUp(String user, String domain, String firstName, String lastName, String email) {
		SIGN_UPS.put(user + "@" + domain, new String[] { firstName, lastName, email });
	}

	/**
	 * @return the first name, last name and e-mail the user gave at sign-up, or null
	 */
	static String[] signUp(String user, String domain) {
		return SIGN_UPS.get(user + "@" + domain);
	}

	/**
	 * @return user@domain of the user with this id, or null
	 */
	public static String name(long id) {
		return NAMES.get(id);
	}

	/**
	 * @return whether the user is registered with this password
	 */
	public static boolean check(String user, String domain, String password) {
		return password != null && password.equals(PASSWORDS.get(user + "@" + domain));
	}

	static void destinations(String user, String domain, List<JSONObject> destinations) {
		DESTINATIONS.put(user + "@" + domain, destinations);
	}

	/**
	 * @return the user (user@domain) who has the social network's account among their destinations, or null. The alias
	 * is "availDestId:account" (Utils.buildDestinationAlias); a destination's id is "serviceId:availDestId:priority" and
	 * its account the attribute socialNetworkUsername.
	 */
	public static String withDestination(String alias) {
		for (Map.Entry<String, List<JSONObject>> user : DESTINATIONS.entrySet()) {
			for (JSONObject destination : user.getValue()) {
				String[] id = destination.optString("id").split(":");
				JSONObject attributes = destination.optJSONObject("attributes");
				if (id.length > 1 && attributes != null && alias.equals(id[1] + ":" + attributes.optString("socialNetworkUsername"))) {
					return user.getKey();
				}
			}
		}
		return null;
	}
}
