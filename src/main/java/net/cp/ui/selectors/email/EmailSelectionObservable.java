package net.cp.ui.selectors.email;

/**
 * Registration contract for email selection listeners, with a method to notify them.
 */
public interface EmailSelectionObservable {
	void addListener(EmailSelectionListener listener);
	void removeListener(EmailSelectionListener listener);
	void notifyListeners();
}
