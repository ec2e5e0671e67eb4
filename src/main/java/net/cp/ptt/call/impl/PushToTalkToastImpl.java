/*
 * Stands in for real push-to-talk calls by showing a short Android toast that describes each
 * request. Every call, invite and button pre-population method hands its recipients to
 * doShowMessage together with a single-recipient and a group wording, and the helper picks one by
 * recipient count. clearPrePopulatedButtonPress toasts a fixed text directly. No call state is
 * kept between methods, and key events are never handled.
 */
package net.cp.ptt.call.impl;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.soldaria.android.utils.Strings;

import net.cp.ptt.call.IPushToTalk;

public class PushToTalkToastImpl implements IPushToTalk {
	
	private static int		DURATION 											= Toast.LENGTH_SHORT;
	private static String	TEXT_TO_DISPLAY_ON_SINGLE_CALL_IMMEDIATE 			= "Immediate single call to:";
	private static String	TEXT_TO_DISPLAY_ON_GROUP_CALL_IMMEDIATE 			= "Immediate group call to:";
	private static String	TEXT_TO_DISPLAY_ON_SINGLE_CALL_PROMPT 				= "Prompt single call to:";
	private static String	TEXT_TO_DISPLAY_ON_GROUP_CALL_PROMPT 				= "Prompt group call to:";
	private static String	TEXT_TO_DISPLAY_ON_SINGLE_INVITE 					= "Invite-Alert: Single call to:";
	private static String	TEXT_TO_DISPLAY_ON_GROUP_INVITE 					= "Invite-Alert: Group call to:";
	private static String	TEXT_TO_DISPLAY_ON_EMPTY_PARAM 						= "!!BAD PARAMETERS!!";
	private static String	TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_SINGLE_CALL= "Call: Reg btn for single:";
	private static String	TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_GROUP_CALL = "Call: Reg btn for group:";
	private static String	TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_SINGLE_INVITE = "Invite-Alert: Reg btn for single:";
	private static String	TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_GROUP_INVITE = "Invite-Alert: Reg btn for group:";
	
	private static String	TEXT_TO_DISPLAY_ON_CLEAR_BUTTON_PRESS 				= "Button cleared";
	
	private Context mContext = null;
	
	public PushToTalkToastImpl(Context ctx){
		mContext = ctx;
	}
	@Override
	public boolean callImmediate(String... recipients) {
		// Returns true after the toast, while callWithPrompt and inviteAlert return false for the
		// same kind of toast.
		doShowMessage(recipients, TEXT_TO_DISPLAY_ON_SINGLE_CALL_IMMEDIATE, TEXT_TO_DISPLAY_ON_GROUP_CALL_IMMEDIATE);
		return true;
	}

	@Override
	public boolean callWithPrompt(String[] recipients, long timeout, String message) {
		// The timeout and message arguments are ignored, and only the recipients reach the toast.
		doShowMessage(recipients, TEXT_TO_DISPLAY_ON_SINGLE_CALL_PROMPT, TEXT_TO_DISPLAY_ON_GROUP_CALL_PROMPT);
		return false;
	}

	@Override
	public void prePopulateOnButtonPressCall(String... recipients) {
		doShowMessage(recipients, TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_SINGLE_CALL, TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_GROUP_CALL);
	}
	
	@Override
	public void clearPrePopulatedButtonPress() {
		// Bypasses doShowMessage because there are no recipients to pick a wording for.
		Toast.makeText(mContext, TEXT_TO_DISPLAY_ON_CLEAR_BUTTON_PRESS, DURATION).show();
	}
	@Override
	public boolean inviteAlert(String[] recipients, long timeout, String message) {
		doShowMessage(recipients, TEXT_TO_DISPLAY_ON_SINGLE_INVITE, TEXT_TO_DISPLAY_ON_GROUP_INVITE);
		return false;
	}
	@Override
	public void prePopulateOnButtonPressInviteAlert(String... recipients) {
		doShowMessage(recipients, TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_SINGLE_INVITE, TEXT_TO_DISPLAY_ON_REGISTER_BUTTON_PRESS_GROUP_INVITE);
	}
	
	/**
	 * Builds the prefix plus the recipients joined with commas. A null array shows the
	 * bad-parameters text instead.
	 */
	private void doShowMessage(String[] recipients, String singleMessage, String groupMessage){
		String messageToUse;
		if(recipients!= null){
			// Zero or one recipient selects the single wording, so an empty array shows the single
			// prefix with nothing after it. {"a","b"} selects the group wording.
			messageToUse = (recipients.length <= 1 ? singleMessage : groupMessage);
			messageToUse += Strings.join(",", recipients);
		}else{
			messageToUse = TEXT_TO_DISPLAY_ON_EMPTY_PARAM;
		}
		Toast.makeText(mContext, messageToUse, DURATION).show();
		
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed, so Android passes it on to other
		// handlers.
		return false;
	}
	
	

}
