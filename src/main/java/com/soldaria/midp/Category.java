package com.soldaria.midp;

/**
 * reflects a category in the address model.
 * 
 */
public enum Category 
{
	/**
	 * Reordering constants changes their ordinal() values and natural ordering.
	 */
	NAME, 
	MOBILE,
	PTT,
	PHONE, 
	EMAIL, 
	FAX, 
	ADDRESS, 
	BIRTHDAY, 
	WEBSITE,
	WORK, 
	STATUS,
	ICON,
	NOTES,
	GROUPNAMES,
	DABPROFILEUSER,
	CHAT_ADDRESS;
}
