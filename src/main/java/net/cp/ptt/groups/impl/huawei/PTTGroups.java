/*
 * Stores push-to-talk groups in two content-provider tables under the contacts authority:
 * ptt_groups holds one row per group (id, name, size) and ptt_groupmembership holds one row per
 * member, linked by group_id. The constructor registers observers on both URIs that forward any
 * change to notifyObservers with Group or Member scope. create inserts the group row, reads its id
 * back through the returned URI, and then inserts the members in one batch built by
 * createInsertGroupMembersOps and createInsertOperation. The two delete methods remove group rows
 * and then membership rows. The read methods append to caller-supplied collections and return
 * counts. The public methods that touch the provider are synchronized on this instance.
 */
package net.cp.ptt.groups.impl.huawei;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import net.cp.ptt.groups.BasePTTGroups;
import net.cp.ptt.groups.IAddressbookHelper;
import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTGroupsObserver;
import net.cp.ptt.groups.IPTTNumber;
import net.cp.ptt.groups.IPTTType;
import net.cp.ptt.groups.PTTGroupsException;
import net.cp.ptt.groups.impl.generic.GroupId;
import net.cp.ptt.groups.impl.generic.GroupInfo;

//---------------------------------------------------------------------------------------------------------------------------------------
public class PTTGroups extends BasePTTGroups implements IAddressbookHelper
{
	//------------------------------------------------------------------------------------------------------------------------------------
	final static String VERSION = "0.0.4";
	
	//------------------------------------------------------------------------------------------------------------------------------------
	final static Uri PTT_GROUP_URI =
        Uri.withAppendedPath( ContactsContract.AUTHORITY_URI, "ptt_groups" );
	
    /**
     * Membership rows are in a table separate from group rows, so deleting a group and replacing
     * its members each address this URI explicitly.
     */
    final static Uri PTT_GROUPMEMBERSHIP_URI =
        Uri.withAppendedPath( ContactsContract.AUTHORITY_URI, "ptt_groupmembership" );
    
    //------------------------------------------------------------------------------------------------------------------------------------
    final static long PTT_TYPE_PTT1 = 0;
    
    /**
     * These codes are passed to PTTType; listGroupMembers builds a PTTType from whatever number
     * the type column holds, so it does not check the value against these two.
     */
    final static long PTT_TYPE_PTT2 = 1;  
    
    /**
     * getSupportedPTTTypes returns this same array instance to every caller.
     */
    private static IPTTType[] PTT_TYPES = new PTTType[] { new PTTType( PTT_TYPE_PTT1 ), 
                                                          new PTTType( PTT_TYPE_PTT2 ) }; 
    
    //------------------------------------------------------------------------------------------------------------------------------------
    static final class PTTGroupsColumns
    {
        String CONCRETE_ID = "ptt_groups._id";
        /**
         * _ID is the key matched by create's cleanup, both delete methods, getGroupInfo and
         * setGroupInfo.
         */
        public static final String _ID         = "_id";
        public static final String NAME        = "name";
        public static final String ICON        = "icon";
        /**
         * SIZE is only read in this class; create and setGroupInfo write just NAME.
         */
        public static final String SIZE        = "size";
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------
    static final class PTTGroupmembershipColumns
    {
        /**
         * A member row belongs to a group through GROUP_ID; the other columns come from the
         * member's toHashMap keys when rows are inserted.
         */
        public static final String _ID          = "_id";
        public static final String GROUP_ID     = "group_id";
        public static final String CONTACT_NAME = "contact_name";
        public static final String PTT_NUMBER   = "ptt_number";
        public static final String TYPE         = "type";
        public static final String LABEL        = "label";
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------
    public PTTGroups( Context context )
    {
    	super( context );
    	// The observers get no Handler, so onChange runs directly on the thread that delivers the
    	// notification; passing true also reports changes to URIs below PTT_GROUP_URI.
    	getContentResolver().registerContentObserver( PTT_GROUP_URI, true, new ContentObserver( null )
    	{
    		public void onChange( boolean selfChange )
    		{
    			// Group-table changes go out with Group scope; the membership observer below uses
    			// Member scope.
    			notifyObservers( IPTTGroupsObserver.Scope.Group );
    		}
    	});
    	
    	getContentResolver().registerContentObserver( PTT_GROUPMEMBERSHIP_URI, true, new ContentObserver( null )
    	{
    		public void onChange( boolean selfChange )
    		{
    			notifyObservers( IPTTGroupsObserver.Scope.Member );
    		}
    	});
    }
    
