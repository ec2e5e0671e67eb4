/*
 * A content observer that asks the owning groups object to notify its observers at member scope
 * whenever the watched content changes.
 */
package net.cp.ptt.groups.impl.motorola;

import android.database.ContentObserver;
import android.os.Handler;

import net.cp.ptt.groups.IPTTGroupsObserver.Scope;

class PTTGroups$PttGroupsObserver extends ContentObserver {

	PTTGroups$PttGroupsObserver(PTTGroups groups, Handler handler) {
		super(handler);
		this.groups = groups;
	}

	final PTTGroups groups;

	/**
	 * selfChange is ignored, so every change sends the same notification.
	 */
	public void onChange(boolean selfChange) {
		groups.notifyObservers(Scope.Member);
	}
}
