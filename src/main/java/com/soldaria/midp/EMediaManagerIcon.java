/*
 * Fixed set of icon kinds, each a shared instance wrapping an int code from 0 to 21. Callers pick
 * one of the static instances and read its code through toInt. The constructor is package-private,
 * so further kinds can only be made inside this package.
 */
package com.soldaria.midp;

class EMediaManagerIcon {
	public int iIconType;
	EMediaManagerIcon(int aType)
		{
		iIconType = aType;
		}
	/**
	 * Gives the raw code, for example 5 for eImageIcon.
	 */
	public final int toInt()
		{
		return iIconType;
		}


	public static final EMediaManagerIcon eNone = new EMediaManagerIcon(0);

	public static final EMediaManagerIcon eAllFilesIcon = new EMediaManagerIcon(1);
	public static final EMediaManagerIcon eDestinationsIcon = new EMediaManagerIcon(2);
	public static final EMediaManagerIcon eVisitorCommentsIcon = new EMediaManagerIcon(3);
	public static final EMediaManagerIcon eVideoIcon = new EMediaManagerIcon(4);
	public static final EMediaManagerIcon eImageIcon = new EMediaManagerIcon(5);
	public static final EMediaManagerIcon eMusicIcon = new EMediaManagerIcon(6);
	public static final EMediaManagerIcon eGetChannelsIcon= new EMediaManagerIcon(7);
	public static final EMediaManagerIcon eChannelCatalogueIcon = new EMediaManagerIcon(8);
	public static final EMediaManagerIcon eChannelIcon = new EMediaManagerIcon(9);
	public static final EMediaManagerIcon eEmailUserIcon = new EMediaManagerIcon(10);
	public static final EMediaManagerIcon eEmailAddIcon = new EMediaManagerIcon(11);
	public static final EMediaManagerIcon eEmailAllFilesIcon = new EMediaManagerIcon(12);
	public static final EMediaManagerIcon eEmailIcon = new EMediaManagerIcon(13);
	public static final EMediaManagerIcon eStatusIcon = new EMediaManagerIcon(14);
	public static final EMediaManagerIcon ePickPhotoIcon = new EMediaManagerIcon(15);
	public static final EMediaManagerIcon eTakePhotoIcon = new EMediaManagerIcon(16);
	public static final EMediaManagerIcon eSendTextIcon = new EMediaManagerIcon(17);
	public static final EMediaManagerIcon eTextBlogIcon = new EMediaManagerIcon(18);
	public static final EMediaManagerIcon ePostedTextIcon = new EMediaManagerIcon(19);
	public static final EMediaManagerIcon eAllFilesWithTextIcon = new EMediaManagerIcon(20);
	public static final EMediaManagerIcon eThumbnail = new EMediaManagerIcon(21);
}
