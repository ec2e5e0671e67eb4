/*
 * Holds one group member: a contact name, an IPTTNumber and an optional label. It compares members
 * by name and number only, and copies its fields into a map, handing name and number to their own
 * implementations.
 */
package net.cp.ptt.groups.impl.generic;

import java.util.HashMap;

import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTNumber;

public class GroupMember implements IGroupMember {

  private IContactName contactName;
  private IPTTNumber pttNumber;
  private String label;

  public GroupMember() {
    contactName = null;
    pttNumber = null;
    label = null;
  }
  
  public GroupMember(IPTTNumber number) {
    contactName = null;
    pttNumber = number;
    label = null;
  }

  public GroupMember(IContactName contactName, IPTTNumber pttNumber) {
    this.contactName = contactName;
    this.pttNumber = pttNumber;
    this.label = null;
  }

  public GroupMember(String label, IContactName contactName, IPTTNumber pttNumber) {
    this.contactName = contactName;
    this.pttNumber = pttNumber;
    this.label = label;
  }

  @Override
  public IContactName getContactName() {
    return contactName;
  }

  @Override
  public void setContactName(IContactName contactName) {
    this.contactName = contactName;
  }

  @Override
  public IPTTNumber getPTTNumber() {
    return pttNumber;
  }

  @Override
  public void setPTTNumber(IPTTNumber aPttNumber) {
    pttNumber = aPttNumber;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public void setLabel(String label) {
    this.label = label;
  }

  @Override
  public boolean equals(IGroupMember aRhs) {
    // Starts true and is cleared unless both parts match; a null argument leaves both flags false,
    // so the result is false.
    boolean retStat = true;
    boolean namesEqual = false;
    boolean numbersEqual = false;
    
    if ( aRhs!=null ) {
      
      if (!( aRhs instanceof GroupMember )) {
          throw new UnsupportedOperationException("Unexpected IGroupMember type.");
      }
      
      GroupMember num = (GroupMember)aRhs;
      // Each part matches when both sides are null or when this side's equals accepts the other,
      // so the result depends on the name and number types' own equals; the label is never
      // compared.
      namesEqual = ((this.contactName!=null)?this.contactName.equals(num.contactName):((num.contactName==null)?true:false));
      numbersEqual = ((this.pttNumber!=null)?this.pttNumber.equals(num.pttNumber):((num.pttNumber==null)?true:false));
    }
    
    if ( (true==namesEqual) && (true==numbersEqual) ) {
    }
    else {
      retStat = false;
    }

    return retStat;
  }
  
  public void toHashMap(HashMap<String, Object> map) {
	  // Name and number are written only when they are the concrete types named in the casts,
	  // which supply their own keys; other implementations add nothing to the map.
	  if (contactName != null) {
		  if (contactName instanceof net.cp.ptt.groups.impl.huawei.ContactName) {
			  ((net.cp.ptt.groups.impl.huawei.ContactName)contactName).toHashMap(map);
		  }
	  }
	  if (pttNumber != null) {
		  if (pttNumber instanceof net.cp.ptt.groups.impl.huawei.PTTNumber) {
			  ((net.cp.ptt.groups.impl.huawei.PTTNumber)pttNumber).toHashMap(map);
		  }
	  }
	  // A null label leaves any existing label entry in the map, while a set label makes a plain
	  // instance throw from getDescriptor.
	  if (label != null) {
		  map.put(getDescriptor(), label);
	  }
  }
  
  /*
   * Derived classes override this to supply the key used in the map
   */
  protected String getDescriptor() {
	  throw new UnsupportedOperationException("Can not invoke this method in generic package!"); 
  }
  
}
