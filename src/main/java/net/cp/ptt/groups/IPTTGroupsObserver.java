package net.cp.ptt.groups;

/**
 * BasePTTGroups.notifyObservers calls notifyChange synchronously, once per registered observer.
 */
public interface IPTTGroupsObserver {

	public enum Scope {
		Group, Member
	}

	/**
	 * Receives notificaton whenever anything foundational of group has changed
	 * 
	 * @param scope
	 *            Scope of the change
	 */
	public void notifyChange(Scope scope);
}
