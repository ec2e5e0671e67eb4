package com.soldaria.midp;

/**
 * reflects an action in the address model.
 * 
 */
public enum Action 
{
	/**
	 * Reordering constants changes their ordinal() values and natural ordering.
	 */
	NONE, 
	CALL, 
	SMS, 
	PTTCALL, 
	PTTALERT, 
	PTTBUTTON, 
	EMAIL, 
	MAP, 
	CHAT,
	WEBSITE;
}
