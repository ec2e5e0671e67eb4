package net.cp.ui.selectors.dcnumbers;

/**
 * Registration contract for DC number selection listeners, plus a method to notify them.
 */
public interface DcNumbersSelectionObservable {
	void addListener(DcNumbersSelectionListener listener);
	void removeListener(DcNumbersSelectionListener listener);
	void notifyListeners();
}
