package com.soldaria.android.main;

/**
 * Keys and values of the key=value items in an ALT push payload, read by
 * decodeGamificationMessage. Keys must match exactly. A value holding "=" is dropped, and one
 * holding ";" is cut short. TYPE_BADGE and TYPE_LEVEL_UP are values of TYPE, not keys.
 */
public class StatusBarNotificationManager$GamificationMessageDef {
		/**
		 * Message Type key
		 */

		public static final String MSG_TYPE_KEY                 = "key";

		/**
		 * Action code
		 */
		final public static String ACTION                       = "a";

		/**
		 * Popup action
		 */
		final public static String ACTION_POPUP                 = "popup";

		/**
		 * Message Type code
		 */
		final public static String TYPE                         = "t";

		/**
		 * Data code
		 */
		final public static String DATA                         = "i";

		/**
		 * Message Type code
		 */
		final public static String MSG_TYPE                     = "mt";

		/**
		 * Message Type constants
		 */
		final public static String MSG_TYPE_TEXT                = "text";

		/**
		 * Message to be displayed to the user
		 */
		final public static String MSG                          = "m";

		/**
		 * Points code
		 */
		final public static String POINTS                		= "p";

		/**
		 * Level code
		 */
		final public static String LEVEL 	                    = "l";

		/**
		 * points count required to reach a level
		 */
		final public static String NEXT_LEVEL_POINTS            = "n";

		/**
		 * Call action
		 */
		final public static String CALL_ACTION                  = "ca";

		/**
		 * CallAction redirect type
		 */
		final public static String CALL_ACTION_REDIRECT         = "redir";

		/**
		 * redirection code
		 */
		final public static String REDIRECT                     = "r";

		/**
		 * Badge message type
		 */
		final public static String TYPE_BADGE                   = "badge";

		/**
		 * level msg
		 */
		final public static String TYPE_LEVEL_UP                = "level";
	}
