/*
 * Gives each display name source a fixed integer, from 40 for STRUCTURED_NAME down to 0 for
 * UNDEFINED.
 */
package net.cp.contacts;

/**
 * Display name source definitions.
 */
public enum DisplayNameSources {
	STRUCTURED_NAME(40), NICKNAME(35), ORGANIZATION(30), PHONE(20), EMAIL(10), UNDEFINED(0);

	private int source;

	private DisplayNameSources(int source) {
		this.source = source;
	}

	public int getSource() {
		return source;
	}
}
