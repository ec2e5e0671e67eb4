package net.cp.stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operator's user directory behind the Cog sync server and the AppLink server: the
 * users the Cog stand-in activated, with the password it handed out (the AppLink selfAuthPassword) and the user id
 * it gave them (which the auth server's pages name), kept in memory and shared by both stand-ins.
 */
public final class StubAccounts {
	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<String, String>();
	private static final Map<Long, String> NAMES = new ConcurrentHashMap<Long, String>();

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
}
