/*
 * Int codes 0 to 2 for image resize choices.
 */
package com.soldaria.midp;

class EResizeOption
	{
	public static final int eOrigSize = 0;
	public static final int eWebQuality = 1;
	public static final int eResizeOff = 2;
	};
