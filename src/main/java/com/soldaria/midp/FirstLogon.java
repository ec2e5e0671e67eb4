package com.soldaria.midp;

import com.soldaria.android.configuration.Environments;
import com.soldaria.android.ui.ActivateParams;
import com.soldaria.android.utils.Strings;

import java.util.Vector;

/**
 * @description Public class which holds all data necessary for a message sent to
 * the activate handler.
 * Provides methods for setting and retrieving all the relevant data
 * Performs XML data export
 */
public class FirstLogon extends CogDeviceTypeDefinitions {
    
    /**
     * Only the fields that toXML reads reach the activate message. userID, deviceID, version and
     * devType are held for the getters alone.
     */
    private long userID;
    private long deviceID;
    private long charWidth;
    private long tickleType;
    private String devType;  
    private String devRef;
    private long version;
    private long logonType;
    private long configurationID;
    private long serviceID;
    private String applicationVersion;
    /**
     * Initialised here because the private constructor appends to it before any setter can run.
     * Each entry is a {name, value} pair, and toXML reads indexes 0 and 1.
     */
    private Vector<String[]> deviceCapabilities = new Vector<>();
    private Vector<String[]> userDetails;
    private String username;
    private String password;
    /**
     * firstname, lastname and email are final and set only by the constructor, so no setter exists
     * for them.
     */
    private final String firstname;
    private final String lastname;
    private final String email;
    private String photoUrl;
    private String tickleAddress;
    private String tickleAddress2;
    private String ptt;
    private String ptt2;
    private String imsi;
    private String imsi2;
    private String imei;
    private String imei2;
    private String networks;
    
    /**
     * @description Used to generate message data
     * @constructor
     */
    private FirstLogon(long logonType,
                       long configid,
                       String uName,
                       String pwd,
                       String firstname,
                       String lastname,
                       String email,
                       String photoUrl,
                       String socialNetworkString,
                       String snUserId) {
        // A null or empty photoUrl or social pair adds no capability entry. The other arguments
        // are stored even when null.
        this.configurationID = configid;
        this.username = uName;
        this.password = pwd;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.photoUrl = photoUrl;
        this.logonType = logonType;

        // Starts empty, so toXML emits an empty user-details element unless setUserDetails
        // replaces it. A null replacement would make toXML throw a NullPointerException.
        userDetails = new Vector<>();

        if (!Strings.isEmpty(photoUrl)) {
            // The capability entry is taken from the argument here. A later setPhotoUrl changes
            // only the field, which toXML does not read.
            deviceCapabilities.addElement(new String[]{"PHOTO_URL", photoUrl});
        }

        // Both values must be non-empty. The element name is the network string plus "ID", so "X"
        // gives "XID".
        if (!Strings.isEmpty(socialNetworkString) && !Strings.isEmpty(snUserId)) {
            deviceCapabilities.addElement(new String[]{socialNetworkString + "ID", snUserId});
        }
    }

    public FirstLogon(long logonType, long configid, ActivateParams params) {
        // params must be non-null. Java requires the this(...) call first, so the second-line
        // fields are assigned after it.
        this(logonType,
                configid,
                params.getUsername(),
                params.getPassword(),
                params.getFirstname(),
                params.getLastname(),
                params.getEmail(),
                params.getAvatarUrl(),
                params.getSocialNetworkString(),
                params.getSnUserId());

        // tickleAddress2, ptt2 and networks reach the message only through the device-capabilities
        // checks in toXML.
        tickleAddress = params.getPtn1();
        tickleAddress2 = params.getPtn2();
        ptt = params.getPtt1();
        ptt2 = params.getPtt2();
        imsi = params.getImsi1();
        imsi2 = params.getImsi2();
        imei = params.getImei1();
        imei2 = params.getImei2();
        networks = params.getNetworksString();
    }

