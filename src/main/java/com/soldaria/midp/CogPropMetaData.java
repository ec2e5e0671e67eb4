/*
 * Holds one class property's definition as four longs (type, id, smart flag, smart size), writes
 * them to a data stream and rebuilds them from one, and copies type, id and flag onto a
 * CogPropertyData value.
 */
package com.soldaria.midp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CogPropMetaData - holds the definition of a class property.
 *
 */
public class CogPropMetaData {
    private long cogType;
    private long propertyID;
    private long smartFlag;
    private long smartSize;

    public CogPropMetaData(long propID, long cogType, long smartFlag,
            long smartSize) {
        this.propertyID = propID;
        this.cogType = cogType;
        this.smartFlag = smartFlag;
        this.smartSize = smartSize;
    }

    /**
     * The short form sets smartFlag to 0 and smartSize to the fixed default 16777215.
     */
    public CogPropMetaData(long propID, long cogType) {
        this.propertyID = propID;
        this.cogType = cogType;
        this.smartFlag = 0;
        this.smartSize = 16777215L;
    }

    /**
     * Stream order is cogType, propertyID, smartFlag, smartSize, which matches toByteArray but not
     * the argument order of the other constructors; fewer than 32 bytes makes readLong throw
     * EOFException.
     */
    public CogPropMetaData(DataInputStream dis) throws IOException {
        this.cogType = dis.readLong();
        this.propertyID = dis.readLong();
        this.smartFlag = dis.readLong();
        this.smartSize = dis.readLong();
    }

    public long getSmartSize() {
        return smartSize;
    }

    public long getSmartFlag() {
        return smartFlag;
    }

    public long getCogType() {
        return cogType;
    }

    public void setPropertyID(long propertyID) {
        this.propertyID = propertyID;
    }

    public void setSmartSize(long smartSize) {
        this.smartSize = smartSize;
    }

    public void setSmartFlag(long smartFlag) {
        this.smartFlag = smartFlag;
    }

    public void setCogType(long cogType) {
        this.cogType = cogType;
    }

    public long getPropertyID() {
        return propertyID;
    }

    /**
     * An IOException from any write is swallowed, so the caller gets no sign that the record is
     * incomplete.
     */
    public void toByteArray(DataOutputStream dos) {
        try {
            dos.writeLong(this.getCogType());
            dos.writeLong(this.getPropertyID());
            dos.writeLong(this.getSmartFlag());
            dos.writeLong(this.getSmartSize());
        } catch (IOException e) {
        }
    }

    public void populateProperty(CogPropertyData propData) {
        propData.setCogType(cogType);
        propData.setPropertyID(propertyID);
        propData.setSmartFlag(smartFlag);
    }

}
