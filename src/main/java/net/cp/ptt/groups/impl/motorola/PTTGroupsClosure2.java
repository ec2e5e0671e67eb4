package net.cp.ptt.groups.impl.motorola;

import android.database.ContentObserver;
import android.os.Handler;

import net.cp.ptt.groups.IPTTGroupsObserver.Scope;

class PTTGroupsClosure2 extends ContentObserver {

	PTTGroupsClosure2(PTTGroups groups, Handler handler) {
		super(handler);
		this.groups = groups;
	}

	final PTTGroups groups;

	public void onChange(boolean selfChange) {
		groups.notifyObservers(Scope.Group);
	}
}