    /**
     * @return Returns data packet
     * @description Converts the FirstLogon object into an XML message
     */
    public Element toXML() {
        // Children are appended in a fixed order, and moving a line changes the message layout.
        // Long fields that were never set stay 0 and are passed as 0.
        Element activate = new Element("activate");

        activate.addChild(new Element("encoding", null, charWidth, null));
        activate.addChild(new Element("type", null, logonType, null));
        activate.addChild(new Element("device-reference", devRef));

        activate.addChild(new Element("tickle-type", null, tickleType, null));
        activate.addChild(new Element("tickle-address", tickleAddress));
        activate.addChild(new Element("version", applicationVersion));
        activate.addChild(new Element("serviceid", null, serviceID, null));
        activate.addChild(new Element("configid", null, configurationID, null));
        activate.addChild(new Element("username", username));
        activate.addChild(new Element("password", password));
        activate.addChild(new Element("first-name", firstname));
        activate.addChild(new Element("last-name", lastname));
        activate.addChild(new Element("email", email));

        final Element lDeviceCapabilitiesElement = new Element("device-capabilities");
        // The first element of each pair becomes the element name and the second its text. A pair
        // shorter than two throws ArrayIndexOutOfBoundsException.
        for (int lDeviceCapabilityCount = 0; lDeviceCapabilityCount < deviceCapabilities.size(); lDeviceCapabilityCount++) {
            final String[] lDeviceCapabilityElement = deviceCapabilities.elementAt(lDeviceCapabilityCount);
            lDeviceCapabilitiesElement.addChild(new Element(lDeviceCapabilityElement[0], lDeviceCapabilityElement[1]));
        }

        // These three come after the list entries and only when non-empty, so they are always last
        // inside device-capabilities.
        if (Strings.notEmpty(tickleAddress2)) {
            lDeviceCapabilitiesElement.addChild(new Element("MSISDN2", tickleAddress2));
        }

        if (Strings.notEmpty(ptt2)) {
            lDeviceCapabilitiesElement.addChild(new Element("ptt2", ptt2));
        }

        if (Strings.notEmpty(networks)) {
            lDeviceCapabilitiesElement.addChild(new Element("NETWORKS", networks));
        }

        // The container is added even when it has no children.
        activate.addChild(lDeviceCapabilitiesElement);

        final Element lUserDetailsElement = new Element("user-details");
        for (int lUserDetailsCount = 0; lUserDetailsCount < userDetails.size(); lUserDetailsCount++) {
            final String[] lUserDetailElement = userDetails.elementAt(lUserDetailsCount);
            lUserDetailsElement.addChild(new Element(lUserDetailElement[0], lUserDetailElement[1]));
        }

        activate.addChild(lUserDetailsElement);
        // ptt is emitted on every call, after user-details. ptt2 appears only when non-empty.
        activate.addChild(new Element("ptt", ptt));

        // The domain is read at serialisation time, so an environment change between construction
        // and toXML is reflected here.
        final String lDomainName = Environments.getInstance()
                .getCurrentEnvironment()
                .getDefaultDomain();
        activate.addChild(new Element("domain-name", lDomainName));

        return activate;

    }

    /**
     * @return userID
     * @description Gets the userID from the FirstLogon object.
     */
    public long getUserID() {
        return userID;
    }


    /**
     * @return deviceID
     * @description Gets the deviceID from the FirstLogon object
     */
    public long getDeviceID() {
        return deviceID;
    }

    /**
     * @param deviceID
     * @description Sets the deviceID of the FirstLogon object
     */
    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * @param userID A value to be assigned to the FirstLogon object
     * @description Sets the userID of the FirstLogon object
     */
    public void setUserID(long userID) {
        this.userID = userID;
    }

    /**
     * @return charWidth
     * @description Gets the charWidth from the FirstLogon object
     */
    public long getCharWidth() {
        return charWidth;
    }
    

    /**
     * @return tickleType
     * @description Gets the tickleType from the FirstLogon object.
     */
    public long getTickleType() {
        return tickleType;
    }

    /**
     * @return devType
     * @description Gets the devType from the FirstLogon object
     */
    public String getDevType() {
        return devType;
    }

    /**
     * @description Gets the username of the FirstLogon object.
     */
    public String getUserName() {
        return username;
    }

    /**
     * @return password
     * @description Gets the password from the FirstLogon object.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return devRef
     * @description Gets the devRef from the FirstLogon object.
     */
    public String getDevRef() {
        return devRef;
    }

    /**
     * @return version
     * @description Gets the version from the FirstLogon object.
     */
    public long getVersion() {
        return version;
    }

    /**
     * @param charWidth A value to assign to the charWidth variable of the FirstLogon object.
     * @description Sets the charWidth of the FirstLogon object.
     */
    public void setCharWidth(long charWidth) {
        this.charWidth = charWidth;
    }

