package com.soldaria.midp.classes;

/**
 * This class represents a link between a service (aka site) and a point of communication from that service
 * (aka contact).
 */
public class ServiceLink
{
    /**
     * Starts at 0; contactData is fixed when the link is constructed.
     */
    public long configurationId = 0;

    final MozuContactData contactData;

    public ServiceLink(MozuContactData contactData)
    {
        this.contactData = contactData;
    }
}
