package com.soldaria.midp;

/**
 * Every capability starts off. Callers set the public fields directly.
 */
public class CustomSettings
{
    /**
     * Should feeds be capabile
     */
    public boolean feeds;

    /**
     * Should share it be capabile
     */
    public boolean shareIt;

    /**
     * Should contacts be capabile
     */
    public boolean contacts;

    /**
     * Should adverts be capable
     */
    public boolean adverts;

    /**
     * Profile notifications
     */
    public boolean profileNotifications;

    /**
     * Max size of file that can be uploaded
     */
    public int uploadMaximumSize;
    /**
     * Defaults to 50, the same as uploadMaximumSize.
     */
    public int uploadWarningSize;

    /**
     * The constructor.
     */
    public CustomSettings()
    {
        feeds = false;
        shareIt = false;
        contacts = false; 
        adverts = false;
        profileNotifications = false;
        uploadMaximumSize = 50;
        uploadWarningSize = 50;
    }

    /**
     * Determine if app should run in media mode.
     * 
     */
    public boolean selectMediaMode()
    {
        // Always false, so this class never selects media mode.
        return false;
    }

}
