package android.telephony;

/**
 * Stand-in for a dual-SIM vendor's telephony service of the second SIM (system service "phone2"), which only such
 * devices have and which is not rebuilt here: the app asks for it by name, and on a device without it the service is
 * absent. This plain stand-in only gives the type the app's code names; it reports a second SIM that holds nothing.
 */
public class SecondaryTelephonyManager {

	public String getLine1Number() {
		return null;
	}

	public String getSubscriberId() {
		return null;
	}

	public String getDeviceId() {
		return null;
	}

	public String getDeviceSoftwareVersion() {
		return null;
	}

	public String getSimOperator() {
		return null;
	}

	public int getCallState() {
		return TelephonyManager.CALL_STATE_IDLE;
	}

	public int getDataActivity() {
		return TelephonyManager.DATA_ACTIVITY_NONE;
	}

	/**
	 * The second SIM's state never changes, so the listener is never called.
	 */
	public void listen(PhoneStateListener listener, int events) {
	}
}
