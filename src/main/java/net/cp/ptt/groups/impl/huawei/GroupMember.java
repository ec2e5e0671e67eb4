/*
 * Specializes the generic group member for this provider. Each constructor hands its arguments
 * unchanged to the generic superclass, and the only added behaviour is getDescriptor returning
 * DESCRIPTOR. PTTGroups copies member fields into membership rows only for instances of this
 * class, through toHashMap.
 */
package net.cp.ptt.groups.impl.huawei;

import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IPTTNumber;

//---------------------------------------------------------------------------------------------------------------------------------------
public class GroupMember extends net.cp.ptt.groups.impl.generic.GroupMember
{
    //-----------------------------------------------------------------------------------------------------------------------------------
    public final static String DESCRIPTOR = "label";  
    
    //-----------------------------------------------------------------------------------------------------------------------------------
    public GroupMember( IPTTNumber number )
    {
        super( number );
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------------
    public GroupMember( IContactName contactName, IPTTNumber number )
    {
        super( contactName, number );
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------------
    public GroupMember( String label, IContactName contactName, IPTTNumber number )
    {
        // The three-argument form is the one PTTGroups.createGroupMember uses, so a label passed
        // there reaches the generic superclass.
        super( label, contactName, number );
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------------
    protected String getDescriptor()
    {
        // The descriptor is the same string as PTTGroups' membership LABEL column name.
        return DESCRIPTOR;
    }
}
//---------------------------------------------------------------------------------------------------------------------------------------
