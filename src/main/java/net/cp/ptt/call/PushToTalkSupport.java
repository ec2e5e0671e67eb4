package net.cp.ptt.call;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.components.PTTPromptActivity;
import com.soldaria.android.utils.Utils;

/**
 * The app's way to push-to-talk calls, over the implementation the capability IMPL_PTTCalling names. A call or an
 * alert with prompt opens {@link PTTPromptActivity}, which readies it and waits for the device's PTT button (the
 * capability PTTButtonKeyCode) to place it; an immediate call goes out at once.
 */
public final class PushToTalkSupport {

	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private PushToTalkSupport() {
	}

	public static void callWithPrompt(String number) {
		prompt(number, PTTPromptActivity.CALL);
	}

	public static void invite(String number) {
		prompt(number, PTTPromptActivity.INVITE);
	}

	public static void callImmediate(String number) {
		// No prompt is shown. The result of the call is dropped.
		Implementations.getPTTCalling().callImmediate(number);
	}

	public static void prePopulateForCall(String[] numbers) {
		Implementations.getPTTCalling().prePopulateOnButtonPressCall(numbers);
	}

	public static void prePopulateForInvite(String[] numbers) {
		Implementations.getPTTCalling().prePopulateOnButtonPressInviteAlert(numbers);
	}

	/**
	 * @return whether the key is the PTT button and placed the readied call or alert
	 */
	public static boolean callOnHardwareButtonPress(int keyCode, KeyEvent event) {
		// The key code is checked first. Because && short-circuits, other keys return false
		// without ever reaching the implementation.
		return keyCode == Capabilities.getIntegerCapability(Capabilities.PTT_BUTTON_KEY_CODE)
				&& Implementations.getPTTCalling().onKey(null, keyCode, event);
	}

	public static void clear() {
		Implementations.getPTTCalling().clearPrePopulatedButtonPress();
	}

	private static void prompt(String number, int action) {
		Context context = Utils.getContext();
		// The one number is wrapped in an array under "aNumbers". NEW_TASK is needed because
		// starting an activity from a context that is not an activity throws without it.
		context.startActivity(new Intent(context, PTTPromptActivity.class).putExtra("aNumbers", new String[] { number })
				.putExtra("action", action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