	//------------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public IPTTType[] getSupportedPTTTypes()
	{
		return PTT_TYPES;
	}

	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public IContactName createContactName( String contactName )
	{
		return new ContactName( contactName );
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public IPTTNumber createPTTNumber( String number, IPTTType pttType )
	{
		return new PTTNumber( number, pttType );
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public IGroupMember createGroupMember( String label, IContactName name, IPTTNumber number )
	{
		// Returns this package's GroupMember, the only member type whose fields
		// createInsertGroupMembersOps copies into a row.
		return new GroupMember( label, name, number );
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized IGroupId create( String groupName, Collection<IGroupMember> members ) 
		throws PTTGroupsException
	{	
	    // Stays null until the new row's id has been read back; the catch block attempts removal
	    // only when it is set.
	    IGroupId groupId = null;
	    
		try
		{
		    ContentValues values = new ContentValues();
		    values.put( PTTGroupsColumns.NAME, groupName );
		    
		    // insert returns a URI for the new row, which getIdFromGroupUri then queries to obtain
		    // the numeric _id.
		    Uri uri = getContentResolver().insert( PTT_GROUP_URI, values );
		    
		    groupId = new GroupId( getIdFromGroupUri( uri ) );
		    
		    // Membership rows are written only for a non-empty collection; null or empty members
		    // gives a group with no rows in the membership table.
		    if ( members != null && members.size() > 0 )
		    {
			    // All members added in a transaction
			    getContentResolver().applyBatch( ContactsContract.AUTHORITY, 
			                                     createInsertGroupMembersOps( groupId.toLong(), members ) );    
		    }
		}
		
		catch ( Exception e )
		{
			// If the id is known, the group row is deleted so that a failed member batch leaves no
			// group behind. Any error from that delete is ignored so that the original cause is
			// the one reported.
			if ( groupId != null )
			{
				try 
				{
				    getContentResolver().delete( PTT_GROUP_URI, PTTGroups.PTTGroupsColumns._ID + "=" + groupId.toString(), null );
				}
				
				catch ( Exception e1 )
				{
					// Ignore
				}
			}
			
			// Every exception is wrapped here, including a PTTGroupsException already thrown by
			// getIdFromGroupUri, which therefore arrives nested one level deeper.
			throw new PTTGroupsException( e );	
		}
		
		return groupId;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	protected ArrayList<ContentProviderOperation> createInsertGroupMembersOps( Long groupId, Collection<IGroupMember> members )
	{
        // Builds one insert operation per non-null member, in the collection's iteration order;
        // null entries are skipped and produce no operation.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // One map is reused for all members and cleared at the start of each pass. This works
        // because createInsertOperation copies every value into its builder before the next clear.
        HashMap<String,Object> memberMap = new HashMap<String,Object>();

        for ( IGroupMember member : members )
        {   
			if ( member != null )
			{
			    memberMap.clear();
			    
			    // Members of any other IGroupMember class add no fields, so their operation
			    // inserts a row that carries only group_id.
			    if ( member instanceof GroupMember ) 
			    {
	                GroupMember m = (GroupMember)member;
	                m.toHashMap( memberMap );
			    }
                
                ops.add( createInsertOperation( memberMap, groupId ) );
			}
        }
        
        return ops;
	}
	
    //------------------------------------------------------------------------------------------------------------------------------------
    protected ContentProviderOperation createInsertOperation( HashMap<String, Object> memberMap, Long groupId ) 
    {
        // Each key in the map is used directly as a membership column name, with its value
        // unchanged.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert( PTT_GROUPMEMBERSHIP_URI );
        
        for ( String key : memberMap.keySet() )
        {
            builder.withValue( key, memberMap.get( key ) );
        }

        // This is set after the map's values, so group_id always comes from the argument and
        // replaces any group_id key the map held.
        builder.withValue( PTTGroupmembershipColumns.GROUP_ID, groupId );

        return builder.build();
    }
    
	//------------------------------------------------------------------------------------------------------------------------------------
	protected Long getIdFromGroupUri( Uri uri ) throws PTTGroupsException
	{
	    // Returns null when the query gives no cursor or no rows; if there are several rows, only
	    // the first is read.
	    Long id = null;
	    Cursor cursor = null;
	    
	    try 
	    {
	        cursor = getContentResolver().query( uri,
	                                             new String[] { PTTGroupsColumns._ID },
	                                             null, null, null );
	        
	        if ( cursor != null && cursor.moveToFirst() ) 
	        {
	            // getColumnIndexOrThrow raises an exception when the column is absent, and the
	            // catch below wraps it as a PTTGroupsException.
	            id = cursor.getLong( cursor.getColumnIndexOrThrow( PTTGroupsColumns._ID ) );
	        }
	    }
	    
	    catch ( Exception e ) 
	    {
		    throw new PTTGroupsException( e );
	    } 
	    
	    finally
	    {
	        try
	        {
	            // The cursor is still null when the query threw or returned nothing; the exception
	            // that close then raises is swallowed by the empty catch.
	            cursor.close();
	        }
	        
	        catch ( Exception e )
	        {
	            // Ignore
	        }
	    }
	    
	    return id;
	}

	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized void delete( IGroupId id )
	{
	    // Both deletes are attempted even when the first one fails, so membership rows are still
	    // removed; only the first failure is kept and reported.
	    PTTGroupsException ex = null;
	    
	    try 
	    {
		    // The id is bound as a selection argument, so the provider matches its string form
		    // against _id.
		    getContentResolver().delete( PTT_GROUP_URI, PTTGroupsColumns._ID + "=?", new String[] { id.toString() } );
	    } 
	    
	    catch ( Exception e )
	    {
	    	ex = new PTTGroupsException( e );
	    }
	    
	    try
	    {
		    getContentResolver().delete( PTT_GROUPMEMBERSHIP_URI, PTTGroupmembershipColumns.GROUP_ID + "=?", new String[] { id.toString() } );
	    }
	    
	    catch ( Exception e )
	    {
	    	// A failure on the group table takes precedence over a later failure on the membership
	    	// table.
	    	if ( ex == null )
	    	{
	    	    ex = new PTTGroupsException( e );
	    	}
	    }
	    
	    if ( ex != null )
	    {
	    	// rethrow lets the checked PTTGroupsException leave this method, whose signature
	    	// declares no exceptions.
	    	throw rethrow( ex );
	    }
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized void delete( IGroupId[] ids )
	{
	    PTTGroupsException ex = null;
	    
	    // A null result from toStringArray means nothing is deleted, and the method returns before
	    // touching the provider.
	    String[] args = toStringArray( ids );
	    if ( args == null ) return;
	    String query = "";
	    
	    // Builds one placeholder per id, joined by OR; for example, two ids give "_id= ? OR _id=
	    // ?", and args binds them in order.
	    for ( int i = 0; i < args.length; i++ )
	    {
	        query += PTTGroupsColumns._ID + "= ?";
	        if ( i < args.length - 1 ) query += " OR ";
	    }
	    
	    try 
	    {
		    getContentResolver().delete( PTT_GROUP_URI, query, args );
	    } 
	    
	    catch ( Exception e )
	    {
	    	ex = new PTTGroupsException( e );
	    }
	    
	    // The same args array is reused for the membership selection, which matches the same ids
	    // through group_id.
	    query = "";
	    
	    for ( int i = 0; i < args.length; i++ )
	    {
	        query += PTTGroupmembershipColumns.GROUP_ID +"= ?";
	        if ( i < args.length - 1 ) query += " OR ";
	    }
	    
	    try
	    {
		    getContentResolver().delete( PTT_GROUPMEMBERSHIP_URI, query, args );
	    }
	    
	    catch ( Exception e )
	    {
	    	if ( ex == null )
	    	{
	    	    ex = new PTTGroupsException( e );
	    	}
	    }
	    
	    if ( ex != null )
	    {
	    	throw rethrow( ex );
	    }
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized long getNumGroups() throws PTTGroupsException
	{
	    // All three columns are projected, but only the cursor's row count is used.
	    String[] columns = new String[]{ PTTGroups.PTTGroupsColumns._ID,
	                                     PTTGroups.PTTGroupsColumns.NAME,
	                                     PTTGroups.PTTGroupsColumns.SIZE };
	    
	    long numGroups = 0;
	    Cursor cursor = null;
	    
	    try 
	    {
	        cursor = getContentResolver().query( PTT_GROUP_URI, columns, null, null, null );

	        if ( cursor != null )
	        {   
	            // The result is the number of rows in the whole group table; it stays 0 when the
	            // query returns no cursor.
	            numGroups = cursor.getCount();
	        }
	    } 
	    
	    catch ( Exception e ) 
	    {
		    throw new PTTGroupsException( e );
	    } 
	    
	    finally
	    {
	        try
	        {
	            cursor.close();
	        }
	        
	        catch ( Exception e )
	        {
	            // Ignore
	        }
	    }
	    
	    return numGroups;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized long getGroupIds( IPTTNumber number, Collection<IGroupId> groupIds )
		throws PTTGroupsException
	{
	    // When groupIds is null, the provider is not queried and 0 is returned.
	    long numGroups = 0;
	    
	    if ( groupIds != null )
	    {	
		    // A membership row matches only when its stored ptt_number equals number.toString()
		    // exactly.
		    String query = "ptt_number=?";
		    String[] args = { number.toString() };
		    
		    String[] columns = new String[] { PTTGroupmembershipColumns.GROUP_ID };
		    
		    Cursor cursor = null;
		    
			try 
			{
			    cursor = getContentResolver().query( PTT_GROUPMEMBERSHIP_URI, 
			                                         columns, 
			                                         query, 
			                                         args, 
			                                         PTTGroupmembershipColumns.PTT_NUMBER + " ASC" );
			    
			    if ( cursor != null && cursor.moveToFirst() ) 
			    {
			    	// Create an ordered set to contain IDs
			    	Set<GroupId> ids = new LinkedHashSet<GroupId>();
			    	
			        do
			        {
			            // count( DISTINCT groupId )
			            Long id = cursor.getLong( cursor.getColumnIndex( PTTGroupmembershipColumns.GROUP_ID ) );
	                    if ( id != null ) 
	                    {	                    	
	                        // Ids are collected in a LinkedHashSet, which keeps them in first-seen
	                        // order before they are copied out.
	                        ids.add( new GroupId( id ) );
	                    }
			        } 
			        while ( cursor.moveToNext() );
	    
	                for ( IGroupId id : ids )
	                {
	                    // Results are appended; groupIds is not cleared, so entries it already
	                    // held remain.
	                    groupIds.add( id );
	                }
	                
	                // The count returned is the size of the set, not the number of membership rows
	                // read.
	                numGroups = ids.size();
			    }
		    } 
			
		    catch ( Exception e ) 
		    {
			    throw new PTTGroupsException( e );
		    } 
		    
		    finally
		    {
		        try
		        {
		            cursor.close();
		        }
		        
		        catch ( Exception e )
		        {
		            // Ignore
		        }
		    }
	    }
	    
	    return numGroups;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized long getGroupIds( IContactName contactName, Collection<IGroupId> groupIds )
		throws PTTGroupsException
	{
		long numGroups = 0;
	    
	    if ( groupIds != null )
	    {   
		    // This works like the number lookup above, but the membership rows are matched by
		    // exact contact_name text.
		    String query = "contact_name=?";
		    String[] args = { contactName.toString() };
		    
		    String[] columns = new String[] { PTTGroupmembershipColumns.GROUP_ID };
		    
		    Cursor cursor = null;
		    
			try 
			{
			    cursor = getContentResolver().query( PTT_GROUPMEMBERSHIP_URI, 
			                                         columns, 
			                                         query, 
			                                         args, 
			                                         PTTGroupmembershipColumns.CONTACT_NAME + " ASC" );
			    
			    if ( cursor != null && cursor.moveToFirst() ) 
			    {
			    	// Create an ordered set to contain IDs
			    	Set<GroupId> ids = new LinkedHashSet<GroupId>();
			    	
			        do
			        {
			            // count( DISTINCT groupId )
			            Long id = cursor.getLong( cursor.getColumnIndex( PTTGroupmembershipColumns.GROUP_ID ) );
	                    if ( id != null ) 
	                    {	                    	
	                        ids.add( new GroupId( id ) );
	                    }
			        } 
			        while ( cursor.moveToNext() );
	    
	                for ( IGroupId id : ids )
	                {
	                    groupIds.add( id );
	                }
	                
	                numGroups = ids.size();
			    }
		    } 
			
		    catch ( Exception e ) 
		    {
			    throw new PTTGroupsException( e );
		    } 
		    
		    finally
		    {
		        // Unlike the other finally blocks here, this one checks for a null cursor instead
		        // of swallowing the exception from close.
		        if ( cursor != null )
		        {
		            cursor.close();
		        }
		    }
	    }
	    
	    return numGroups;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized GroupInfo getGroupInfo( IGroupId id )
	    throws PTTGroupsException
	{
	    GroupInfo groupInfo = null;
	    
	    String[] columns = new String[]{ PTTGroups.PTTGroupsColumns._ID,
	                                     PTTGroups.PTTGroupsColumns.NAME,
	                                     PTTGroups.PTTGroupsColumns.SIZE };
	    
	    // The id's string form is inserted directly into the selection text rather than passed as
	    // a bound argument.
	    String where = PTTGroups.PTTGroupsColumns._ID + "=" + id.toString();
	    
	    Cursor cursor = null;
	    
		try 
		{
		    cursor = getContentResolver().query( PTT_GROUP_URI, columns, where, null, PTTGroups.PTTGroupsColumns.NAME + " ASC" );
		    
		    // Returns null when no group row has this id.
		    if ( cursor != null && cursor.moveToFirst() ) 
		    {
		        String name = cursor.getString( cursor.getColumnIndex( PTTGroups.PTTGroupsColumns.NAME ) );
		        // Size comes from the provider's size column, not from counting membership rows.
		        int    size = cursor.getInt( cursor.getColumnIndex( PTTGroups.PTTGroupsColumns.SIZE ) );

		        // The GroupInfo holds the caller's id object, not the _id value read from the row.
		        groupInfo = new GroupInfo( name, size, id );		        
		    }
	    } 
	    
	    catch ( Exception e ) 
	    {
		    throw new PTTGroupsException( e );
	    } 
	    
	    finally
	    {
	        try
	        {
	            cursor.close();
	        }
	        
	        catch ( Exception e )
	        {
	            // Ignore
	        }
	    }
	    
	    return groupInfo;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized long listGroupIds( Collection<IGroupId> groupIds ) 
		throws PTTGroupsException
	{
	    long numGroups = 0;
	    
	    if ( groupIds != null )
	    {	
		    String[] columns = new String[]{ PTTGroups.PTTGroupsColumns._ID,
		                                     PTTGroups.PTTGroupsColumns.NAME,
		                                     PTTGroups.PTTGroupsColumns.SIZE };
		    
		    Cursor cursor = null;
		    
			try 
			{
			    // Rows are ordered by name ascending, so ids come back in name order rather than
			    // in creation order.
			    cursor = getContentResolver().query( PTT_GROUP_URI, columns, null, null, PTTGroups.PTTGroupsColumns.NAME + " ASC" );
			    
			    if ( cursor != null && cursor.moveToFirst() ) 
			    {
			        do
			        {
			            long id = cursor.getLong( cursor.getColumnIndex( PTTGroups.PTTGroupsColumns._ID ) );
			            groupIds.add( new GroupId( id ) );
			        } 
			        while ( cursor.moveToNext() );
			        
	                // Every row read adds one id, so this count equals the number of ids appended.
	                numGroups = cursor.getCount(); 
			    }
		    } 
			
		    catch ( Exception e ) 
		    {
			    throw new PTTGroupsException( e );
		    } 
		    
		    finally
		    {
		        try
		        {
		            cursor.close();
		        }
		        
		        catch ( Exception e )
		        {
		            // Ignore
		        }
		    }
	    }
	    
	    return numGroups;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized long listGroupMembers( IGroupId groupId, Collection<IGroupMember> members )
	    throws PTTGroupsException
	{
		long numMembers = 0;
		
		if ( members != null )
		{
			String selection = PTTGroupmembershipColumns.GROUP_ID + "=" + groupId; 
			String[] columns = new String[]{ PTTGroupmembershipColumns.GROUP_ID,
	                                         PTTGroupmembershipColumns.PTT_NUMBER,
	                                         PTTGroupmembershipColumns.CONTACT_NAME,
	                                         PTTGroupmembershipColumns.TYPE,
	                                         PTTGroupmembershipColumns.LABEL };
			
			Cursor cursor = null;
			
			try 
			{
			    // All membership rows for the group are read, with no sort order requested.
			    cursor = getContentResolver().query( PTT_GROUPMEMBERSHIP_URI, columns, selection, null, null );
			    if ( cursor != null && cursor.moveToFirst() )
	            {
	                do 
	                {
			            String contactName = cursor.getString( cursor.getColumnIndex( PTTGroupmembershipColumns.CONTACT_NAME ) );
	                    String pttNumber = cursor.getString( cursor.getColumnIndex( PTTGroupmembershipColumns.PTT_NUMBER ) );
	                    // The raw type number is rebuilt into a PTTType; for example, a stored 1
	                    // gives a PTTType carrying PTT_TYPE_PTT2's code.
	                    Long   type = cursor.getLong( cursor.getColumnIndex( PTTGroupmembershipColumns.TYPE ) );
	                    String label = cursor.getString( cursor.getColumnIndex( PTTGroupmembershipColumns.LABEL ) );
	                    
	                    // Rows with a null or empty ptt_number are skipped and add no member.
	                    if ( pttNumber != null && pttNumber.length() > 0 )
	                    {
	                    	// The member is built from the number alone. Name and label are set
	                    	// afterwards only when non-empty, so empty strings in the table behave
	                    	// like missing values.
	                    	IGroupMember member = new GroupMember( new PTTNumber( pttNumber, new PTTType( type ) ) );
	                        	                    	
	                    	if ( contactName != null && contactName.length() > 0 )
	                    	{
	                    		member.setContactName( new ContactName( contactName ) );
	                    	}
	                    
		                    if ( label != null && label.length() > 0 )
		                    {
		                        member.setLabel( label );
		                    }
		                    
		                    members.add( member );
	                    }
	                }
	                while ( cursor.moveToNext() );
		        	
		        	// This is the cursor's row count, which includes any rows skipped above for
		        	// having no number.
		        	numMembers = cursor.getCount();
	            }
		    } 
			
		    catch ( Exception e ) 
		    {
			    throw new PTTGroupsException( e );
		    } 
		    
		    finally
		    {
		        try
		        {
		            cursor.close();
		        }
		        
		        catch ( Exception e )
		        {
		            // Ignore
		        }
		    }
		}
		
		return numMembers;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public synchronized long listGroups( Collection<IGroupInfo> groups )
	    throws PTTGroupsException
	{
		long numGroups = 0;
		
		if ( groups != null )
		{
		    String[] columns = new String[]{ PTTGroups.PTTGroupsColumns._ID,
		                                     PTTGroups.PTTGroupsColumns.NAME,
		                                     PTTGroups.PTTGroupsColumns.SIZE };
		    
		    Cursor cursor = null;
		    
			try 
			{
			    // The query reads every group, ordered by name ascending, and each row becomes a
			    // GroupInfo holding its own _id.
			    cursor = getContentResolver().query( PTT_GROUP_URI, columns, null, null, PTTGroups.PTTGroupsColumns.NAME + " ASC" );
			    
			    if ( cursor != null && cursor.moveToFirst() ) 
			    {
			        do
			        {
			            long id = cursor.getLong( cursor.getColumnIndex( PTTGroups.PTTGroupsColumns._ID ) );
			            String name = cursor.getString( cursor.getColumnIndex( PTTGroups.PTTGroupsColumns.NAME ) );
			            int size = cursor.getInt( cursor.getColumnIndex( PTTGroups.PTTGroupsColumns.SIZE ) );

			            groups.add( new GroupInfo( name, size, new GroupId( id ) ) );
			        } 
			        while ( cursor.moveToNext() );
			        
			        // Each row read appends one GroupInfo, so this count matches what was added to
			        // groups.
			        numGroups = cursor.getCount();
			    }
		    } 
			
		    catch ( Exception e ) 
		    {
			    throw new PTTGroupsException( e );
		    } 
		    
		    finally
		    {
		        try
		        {
		            cursor.close();
		        }
		        
		        catch ( Exception e )
		        {
		            // Ignore
		        }
		    }
		}
		
		return numGroups;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------	
	@Override
	public synchronized void setMembers( IGroupId id, Collection<IGroupMember> members ) 
		throws PTTGroupsException
	{
	    try
	    {
	    	// All membership rows for the group are removed first, and the new members are then
	    	// inserted through the same batch path that create uses.
	    	getContentResolver().delete( PTT_GROUPMEMBERSHIP_URI, 
                                         PTTGroupmembershipColumns.GROUP_ID + " =?", 
                                         new String[] { id.toString() } );
	    	
		    // A null or empty members collection leaves the group with no membership rows.
		    if ( members != null && members.size() > 0 )
	        {
			    // All members added in a transaction
			    getContentResolver().applyBatch( ContactsContract.AUTHORITY, 
			                                     createInsertGroupMembersOps( id.toLong(), members ) );    
	        }
		}
		
	    catch ( Exception e )
	    {
    	    throw new PTTGroupsException( e );
	    }
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------	
	@Override
	public synchronized void setGroupInfo( IGroupInfo info ) 
		throws PTTGroupsException
	{
		// Null info or a null id makes this a no-op; only the name is written, and size is left
		// unchanged.
		if ( info != null && info.getId() != null )
		{
		    IGroupId id = info.getId();
		    
		    if ( id != null )
			{
			    ContentValues values = new ContentValues();
			    values.put( PTTGroupsColumns.NAME, info.getName() );
			    
			    try
			    {
	                getContentResolver().update( PTT_GROUP_URI, values, PTTGroups.PTTGroupsColumns._ID + "=?", new String[] { id.toString() } );
			    }
			    
			    catch ( Exception e )
			    {
		    	    throw new PTTGroupsException( e );
			    }
			}
		}	    
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String getVersion()
	{
		// Returns the VERSION constant defined at the top of this class.
		return PTTGroups.VERSION;	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
	// Throws the given exception from methods whose signature does not declare it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
	{
		// The cast to T is erased and never checked, so the Throwable is thrown unchanged. The
		// RuntimeException return type exists only so that callers can write throw rethrow(ex).
		throw (T) thrown;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------------------------------------------------------
