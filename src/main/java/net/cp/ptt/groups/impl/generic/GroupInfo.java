/*
 * Holds a group's name, member count and id, and orders groups by name for sorting.
 */
package net.cp.ptt.groups.impl.generic;

import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;

public class GroupInfo implements IGroupInfo {

  private String name;
  private long numMembers;
  private IGroupId id;
    
  public GroupInfo() {
  }
  
  public GroupInfo(String name) {
    this.name = name;
  }
  
  public GroupInfo(String name, long numMembers, IGroupId id) {
    this.name = name;
    this.numMembers = numMembers;
    this.id = id;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public long getNumMembers() {
    return this.numMembers;
  }

  public void setNumMembers(long numMembers) {
    this.numMembers = numMembers;
  }

  @Override
  public IGroupId getId() {
    return this.id;
  }

  public void setId(IGroupId id) {
    this.id = id;
  }

  @Override
  public int compareTo(IGroupInfo info) {
    // Names compare case-insensitively, so "alpha" sorts before "Beta"; a null name on this side
    // always returns 1, and a null name on the argument makes compareToIgnoreCase throw
    // NullPointerException.
    return (this.name != null ? this.name.compareToIgnoreCase(info.getName()) : 1);
  }
}
