/*
 * Int command codes 2 to 6 for user destination actions; the codes start at 2.
 */
package com.soldaria.midp;

class EUserDestinationCommand
{
	public static final int eSetVideoOneClickCommand = 2;
	public static final int eSetImageOneClickCommand = 3;
	public static final int eEditCommand = 4;
	public static final int eAddDetailsToggleCommand = 5;
	public static final int eSetUserStatusCommand = 6;
};
