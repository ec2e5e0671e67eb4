/*
 * Carries a file transfer record and converts it to and from a "filepdu" XML Element. The record
 * holds object, class, user and device ids, a direction flag and a CogFilePointerData. The Element
 * constructor and toXML use the same child names, with the file pointer under a "property" child,
 * so a record written by toXML reads back through the constructor. Setters let callers fill in an
 * instance made with the no-argument constructor.
 */
package com.soldaria.midp;

import com.soldaria.midp.util.Util;

import java.io.Serializable;

public class CogFilePDUData extends CogPDU implements Serializable
{    
    
    static final long serialVersionUID = Util.getSUID(CogFilePDUData.class);
    
    private long objectID;
    private long classID;
    private long userID;
    private long deviceID;        
    private boolean incomming;
    private CogFilePointerData file;

    /**
     * Leaves every id at 0, the flag false and the file null; setFile must be called before toXML,
     * which calls file.toXML.
     */
    public CogFilePDUData()
    {        
    }        
    
    /**
     * Read this PDU from its XML element.
     * 
     * @param element the "filepdu" element
     */
    public CogFilePDUData(Element element)
    {
            this.objectID = element.getFirstChild("objectid").getNumber();
            this.classID = element.getFirstChild("classid").getNumber();
            this.userID = element.getFirstChild("userid").getNumber();
            this.deviceID = element.getFirstChild("deviceid").getNumber();
            // Any stored value other than 1, such as 0 or 2, reads as not incoming.
            this.incomming = element.getFirstChild("incomming").getNumber() == 1;
            this.file = new CogFilePointerData(element.getFirstChild("property"));

    }
    
    /**
     * @return the classID
     */
    public long getClassID()
    {
        return classID;
    }

    public void setObjectID(long objectID){
        this.objectID=objectID;
    }
    public void setClassID(long classID)
    {
        this.classID=classID;
    }
    public void setDeviceID(long deviceID){
        this.deviceID=deviceID;
    }
    public void setUserID(long userID){
        this.userID=userID;
    }
    public void setFile(CogFilePointerData file){
        this.file=file;
    }
    public void setIncomming(boolean incomming){
        this.incomming=incomming;
    }
    /**
     * @return the objectID
     */
    public long getObjectID()
    {
        return objectID;
    }

    /**
     * @return the deviceID
     */
    public long getDeviceID()
    {
        return deviceID;
    }

    /**
     * @return the userID
     */
    public long getUserID()
    {
        return userID;
    }
    
    /**
     * @return the file
     */
    public CogFilePointerData getFile()
    {
        return file;
    }

    /**
     * @return whether the file is incoming
     */
    public boolean isIncomming()
    {
        return incomming;
    }        
    

    protected Element toXML()
    {
        Element element = new Element("filepdu");
        
        element.addChild(new Element("objectid",null,getObjectID(),null));
        element.addChild(new Element("classid",null,getClassID(),null));
        element.addChild(new Element("userid",null,getUserID(),null));
        element.addChild(new Element("deviceid",null,getDeviceID(),null));
        // The boolean is written as 1 or 0, so the constructor's comparison with 1 restores it.
        element.addChild(new Element("incomming",null,isIncomming()?1L:0L,null));
        element.addChild(file.toXML());

        return element;
    }
}
