package com.soldaria.midp;

/**
 * Told by the DisplayEngine when the shown list must be rebuilt or the view switched.
 */
public interface MDisplayEngineNotifier {

	/**
	 * Called when the items of the shown list have changed and the list must be built again.
	 */
	void RebuildList();

	/**
	 * aView identifies the view to switch to.
	 */
	void SwitchView(int aView);
}
