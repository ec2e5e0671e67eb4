/*
 * Base for operations that need the display engine and the contacts service engine. It keeps both,
 * plus an optional parameter table, and hands them to subclasses through protected getters; each
 * field is set once in a constructor and not reassigned here.
 */
package com.soldaria.midp;

import com.soldaria.midp.contacts.ContactsServiceEngine;

import java.util.Hashtable;

public abstract class ContactsServiceOperation extends CCogOperation
{
	private DisplayEngine         iDisplayEngine;
	private ContactsServiceEngine iServiceEngine;
	private Hashtable             iParams;

	//------------------------------------------------------------------------------
	// Construction et destruction
	//------------------------------------------------------------------------------
	
	public ContactsServiceOperation( DisplayEngine aEngine, ContactsServiceEngine aServiceEngine ) 
	{
		iDisplayEngine = aEngine;
		iServiceEngine = aServiceEngine;
		// With this constructor getParams returns null, so subclasses built this way must check
		// for null before reading parameters.
		iParams = null;
	}
	
	public ContactsServiceOperation( DisplayEngine aEngine, ContactsServiceEngine aServiceEngine, Hashtable aParams )
	{
		iDisplayEngine = aEngine;
		iServiceEngine = aServiceEngine;
		iParams = aParams;
	}

	//------------------------------------------------------------------------------
	// Utility Methods
	//------------------------------------------------------------------------------

	protected DisplayEngine displayEngine()
	{
		return iDisplayEngine;
	}
	
	protected ContactsServiceEngine serviceEngine()
	{
		return iServiceEngine;
	}
	
	protected Hashtable getParams( ) 
	{
		return iParams;
	}
}
