/*
 * Holds a numeric group id, renders it as decimal text for queries, and compares ids by value.
 */
package net.cp.ptt.groups.impl.generic;

import net.cp.ptt.groups.IGroupId;

public class GroupId implements IGroupId {
  
  protected long data;
  
  public GroupId(long v) {
    data = v;
  }
  
  
  @Override
  public String toString() {
    return Long.toString( data );
  }
  
  
  @Override
  public long toLong() {
    return data;
  }
    
  
  @Override
  public boolean equals(IGroupId obj) {
  
    // A null argument also fails this check, so equals(null) throws rather than returning false.
    if (!(obj instanceof GroupId)) {
      throw new UnsupportedOperationException("Expected type of GroupId_TitanImpl");
    }
    
    return ((GroupId) obj).data == this.data;
  }
}
