/*
 * A checked exception with a no-argument constructor and a String constructor.
 */
package com.soldaria.midp;

public class RecordStoreException extends Exception {

  public RecordStoreException() {}

  public RecordStoreException(String message) {}

}
