/*
 * Holds one address book's id, name, sync adaptor account name, type, service and user name, and a
 * numeric address book type. Each string field starts as "", so a getter returns null only after
 * its setter was given null. toString prints all seven fields in one bracketed line.
 */
package com.soldaria.midp.contacts.sync.impl;

public class TableAddressBookItem {
    private String addressBookId = "";
    private String addressBookName = "";
    private String syncAdaptorAccountName = "";
    private String syncAdaptorAccountType = "";
    private String syncAdaptorServiceName = "";
    private String syncAdaptorUserName = "";
    /**
     * Left at 0 until setAddressBookType is called.
     */
    private int addressBookType;

    public TableAddressBookItem() {
    }

    public void setAddressBookId(final String addressBooId) {
        this.addressBookId = addressBooId;
    }

    public String getAddressBookId() {
        return addressBookId;
    }

    public void setAddressBookName(final String addressBookName) {
        this.addressBookName = addressBookName;
    }

    public String getAddressBookName() {
        return addressBookName;
    }

    public void setSyncAdaptorAccountName(final String accountName) {
        this.syncAdaptorAccountName = accountName;
    }

    public String getSyncAdaptorAccountName() {
        return syncAdaptorAccountName;
    }

    public void setSyncAdaptorAccountType(final String accountType) {
        this.syncAdaptorAccountType = accountType;
    }

    public String getSyncAdaptorAccountType() {
        return syncAdaptorAccountType;
    }

    public void setSyncAdaptorServiceName(final String serviceName) {
        this.syncAdaptorServiceName = serviceName;
    }

    public String getSyncAdaptorServiceName() {
        return syncAdaptorServiceName;
    }

    public void setSyncAdaptorUserName(final String userName) {
        this.syncAdaptorUserName = userName;
    }

    public String getSyncAdaptorUserName() {
        return syncAdaptorUserName;
    }

    public void setAddressBookType(final int addressBookType) {
        this.addressBookType = addressBookType;
    }

    public int getAddressBookType() {
        return addressBookType;
    }

    /**
     * The output includes the user name field, so anything that logs this string logs it as well.
     */
    @Override
    public String toString() {
        return "TableAddressBookItem [addressBookId=" + addressBookId + ", addressBookName="
                + addressBookName + ", syncAdaptorAccountName=" + syncAdaptorAccountName
                + ", syncAdaptorAccountType=" + syncAdaptorAccountType
                + ", syncAdaptorServiceName=" + syncAdaptorServiceName + ", syncAdaptorUserName="
                + syncAdaptorUserName + ", addressBookType=" + addressBookType + "]";
    }
}
