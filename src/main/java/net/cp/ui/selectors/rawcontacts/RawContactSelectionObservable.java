/*
 * Registers and removes raw contact selection listeners and notifies them on demand.
 */
package net.cp.ui.selectors.rawcontacts;

public interface RawContactSelectionObservable {
	
	public void addListener(RawContactSelectionListener listener);
	
	public void removeListener(RawContactSelectionListener listener);
	
	public void notifyListeners();
	
}
