/*
 * Extends the generic group id with the raw contact row it belongs to, while the inherited numeric
 * id is exposed as text or as a long.
 */
package net.cp.ptt.groups.impl.motorola;

public class GroupId extends net.cp.ptt.groups.impl.generic.GroupId {
	/**
	 * The constructor sets it, and package code can change it later.
	 */
	long rawContactId;

	public GroupId(long id, long rawContactId) {
		super(id);
		this.rawContactId = rawContactId;
	}

	public String toString() {
		return Long.toString(data);
	}

	public long toLong() {
		return data;
	}

	long getRawContactId() {
		return rawContactId;
	}

	void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

}
