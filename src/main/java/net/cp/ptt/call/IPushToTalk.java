package net.cp.ptt.call;

import android.view.KeyEvent;
import android.view.View;

/**
 * A push-to-talk client: places immediate or prompted calls and invite alerts
 * to one number (a single call) or several (a group call).
 */
public interface IPushToTalk extends View.OnKeyListener {

	/**
	 * Calls the recipients at once.
	 *
	 * @return true if the call was placed
	 */
	boolean callImmediate(String... recipients);

	/**
	 * Asks the user before calling the recipients.
	 *
	 * @return true if the call was placed
	 */
	boolean callWithPrompt(String[] recipients, long timeout, String message);

	/**
	 * Sends an invite alert to the recipients.
	 *
	 * @return true if the alert was sent
	 */
	boolean inviteAlert(String[] recipients, long timeout, String message);

	/**
	 * Makes the hardware PTT button call the recipients.
	 */
	void prePopulateOnButtonPressCall(String... recipients);

	/**
	 * Makes the hardware PTT button send an invite alert to the recipients.
	 */
	void prePopulateOnButtonPressInviteAlert(String... recipients);

	/**
	 * Clears what the hardware PTT button was set to do.
	 */
	void clearPrePopulatedButtonPress();

	/**
	 * Callers may pass a null view. PushToTalkSupport does so, and only after it has checked that
	 * the key code is the configured PTT button.
	 */
	@Override
	boolean onKey(View v, int keyCode, KeyEvent event);
}
