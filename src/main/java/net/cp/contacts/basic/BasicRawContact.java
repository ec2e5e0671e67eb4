/*
 * Holds one raw contact's id, display name and account, moves it between components as a
 * Parcelable, and orders contacts by a locale collation key of the name. The key is computed once,
 * when the object is built, from the display name, and compareTo uses it when both names are
 * non-null. The photo and account icon are fetched on demand from the address book implementation,
 * either directly or wrapped as Callables for a background executor. writeToParcel writes id,
 * name, account name and account type, and the Parcel constructor reads them back in that same
 * order.
 */
package net.cp.contacts.basic;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Utils;

import java.text.CollationKey;
import java.text.Collator;
import java.util.concurrent.Callable;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.IRawContactId;

public class BasicRawContact implements Parcelable, Comparable<BasicRawContact> {

	/**
	 * The Parcelable framework uses this to rebuild instances; each one is read through the Parcel
	 * constructor below.
	 */
	public static final Parcelable.Creator<BasicRawContact> CREATOR = new Parcelable.Creator<BasicRawContact>() {

		public BasicRawContact createFromParcel(Parcel source) {
			return (new BasicRawContact(source));
		}

		public BasicRawContact[] newArray(int size) {
			return (new BasicRawContact[size]);
		}
	};

	protected IRawContactId rawContactId;
	protected String displayName;	
	protected AccountInfo accountInfo;
	/**
	 * One Collator for the default locale, shared by every instance.
	 */
	private static final Collator collator = Collator.getInstance();
	/**
	 * Cached collation key of displayName, so sorting does not collate the raw strings again on
	 * each comparison.
	 */
	private CollationKey key;

	public BasicRawContact(IRawContactId rawContactId, String displayName, String accountName, String accountType) {
		// PRIMARY strength makes keys differ only by base letters, so for example "a" and "A"
		// compare as equal.
		collator.setStrength(Collator.PRIMARY);
		this.rawContactId = rawContactId;
		this.displayName = displayName;
		this.key = collator.getCollationKey(this.displayName);
		accountInfo = new AccountInfo(accountName, accountType);
	}

	public String getDisplayName() {
		return displayName;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public IRawContactId getRawContactId() {
		return rawContactId;
	}
	
	public Bitmap getPhoto() {
		return Implementations.getAddressBookV2().loadRawContactPhoto(rawContactId);
	}
	
	/**
	 * The Callable lowers the priority of whichever thread runs it to NORM_PRIORITY - 2 (5 - 2 =
	 * 3) before loading, so photo loads yield to UI work; the lowered priority stays on that
	 * thread afterward.
	 */
	public Callable<Bitmap> getPhotoCallable() {
		return new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 2);
				return getPhoto();
			}
		};
	}
	
	public Bitmap getIcon() {
		return Implementations.getAddressBookV2().getAccountIcon(accountInfo);
	}
	
	/**
	 * Same as getPhotoCallable, but it loads the account icon at the reduced priority.
	 */
	public Callable<Bitmap> getIconCallable() {
		return new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 2);
				return getIcon();
			}
		};
	}
	
	/**
	 * Compares using the collation key of the display name
	 */
	@Override
	public int compareTo(BasicRawContact another) {
		// Ordering rules: a null argument ranks after this one, a null name sorts before any
		// non-null name, and two null names compare as equal.
		if (another != null) {
			if (another.getDisplayName() != null) {
				if (this.getDisplayName() != null) {
					return key.compareTo(another.key);
				} else {
					return -1;
				}
			} else {
				return this.getDisplayName() != null ? 1 : 0;
			}

		} else {
			return 1;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the fields in exactly the order that writeToParcel writes them.
	 */
	public BasicRawContact(Parcel source) {
		rawContactId = source.readParcelable(IRawContactId.class.getClassLoader());
		displayName = source.readString();
		key = collator.getCollationKey(displayName);
		accountInfo = new AccountInfo(source.readString(), source.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(rawContactId, flags);
		dest.writeString(displayName);
		dest.writeString(accountInfo.getAccountName());
		dest.writeString(accountInfo.getAccountType());
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof BasicRawContact) {
			BasicRawContact other = (BasicRawContact) o;
			// Two contacts are equal only when id, account and name all match, and for each field
			// two nulls count as a match.
			if (rawContactId == null && other.getRawContactId() == null || rawContactId != null && rawContactId.equals(other.getRawContactId())) {
				if (accountInfo == null && other.getAccountInfo() == null || accountInfo != null && accountInfo.equals(other.getAccountInfo())) {
					if (displayName == null && other.getDisplayName() == null || displayName != null && displayName.equals(other.getDisplayName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the fields with multiplier 37, uses 19 for a null name, and narrows the long id
		// to int through Utils.safeLongToInt.
		int hc = accountInfo.hashCode() + 37 * 17;
		hc = 37 * hc + (this.displayName != null 
				? this.displayName.hashCode() 
						: 19);
		hc = 37 * hc + Utils.safeLongToInt(this.rawContactId.getId());	
		return hc;
	}
}
