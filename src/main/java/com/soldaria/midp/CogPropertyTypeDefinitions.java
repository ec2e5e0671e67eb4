package com.soldaria.midp;

/**
 * Base class for data property types.
 *
 */
public class CogPropertyTypeDefinitions {

  //Property types
  public static final int NO_TYPE = -1;
  /**
   * These numbers are the keys of the CogPropertyLookup table and are compared in isEqualTo, so
   * changing one changes which default is found.
   */
  public static final int COG_REF = 0;
  public static final int COG_INT = 1;
  public static final int COG_UINT = 2;
  public static final int COG_FLOAT = 3;
  public static final int COG_STRING = 4;
  public static final int COG_DATE = 5;
  public static final int COG_TYPED_STRING = 6;
  public static final int COG_BLOB = 7;
  public static final int COG_ARRAY = 8;
  public static final int COG_FILE = 9;
  public static final int COG_IV = 10;
  
  /**
   * Default value (16777215) for the max length of a Data record.
   */ 
  public static final int COG_UNLIMITED_LENGTH = 0xFFFFFF;

  // -ve numbers for wide characters
  /**
   * Smart flags
   */
  public static final int SMART_FLAG_OFF = 0;
  public static final int SMART_TRUNCATE = 1;
  public static final int SMART_STRIP_CR = 2;
  public static final int SMART_TRUNCATE_RICH = 3;
  public static final int SMART_FLAG_LOCAL = 4;
  public static final int SMART_FLAG_NO_FORCE_CONNECTION_PROPERTY = 5;
  /**
   * The wide variants set the top bit on top of the plain value (1, 2, 3), which makes them
   * negative ints. Stored in the long smartFlag, 0x80000001 sign-extends to -2147483647.
   */
  public static final int SMART_TRUNCATE_WIDE = 0x80000001;
  public static final int SMART_STRIP_CR_WIDE = 0x80000002;
  public static final int SMART_TRUNCATE_RICH_WIDE = 0x80000003;	// -2147483645
}
