package net.cp.contacts.basic;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Utils;

import java.util.concurrent.Callable;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.datatype.IDataEntryId;

/**
 * Basic data class for an email entry. This class can store information about an
 * email adresse and the contact to who it belongs. It is comparable to be sorted.
 */
public class BasicEmail implements Parcelable, Comparable<Object> {
    /**
     * Any field may be null. compareTo, equals and hashCode all accept null fields.
     */
    protected IDataEntryId emailId;
    protected String address;
    protected String label; //could indicate a type or custom label
    protected String displayName;
    protected IContactId contactId;

    /**
     * Constructor.
     *
     * @param emailId - Email id
     * @param address - Email address
     * @param label - Email label (type)
     * @param contactId - Contact id
     * @param displayNmae - Contact display name
     */
    public BasicEmail(IDataEntryId emailId, String address, String label, IContactId contactId, String displayNmae) {
        super();
        this.emailId = emailId;
        this.address = address;
        this.label = label;
        this.contactId = contactId;
        this.displayName = displayNmae;
    }

    /**
     * Get the email id.
     *
     * @return The email id.
     */
    public IDataEntryId getEmailId() {
        return emailId;
    }

    /**
     * Get the address for this email
     *
     * @return The address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Get the label of the address. Assist the user to identify what type of address it is.
     *
     * @return The label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * The display name of the contact.
     *
     * @return The display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get the contact ID with whom is associated the Email address.
     *
     * @return The contact ID.
     */
    public IContactId getContactId() {
        return contactId;
    }

    /**
     * Get the photo of the contact
     *
     * @return The bitmap of the photo.
     */
    public Bitmap getPhoto() {
        try {
            // contactId is passed on as is. Only AddressbookException is caught, and it yields
            // null; other exceptions reach the caller.
            return Implementations.getAddressBookV2().loadContactPhoto(contactId);
        } catch (AddressbookException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Get the callable to query the photo of this BasicEmail.
     *
     * @return The callable.
     */
    public Callable<Bitmap> getPhotoCallable() {
        // Nothing is loaded here. The photo is fetched each time the returned callable runs, on
        // the thread that runs it.
        return new BasicEmailPhotoCallable(this);
    }

    @Override
    public int compareTo(Object o) {
        // Orders by display name, then label, then address, each ignoring case, with null before
        // any non-null value. Any other argument, null included, gives 1. Ids are never compared,
        // so objects that equals tells apart can still compare as 0. Example: ("Bob", "work")
        // against ("bob", "Work") ties, and the order falls to the addresses.
        int result = 1;
        if (o instanceof BasicEmail) {
            BasicEmail bdc;
            bdc = (BasicEmail) o;
            int diplayNameComp;
            if (bdc.getDisplayName() == null) {
                diplayNameComp = (getDisplayName() == null) ? 0 : 1;
            } else if (getDisplayName() == null) {
                diplayNameComp = -1;
            } else {
                diplayNameComp = getDisplayName().compareToIgnoreCase(bdc.getDisplayName());
            }

            int labelComp;
            if (diplayNameComp == 0) {
                if (bdc.getLabel() == null) {
                    labelComp = (getLabel() == null) ? 0 : 1;
                } else if (getLabel() == null) {
                    labelComp = -1;
                } else {
                    labelComp = getLabel().compareToIgnoreCase(bdc.getLabel());
                }

                if (labelComp == 0) {
                    if (bdc.getAddress() == null) {
                        result = (getAddress() == null) ? 0 : 1;
                    } else if (getAddress() == null) {
                        result = -1;
                    } else {
                        result = getAddress().compareToIgnoreCase(bdc.getAddress());
                    }
                } else {
                    result = labelComp;
                }
            } else {
                result = diplayNameComp;
            }
        }
        return result;
    }

    /**
     * 0 means writeToParcel writes no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator of this BasicEmail.
     */
    public static final Parcelable.Creator CREATOR = new BasicEmailCreator();

    /**
     * Reads in exactly the order writeToParcel writes: id, address, label, contact id, display
     * name. Changing one side alone shifts every later field.
     */
    public BasicEmail(Parcel source) {
        emailId = source.readParcelable(IDataEntryId.class.getClassLoader());
        address = source.readString();
        label = source.readString();
        contactId = source.readParcelable(IContactId.class.getClassLoader());
        displayName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeParcelable(emailId, flags);
        dest.writeString(address);
        dest.writeString(label);
        dest.writeParcelable(contactId, flags);
        dest.writeString(displayName);
    }

    @Override
    public boolean equals(Object o) {
        // Compares case-sensitively, with null matching only null. Any argument that is not a
        // BasicEmail, null included, is unequal.
        boolean result = true;
        if (o instanceof BasicEmail) {
            BasicEmail bdc = (BasicEmail) o;

            if (contactId == null && bdc.getContactId() == null) {
                result = true;
            } else if (contactId != null && contactId.equals(bdc.getContactId())) {
                result = true;
            } else {
                result = false;
            }

            if (result) {
                if (emailId == null && bdc.getEmailId() == null) {
                    result = true;
                } else if (emailId != null && emailId.equals(bdc.getEmailId())) {
                    result = true;
                } else {
                    result = false;
                }
            }

            if (result) {
                if (address == null && bdc.getAddress() == null) {
                    result = true;
                } else if (address != null && address.equals(bdc.getAddress())) {
                    result = true;
                } else {
                    result = false;
                }
            }

            if (result) {
                if (label == null && bdc.getLabel() == null) {
                    result = true;
                } else if (label != null && label.equals(bdc.getLabel())) {
                    result = true;
                } else {
                    result = false;
                }
            }

            if (result) {
                if (displayName == null && bdc.getDisplayName() == null) {
                    result = true;
                } else if (displayName != null && displayName.equals(bdc.getDisplayName())) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Each null field adds a fixed constant. With all fields null: 17*37+23=652, then 24153,
        // then 893702, then 33066981, then 1223478316. Strings hash case-sensitively, as equals
        // compares them.
        int result = 17;
        result = 37 * result + ((address != null) ? address.hashCode() : 23);
        result = 37 * result + ((label != null) ? label.hashCode() : 29);
        result = 37 * result + ((displayName != null) ? displayName.hashCode() : 41);
        result = 37 * result + ((contactId != null) ? Utils.safeLongToInt(contactId.getId()) : 7);
        result = 37 * result + ((emailId != null) ? Utils.safeLongToInt(emailId.getId()) : 19);
        return result;
    }
}
