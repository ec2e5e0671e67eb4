package com.soldaria.midp;

/**
 * Adds further detail on the contact category
 */
public enum SubCategory 
{
	/**
	 * Reordering constants changes their ordinal() values and natural ordering.
	 */
	NONE,
	HOME,
	WORK,
	OTHER,
	COMPANY,
	JOBTITLE,
	DEPARTMENT,
	CHAT_WINDOWS_LIVE,
	CHAT_YAHOO,
	CHAT_SKYPE,
	CHAT_QQ,
	CHAT_GOOGLE,
	CHAT_ICQ,
	CHAT_JABBER,
	CHAT_AIM;
}
