package com.soldaria.midp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.soldaria.midp.classes.CogAccountSettings;

/**
 * What ShoZuService offers to the components of the app that bind to it (in the same process).
 */
public interface ShoZuInterface extends IInterface {

	CogAccountSettings getAccountInfo();

	boolean isSignedIn();

	/**
	 * The service's side: a local binder that is the interface itself.
	 */
	abstract class Stub extends Binder implements ShoZuInterface {
		@Override
		public IBinder asBinder() {
			// The stub is its own binder, so a client in the same process can cast the IBinder it
			// gets back to ShoZuInterface.
			return this;
		}
	}
}
