/*
 * CogEvent that can carry a previous event object beside the current one, plus the integer event
 * type codes and a readable toString. The three-argument constructor or setOldEventObject fills
 * the old object; the two-argument constructor leaves it null.
 */
package com.soldaria.midp;

public class CREEvent extends CogEvent {
	
	public CREEvent(int aEventType, Object aEventObject) {
		super(aEventType, aEventObject);
	}	
	
	/**
	 * Declared after the first constructor, yet its initializer still runs before either
	 * constructor body, right after the super call.
	 */
	private Object oldEventObject = null;
	
	public CREEvent(int aEventType, Object aOldEventObject, Object aEventObject) {
		super(aEventType, aEventObject);		
		oldEventObject = aOldEventObject;
	}	
	
	public void setOldEventObject(Object aOldEventObject){
		oldEventObject = aOldEventObject;
	}
	
	public Object getOldEventObject(){
		return oldEventObject;
	}
	
	/**
	 * NOTYPE is -1 and the other codes run from 1 to 22 with no 9; they have to stay distinct
	 * because toString switches on them.
	 */
	public static final int NOTYPE = -1;
	public static final int ACTIVATE = 1;
	public static final int DEFINE_CLASS = 2;
	public static final int PERSIST_OBJECT = 3;
	public static final int DELETE_OBJECT = 4;
	public static final int PROPERTY_UPDATE = 5;
	public static final int DEACTIVATE = 6;
	public static final int PING = 7;
	public static final int PRIORITY_PING = 8;
	public static final int LOCAL_DEACTIVATE = 10;
	public static final int DOWNLOAD_FILE = 11;
	public static final int SETTING_CHANGE = 12;
	public static final int NOTIFICATION = 13;
	public static final int PERSIST_LOCAL = 14;
	public static final int PROPERTY_UPDATE_LOCAL = 15;
	public static final int PERSIST_OBJECT_WITHOUT_NOTIFICATION = 16;
	public static final int PROPERTY_UPDATE_WITHOUT_NOTIFICATION = 17;
	public static final int PROPERTY_UPDATE_LOCAL_JUST_STORE  = 18;
	public static final int FIRE_AND_FORGET = 19;
	public static final int DELETE_OBJECT_LOCAL = 20;
	public static final int READ_FILES = 21;
	public static final int DELETE_OBJECT_WITHOUT_NOTIFICATION = 22;
        
        @Override
        public String toString()
        {
        	String eventName = "<UNKNOWN>";
        	
        	// Fourteen types have a case; the rest, such as READ_FILES or FIRE_AND_FORGET, keep
        	// the <UNKNOWN> name but still print their number, e.g. eventType=<UNKNOWN>(19).
        	switch(getEventType()){
				case DEACTIVATE:
					eventName = "DEACTIVATE";
					break;
				case DEFINE_CLASS:
					eventName = "DEFINE_CLASS";
					break;
				case DELETE_OBJECT:
					eventName = "DELETE_OBJECT";
					break;
				case LOCAL_DEACTIVATE:
					eventName = "LOCAL_DEACTIVATE";
					break;
				case NOTIFICATION:
					eventName = "NOTIFICATION";
					break;
				case NOTYPE:
					eventName = "NOTYPE";
					break;
				case PERSIST_LOCAL:
					eventName = "PERSIST_LOCAL";
					break;
				case PERSIST_OBJECT:
					eventName = "PERSIST_OBJECT";
					break;
				case PING:
					eventName = "PING";
					break;
				case PRIORITY_PING:
					eventName = "PRIORITY_PING";
					break;
				case PROPERTY_UPDATE:
					eventName = "PROPERTY_UPDATE";
					break;
				case ACTIVATE:
					eventName = "ACTIVATE";
                    break;
				case SETTING_CHANGE:
					eventName = "SETTING_CHANGE";
                    break;
				case DOWNLOAD_FILE:
					eventName = "DOWNLOAD_FILE";
					break;
        	}
        	
        	// Example: a PING event prints as [eventId=<id> eventType=PING(7)
        	// eventObject=<object>], with the id and object text taken from CogEvent.
        	return "[eventId=" + getEventID() + " eventType=" + eventName +"("+ getEventType() +") eventObject=" + getEventObject() + "]";
        }
}
