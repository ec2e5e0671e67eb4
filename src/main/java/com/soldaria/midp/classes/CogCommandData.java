/*
 * Wraps a command record (class 115) that holds an action code, string-array targets, recipients
 * and tags, a message and title, a last-error code, an upload time and a config ID. The owner
 * constructor adds ten default properties and initialises a new record; the CogObjectData
 * constructor wraps an existing one. Both set priority mode 2 on the record. The static helpers
 * scan a Vector of CogObjectData and collect the records that match an action, and
 * getPhotoCommands also requires a matching target ID.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogArrayData;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

import java.util.Vector;

public class CogCommandData extends CogAbstractObject{
	
	protected int getNumberOfProps() {
		return NUMBER_OF_PROPS;
	}

	protected long getObjectState() {
		return CogObjectData.NO_OBJECT_STATE;
	}

	public static final long CLASSID = 115;
	public static final int DEFAULT_PRIORITY = 100;

	public static final int VERSION = 3;
	private static final int NUMBER_OF_PROPS = 10;
	
	/**
	 * Property indexes 0 to 9, which match NUMBER_OF_PROPS and the order used in the constructor.
	 */
	public static final int ACTION = 0;
	public static final int TARGETS = 1;
	public static final int RECIPIENTS = 2;
	public static final int MESSAGE = 3;
	public static final int TARGETS2 = 4;
	public static final int TAGS = 5;
	public static final int TITLE = 6;
	public static final int LAST_ERROR = 7;
	public static final int UPLOADED_TIME = 8;
	public static final int CONFIG_ID = 9;
	
	/**
	 * Action codes that getCommands and getPhotoCommands compare against getAction.
	 */
	public static final int EMAIL_ACTION = 0;
	public static final int POSTCOMMENT_ACTION = 4;

	
	public static final int SENDTOPRIMARY_ACTION = 100;
	
	//Various error values used to determine what went wrong when a request completes
	public static final long LAST_NO_ERROR = 0;
	public static final long LAST_TRANSIENT_ERROR = 1;
	public static final long LAST_CREDENTIALS_ERROR = 2;
	public static final long LAST_ACCOUNT_ERROR = 3;
	public static final long LAST_DESTINATION_ERROR = 4;
	public static final long LAST_ACCOUNT_LIMIT_ERROR = 5;

	public CogCommandData(long ownerObjectID, long tenantID)
	{
		// array type 2 holds strings
		addProperty( new CogUIntData(ACTION, 0) );
		// The array properties start with no elements.
		addProperty( new CogArrayData(TARGETS, 2L) );
		addProperty( new CogArrayData(RECIPIENTS, 2L) );
		addProperty( new CogStringData(MESSAGE, "") );
		addProperty( new CogArrayData(TARGETS2, 2L) );
		addProperty( new CogArrayData(TAGS, 2L) );
		addProperty( new CogStringData(TITLE, "") );
		addProperty( new CogUIntData(LAST_ERROR, LAST_NO_ERROR) );

		CogUIntData prop =new CogUIntData(UPLOADED_TIME, 0);
		// UPLOADED_TIME and CONFIG_ID both carry smart flag 4, set before they are added.
		prop.setSmartFlag(4L);
		addProperty(prop);

		prop = new CogUIntData(CONFIG_ID, 0);
		prop.setSmartFlag(4L);
        addProperty(prop);

		initialiseObject(ownerObjectID, tenantID, DEFAULT_PRIORITY);
		// Must follow initialiseObject, because obj is null until that call.
		obj.setPriorityMode(2);
	}
	
	public CogCommandData(long tenantID)
	{
		// Passes -1 as the owner object ID.
		this(-1, tenantID);
	}
	
	public CogCommandData(CogObjectData obj)
	{
		this.obj = obj;
		
		// Sets priority mode on the record passed in, so wrapping changes that shared record.
		this.obj.setPriorityMode(2);
	}
	
	/**
	 * Leaves obj null, so the instance accessors need obj assigned before use.
	 */
	public CogCommandData()
	{
		
	}
	
	public long getAction(){
		return getLong(ACTION);
	}

	public void setAction(long action)
	{
		setLong(ACTION, action);
	}
	
	public void setLastError(long lastError)
	{
		setLong(LAST_ERROR, lastError);
	}
	
	public long getLastError()
	{
		return getLong(LAST_ERROR);
	}

	public String[] getTargets() {
		return getStringArray(TARGETS);
	}

	public String[] getTargets2() {
		return getStringArray(TARGETS2);
	}

	public void setTargets(String[] targets) {
		setStringArray(TARGETS, targets);
	}

	public void setTargets2(String[] targets) {
		setStringArray(TARGETS2, targets);
	}
	
	public String[] getTags()
	{
		return getStringArray(TAGS);
	}

	public void setTags(String[] tags)
	{
		setStringArray(TAGS,tags);
	}
	
	public String getTitle()
	{
		return getString(TITLE);
	}

	public void setTitle(String title)
	{
		setString(TITLE,title);
	}
	
	/**
	 * Assume that the property at index RECIPIENTS contains the list 
	 * of recipients for an email
	 * @return recipients
	 */
	public String[] getRecipients() {
		return getStringArray(RECIPIENTS);
	}

	/**
	 * Assume that the property at index RECIPIENTS contains the list 
	 * of recipients for an email
	 * @param recipients
	 */
	public void setRecipients(String[] recipients) {
		setStringArray(RECIPIENTS, recipients);
	}
	
	public String getMessage() {
		return getString(MESSAGE);
	}

	public void setMessage(String message) {
		setString(MESSAGE, message);
	}

	public void setUploadedTime(long timeUploaded)
	{
		setLong(UPLOADED_TIME,timeUploaded);
	}

	public long getUploadedTime()
	{
		return getLong(UPLOADED_TIME);
	}

	public void setConfigID(long id)
	{
		setLong(CONFIG_ID,id);
	}

	public long getConfigID()
	{
		return getLong(CONFIG_ID);
	}

	protected long getVersion() {
		return VERSION;
	}
	
	public long getClassID()
	{
		return CogCommandData.CLASSID;
	}

	//get Vector of commands that relate to a specified photo
	public static Vector getPhotoCommands(long photoID, long action, Vector commandObjs)
	{
		Vector commands = new Vector();
		// Targets are compared as strings with the decimal form of the ID; for example, 42 matches
		// "42".
		String photoIDStr = Long.toString(photoID);

		if(commandObjs!=null)
		{
			for(int i=0; i<commandObjs.size(); i++)
			{
				CogObjectData cmd = (CogObjectData) commandObjs.elementAt(i);
                
				// Records of any other class are skipped before wrapping.
				if(cmd.getClassID() == CLASSID)
				{
					CogCommandData cmdObj = new CogCommandData(cmd);
					if(cmdObj.getAction()==action)
					{
						String[] targets = cmdObj.getTargets();
						for(String s : targets) {
							if(s.equals(photoIDStr)) {
								commands.addElement(cmd);
								// The break adds each record at most once, even when the ID
								// appears in several targets.
								break;	
							}
						}
					}
				} 
			}
		}
		return commands;
	}

	//get Vector of commands that do a specified action
    public static Vector getCommands(long action,  Vector commandObjs)
    {
    	Vector commands = new Vector();

    	if(commandObjs!=null)
    	{
    		for(int i=0; i<commandObjs.size(); i++)
    		{
    			// Unlike getPhotoCommands, class IDs are not checked here. Wrapping each element
    			// also sets priority mode 2 on it.
    			CogCommandData cmdObj = new CogCommandData((CogObjectData) commandObjs.elementAt(i));
                if (cmdObj.getAction() == action)
                    commands.addElement(cmdObj.getCogObject());
            }
        }
        return commands;
    }
}
