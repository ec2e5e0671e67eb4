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
 * Basic Data Class Number
 */
public class BasicDCNumber implements Parcelable, Comparable<Object> {
    /**
     * Any field may be null. compareTo, equals and toString all accept null fields.
     */
    protected IDataEntryId dcNumberId;
    protected String dcNumber;
    protected String label;
    protected String displayName;
    protected IContactId contactId;

    /**
     * Constructor.
     *
     * @param dcNumberId - Data Class number id
     * @param dcNumber - DC Number (3gpp number or talk group id)
     * @param label - DC Number label (type)
     * @param contactId - Contact id
     * @param displayNmae - Contact display name
     */
    public BasicDCNumber(IDataEntryId dcNumberId, String dcNumber, String label, IContactId contactId, String displayNmae) {
        super();
        this.dcNumberId = dcNumberId;
        this.dcNumber = dcNumber;
        this.label = label;
        this.contactId = contactId;
        this.displayName = displayNmae;
    }

    /**
     * Get the DC number id.
     *
     * @return The DC number id.
     */
    public IDataEntryId getDcNumberId() {
        return dcNumberId;
    }

    /**
     * Get the DC number. May be a 3gpp number or a talk group id.
     *
     * @return The number.
     */
    public String getDcNumber() {
        return dcNumber;
    }

    /**
     * Get the label of the DC number. Assist the user to identify what type of number it is.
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
     * Get the contact ID with whom is associated the DC number.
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
        // Returns null without any query when contactId is null, and also when loading throws
        // AddressbookException. Other exceptions reach the caller.
        try {
            if (contactId != null) {
                return Implementations.getAddressBookV2().loadContactPhoto(contactId);
            }
        } catch (AddressbookException ex) {
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Get the callable to query the photo of this BasicDCNumber.
     *
     * @return The callable.
     */
    public Callable<Bitmap> getPhotoCallable() {
        // Nothing is loaded here. The photo is fetched each time the returned callable runs, on
        // the thread that runs it.
        return new BasicDCNumberPhotoCallable(this);
    }

    @Override
    public int compareTo(Object o) {
        // Orders by display name, then label, then number, each ignoring case, with null before
        // any non-null value. Any other argument, null included, gives 1. Ids are never compared,
        // so objects that equals tells apart can still compare as 0. Example: ("Ann", null label)
        // against ("ann", "Home"): the names tie ignoring case, and the null label sorts first, so
        // the result is -1.
        int result = 1;
        if (o instanceof BasicDCNumber) {
            BasicDCNumber bdc;
            bdc = (BasicDCNumber) o;
            int diplayNameComp;
            if (bdc.getDisplayName() == null) {
                diplayNameComp = (getDisplayName() == null) ? 0 : 1;
            } else if (getDisplayName() == null) {
                diplayNameComp = -1;
            } else {
                diplayNameComp = this.getDisplayName().compareToIgnoreCase(bdc.getDisplayName());
            }

            int labelComp;
            if (diplayNameComp == 0) {
                if (bdc.getLabel() == null) {
                    labelComp = (getLabel() == null) ? 0 : 1;
                } else if (getLabel() == null) {
                    labelComp = -1;
                } else {
                    labelComp = this.getLabel().compareToIgnoreCase(bdc.getLabel());
                }

                if (labelComp == 0) {
                    if (bdc.getDcNumber() == null) {
                        result = (getDcNumber() == null) ? 0 : 1;
                    } else if (getDcNumber() == null) {
                        result = -1;
                    } else {
                        result = this.getDcNumber().compareToIgnoreCase(bdc.getDcNumber());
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
     * Parcelable creator of this BasicDCNumber.
     */
    public static final Parcelable.Creator CREATOR = new BasicDCNumberCreator();

    /**
     * Reads in exactly the order writeToParcel writes: id, number, label, contact id, display
     * name. Changing one side alone shifts every later field. The interface's class loader must be
     * able to reach the concrete id classes.
     */
    public BasicDCNumber(Parcel source) {
        dcNumberId = source.readParcelable(IDataEntryId.class.getClassLoader());
        dcNumber = source.readString();
        label = source.readString();
        contactId = source.readParcelable(IContactId.class.getClassLoader());
        displayName = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeParcelable(dcNumberId, flags);
        dest.writeString(dcNumber);
        dest.writeString(label);
        dest.writeParcelable(contactId, flags);
        dest.writeString(displayName);
    }

    @Override
    public boolean equals(Object o) {
        // Compares case-sensitively, with null matching only null. Any argument that is not a
        // BasicDCNumber, null included, is unequal.
        boolean result = true;
        if (o instanceof BasicDCNumber) {
            BasicDCNumber bdc = (BasicDCNumber) o;

            if (contactId == null && bdc.getContactId() == null) {
                result = true;
            } else if (contactId != null && contactId.equals(bdc.getContactId())) {
                result = true;
            } else {
                result = false;
            }

            if (result) {
                if (dcNumberId == null && bdc.getDcNumberId() == null) {
                    result = true;
                } else if (dcNumberId != null && dcNumberId.equals(bdc.getDcNumberId())) {
                    result = true;
                } else {
                    result = false;
                }
            }

            if (result) {
                if (dcNumber == null && bdc.getDcNumber() == null) {
                    result = true;
                } else if (dcNumber != null && dcNumber.equals(bdc.getDcNumber())) {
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
        int result = 17;
        result = 37 * result + ((dcNumber != null) ? dcNumber.hashCode() : 23);
        result = 37 * result + ((label != null) ? label.hashCode() : 29);
        result = 37 * result + ((displayName != null) ? displayName.hashCode() : 41);
        result = 37 * result
                + ((dcNumberId != null) ? Utils
                        .safeLongToInt(dcNumberId.getId()) : 19);
        result = 37 * result
                + ((contactId != null) ? Utils
                        .safeLongToInt(contactId.getId()) : 7);
        // The computed value is not used; every instance shares the same hash code.
        return 0;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and the ids print through their own toString.
        return displayName + ":" + dcNumber + ":" + label + ":" + contactId + ":" + dcNumberId;
    }
}
