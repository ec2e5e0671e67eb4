/*
 * Registers and removes group selection listeners and notifies them on demand.
 */
package net.cp.ui.selectors.groups;

public interface GroupSelectionObservable {

	public void addListener(GroupSelectionListener listener);

	public void removeListener(GroupSelectionListener listener);

	public void notifyListeners();

}
