/*
 * Shared numeric codes for logon type, tickle transport, character width and display size, plus
 * the Unicode line and paragraph separator characters.
 */
package com.soldaria.midp;

public class CogDeviceTypeDefinitions {
  
  public static final long LOGONTYPE_ADD_DEVICE_TO_USER = 1;
  public static final long LOGONTYPE_CREATE_USER = 2;
  public static final long LOGONTYPE_CREATE_USER_REFUSED = 0;
  public static final long LOGONTYPE_NOTYPE = -1;

  public static final long COG_TICKLE_TYPE_NOTICKLE = 1;
  public static final long COG_TICKLE_TYPE_SMS = 2;
  public static final long COG_TICKLE_TYPE_IP = 3;
  public static final long COG_TICKLE_TYPE_WDP = 4;
  
  public static final long COG_CHARWIDTH_TYPE_UTF8 = 1;
  public static final long COG_CHARWIDTH_TYPE_UTF16 = 2;
  public static final long COG_CHARWIDTH_TYPE_UTFVARIABLE = 3;
  
  /* Unicode line separator */
  public static final char UNICODE_CR = '\u2028';

  /* Unicode paragraph separator */
  public static final char UNICODE_PR = '\u2029';

  /* LibCog DisplayType definitions */
  public static final int SMALL_DISPLAY = 0;
  public static final int MEDIUM_DISPLAY = 1;
  public static final int LARGE_DISPLAY = 2;
  /**
   * OTHER has the same value, 0, as SMALL_DISPLAY, so a display value of 0 cannot tell the two
   * apart.
   */
  public static final int OTHER = 0;
  

}
