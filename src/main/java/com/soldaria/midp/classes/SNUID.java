/*
 * Pairs a site name with a user id on that site and keeps the site name's String.hashCode in
 * mHashedProviderName; all three fields are public and can be changed later.
 */
package com.soldaria.midp.classes;

/**
 * Represents social network identifiers.
 */
public class SNUID
{
    public String mSiteName;

    public String mSiteUserId;

    public int mHashedProviderName;

    public SNUID(String siteName, String siteUserId)
    {
        mSiteName = "";
        mSiteUserId = "";
        mHashedProviderName = -1;
        mSiteName = siteName;
        mSiteUserId = siteUserId;
        mHashedProviderName = mSiteName.hashCode();
    }
}
