/*
 * Wraps the account-settings record (class 1400). One constructor adds seven properties with empty
 * or zero values and initialises a new record; the other wraps an existing CogObjectData without
 * initialising it. Accessors map each setting to a property index through the base class's string
 * and UInt helpers. getAccountDetails loads the first stored record of this class from CRE.
 */
package com.soldaria.midp.classes;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.CRE;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

public class CogAccountSettings extends CogAbstractObject {

	public static final long CLASSID = 1400;
	public static final int VERSION = 3;
	private static final int NUMBER_OF_PROPS = 7;
	public static final int DEFAULT_PRIORITY = 600;

    /**
     * Indexes 0 to 6 must stay in step with NUMBER_OF_PROPS and with the properties added in the
     * tenant constructor.
     */
    private static final int USERNAME = 0;
    private static final int PASSWORD = 1;
    private static final int EMAIL = 2;
    private static final int LATEST_VERSION = 3;
    private static final int URL = 4;
    private static final int TIMESOPENED = 5;
    private static final int NEW_SITE = 6;

	protected long getClassID() {
		return CLASSID;
	}

	protected long getVersion() {
		return VERSION;
	}

	protected int getNumberOfProps() {
		return NUMBER_OF_PROPS;
	}

	protected long getObjectState() {
		return CogObjectData.NO_OBJECT_STATE;
	}

	/**
	 * Constructor to create a new CogAccountSettings object
	 */
	public CogAccountSettings(long tenantID)
	{
		// default value for the properties created
		addProperty(new CogStringData(USERNAME, ""));
		addProperty(new CogStringData(PASSWORD, ""));
		addProperty(new CogStringData(EMAIL, ""));
		addProperty(new CogStringData(LATEST_VERSION, ""));
		addProperty(new CogStringData(URL, ""));
		addProperty(new CogUIntData(TIMESOPENED, 0));

		CogUIntData prop = new CogUIntData(NEW_SITE, COG_FALSE);
		// Only NEW_SITE carries a smart flag. It is set before addProperty so that the flag is
		// part of the map handed to initialiseObject.
		prop.setSmartFlag(5L);
        addProperty(prop);

		// Called last, because initialiseObject hands over the property map filled above.
		initialiseObject(-1, tenantID, DEFAULT_PRIORITY);
	}

	/**
	 * Constructor to create CogAccountSettings object from a COG object
	 */
	public CogAccountSettings(CogObjectData cogObj)
	{
		// Skips initialiseObject, so props stays null and only the wrapped record is used.
		obj = cogObj;
	}

	public String getUserName()
	{
		return getString(USERNAME);
	}

	public String getPassword()
	{
		return getString(PASSWORD);
	}

	public void setEmail(String email)
	{
		setString(EMAIL, email);
	}

	public boolean hasEmail()
	{
		String emailAddress = getEmail();
		// An empty string counts as no email, so the empty default reads as absent.
		return emailAddress != null && emailAddress.length() > 0;
	}

	public String getEmail()
	{
		return getString(EMAIL);
	}

	public String getLatestVersion()
	{
		return getString(LATEST_VERSION);
	}

	public String getUrl()
	{
		return getString(URL);
	}

	public long getTimesOpened()
	{
		return getLong(TIMESOPENED);
	}

	public void countOpened()
	{
		// Read-modify-write of the stored count; for example, 4 becomes 5, and default values are
		// handled by getLong and setLong.
		setLong(TIMESOPENED, getTimesOpened() + 1);
	}

	public boolean hasNewSite()
	{
        return COG_TRUE == getLong(NEW_SITE);
	}

    public void setNewSite(boolean newSite)
    {
		setLong(NEW_SITE, newSite ? COG_TRUE : COG_FALSE);
    }

	/**
	 * Get the account settings from the first COG object of this class, or null if there is none
	 */
	public static CogAccountSettings getAccountDetails() {

		// Only the first record of this class is used; any later ones are ignored.
		CogObjectData data = CRE.getInstance().getFirstObject(CLASSID);

		if(data == null)
		{
			Ln.i("Account details missing");
			return null;
		}

		return new CogAccountSettings(data);
	}


}
