/*
 * Wraps a contact's name string, compares two names by content, and writes the name into a map
 * under a key that only a subclass can supply. A plain instance can hold and compare names, but
 * calling toHashMap with a non-null map reaches getDescriptor and throws.
 */
package net.cp.ptt.groups.impl.generic;

import java.util.HashMap;

import net.cp.ptt.groups.IContactName;

public class ContactName implements IContactName {

  String data;

  public ContactName(String v) {
    data = v;
  }


  @Override
  public String toString() {
    return data;
  }


  @Override
  public boolean equals(IContactName obj) {
	  
	boolean retStat = false;
	  
    // A null argument yields false, and two instances whose strings are both null count as equal.
    if (obj != null) {
    	
      if (!(obj instanceof ContactName)) {
        throw new UnsupportedOperationException("Expected type of ContactName_TitanImpl");
      }
      
      ContactName vector = (ContactName) obj;

      if (this.data != null) {
        if (vector.data != null) {
          retStat = this.data.contentEquals(vector.data);
        }
      } else if (vector.data == null) {
    	  retStat = true;
      }
    }

    return retStat;
  }
  
  public void toHashMap(HashMap<String, Object> map) {
	  if (map != null) {
		  if (data != null) {
			  map.put(getDescriptor(), data);
		  } else {
			  map.remove(getDescriptor());
		  }
	  }
  }
  
  /*
   * Derived classes override this to supply the key used in the map
   */
  protected String getDescriptor() {
	  throw new UnsupportedOperationException("Can not invoke this method in generic package!"); 
  }
}
