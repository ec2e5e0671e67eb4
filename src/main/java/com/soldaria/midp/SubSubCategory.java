package com.soldaria.midp;

/**
 * Adds further detail on the contact category and sub category. Used mainly for name
 */
public enum SubSubCategory 
{
	/**
	 * Name parts come first, then address parts; reordering changes ordinal() values.
	 */
	SINGLE_ENTRY,
	PREFIX,
	FIRST_NAME,
	MIDDLE_NAME,
	LAST_NAME,
	SUFFIX,
    STREET,
    STREET2,
    STREET3,
    CITY,
    STATE,
    ZIP,
    COUNTRY;
}
