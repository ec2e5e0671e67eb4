package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

/**
 * Tells whether the SIM in the device is not the one it had at sign-in (Utils.setSimSwapCheckString).
 */
public class SimSwapChecker {

	/**
	 * Told when the SIM has been swapped.
	 */
	public interface Listener {
		void simSwapOccurred();
	}

	private static SimSwapChecker sInstance;

	private final Listener iListener;

	private SimSwapChecker(Listener aListener) {
		iListener = aListener;
	}

	public static synchronized SimSwapChecker getInstance(ShoZuService aService) {
		// A new checker is made whenever a different service asks, so the listener is always the
		// service that last called.
		if (sInstance == null || sInstance.iListener != aService) {
			sInstance = new SimSwapChecker(aService);
		}
		return sInstance;
	}

	/**
	 * @return true, after telling the listener, if the SIM has been swapped
	 */
	public boolean check() {
		String signedInSim = Utils.getSimSwapCheckString();
		// When no SIM was recorded at sign-in (null), the check never reports a swap.
		boolean swapped = signedInSim != null && !signedInSim.equals(Utils.getIMSI());
		if (swapped) {
			Ln.w("The SIM has been swapped since sign-in");
			// The listener is told before check returns true.
			iListener.simSwapOccurred();
		}
		return swapped;
	}
}