    /**
     * @param tickleType A value to assign to the tickleType variable of the FirstLogon object
     * @description Sets the tickleType of the FirstLogon object.
     */
    public void setTickleType(long tickleType) {
        this.tickleType = tickleType;
    }

    /**
     * @param devType The device type to assign to the devType variable of the FirstLogon object
     * @description Sets devType
     */
    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * @param devRef A string to assign to the devRef variable of the FirstLogon object
     * @description Sets the devRef of the FirstLogon object.
     */
    public void setDevRef(String devRef) {
        this.devRef = devRef;
    }

    /**
     * @param username A string which represents the user name of the FirstLogon object
     * @description Sets the username of the FirstLogon object
     */
    public void setUserName(String username) {
        this.username = username;
    }

    /**
     * @param password A string which represents the password of the user, to be set in this FirstLogon object
     * @description Sets the password of the FirstLogon object
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @param version A value representing the version
     * @description Sets the version of FirstLogon object
     */
    public void setVersion(long version) {
        this.version = version;
    }


    /**
     * @param logonType The logon type sent in the activate message
     * @description Sets the logon type of the FirstLogon
     */
    public void setLogonType(long logonType) {
        this.logonType = logonType;
    }

    /**
     * @param configurationID Used to set the configuration ID of the FirstLogon object
     * @description Sets the configuration ID of the FirstLogon object
     */
    public void setConfigurationID(long configurationID) {
        this.configurationID = configurationID;
    }

    /**
     * @param serviceID The service ID to be set in this FirstLogon object
     * @description Sets the service ID set in this FirstLogon object
     */
    public void setServiceID(long serviceID) {
        this.serviceID = serviceID;
    }

    /**
     * @param applicationVersion The app version
     */
    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    /**
     * Device capability list
     *
     * @param deviceCapabilities The device capabilities to set on this First Logon object
     */
    public void setDeviceCapabilities(Vector<String[]> deviceCapabilities) {
        // Stores the given reference, replacing the entries the constructor added (PHOTO_URL and
        // the social ID). Later changes the caller makes to the vector show up in toXML.
        this.deviceCapabilities = deviceCapabilities;
    }

    /**
     * User details list
     *
     * @param userDetails The user details to set on this First Logon object
     */
    public void setUserDetails(Vector<String[]> userDetails) {
        // Stores the reference as given. Null makes toXML throw when it reads the size.
        this.userDetails = userDetails;
    }

    /**
     * @return The logon type
     */
    public long getLogonType() {
        return logonType;
    }

    /**
     * @return The configuration ID of the FirstLogon object
     */
    public long getConfigurationID() {
        return configurationID;
    }

    /**
     * @return The service ID contained within this FirstLogon object
     */
    public long getServiceID() {
        return serviceID;
    }


    /**
     * @return The application version Message variable
     */
    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * @return The Message devices capabilities variable
     */
    public Vector<String[]> getDeviceCapabilities() {
        // Returns the live vector, so entries a caller adds here are serialised by toXML.
        return deviceCapabilities;
    }

    /**
     * @return The Message user details variable
     */
    public Vector<String[]> getUserDetails() {
        return userDetails;
    }

    /**
     * @return The user avatar URL
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * @param photoUrl User avatar URL
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * @return The PTT address of this device
     */
    public String getPtt() {
        return ptt;
    }

    /**
     * @param value The PTT address of this device
     */
    public void setPtt(String value) {
        this.ptt = value;
    }

    /**
     * @return The second PTT address of this device
     */
    public String getPtt2() {
        return ptt2;
    }

    /**
     * @param ptt2 The second PTT address of this device
     */
    public void setPtt2(String ptt2) {
        this.ptt2 = ptt2;
    }

    /**
     * @return imsi
     */
    public String getImsi() {
        return imsi;
    }

    /**
     * @param imsi IMSI
     */
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * @return imsi2
     */
    public String getImsi2() {
        return imsi2;
    }

    /**
     * @param imsi2 Second IMSI
     */
    public void setImsi2(String imsi2) {
        this.imsi2 = imsi2;
    }

    /**
     * @return imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * @param imei IMEI
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * @return imei2
     */
    public String getImei2() {
        return imei2;
    }

    /**
     * @param imei2 Second IMEI
     */
    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }
}
