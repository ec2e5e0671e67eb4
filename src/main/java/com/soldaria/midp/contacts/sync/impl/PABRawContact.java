/*
 * Holds one contact as lists of string values keyed by attribute names. It turns those values into
 * platform contact data objects and writes the contact into the device address book during a sync.
 * The constructor registers an empty list under every key. The get...Attributes methods read those
 * lists through parallel name and type arrays and build objects with the inherited
 * transactionFactory. handlePIMItem creates or reads a raw contact, passes it with this item to
 * SyncPABMappings.convertToIRawContact, saves it, may add keep-separate aggregation exceptions,
 * and then records the result in the sync changelog. toNameValuePairList goes the other way,
 * flattening the values into request parameters.
 */
package com.soldaria.midp.contacts.sync.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.Base64;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import net.cp.connect.nii.Application;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds on PABItem, whose contactMap, getAttribute, transactionFactory and addressBook members
 * are used throughout. Because contactMap values are lists, one key can carry several values, and
 * the list-based getters emit one data object per accepted value.
 */
public class PABRawContact extends PABItem {

	// Constants
	public static final String[] homeAddress =
			new String[] {
				"cpabHomeStreet", "cpabHomeStreet2", "cpabHomeStreet3", "cpabHomeCity",
				"cpabHomeState", "cpabHomeZip", "cpabHomeCountry"
			};

	/**
	 * Same seven-slot layout as homeAddress, for the work address.
	 */
	public static final String[] workAddress =
			new String[] {
				"cpabWorkStreet", "cpabWorkStreet2", "cpabWorkStreet3", "cpabWorkCity",
				"cpabWorkState", "cpabWorkZip", "cpabWorkCountry"
			};

	/**
	 * Same seven-slot layout as homeAddress, for the other address.
	 */
	public static final String[] otherAddress =
			new String[] {
				"cpabOtherStreet", "cpabOtherStreet2", "cpabOtherStreet3", "cpabOtherCity",
				"cpabOtherState", "cpabOtherZip", "cpabOtherCountry"
			};

	// Supported phone attributes.
	private static final String[] supportedPhoneAttributes =
			new String[] {
			"cpabHomePhone", "cpabWorkPhone", "cpabHomeMobile", "cpabWorkMobile",
			"cpabHomeFax", "cpabWorkFax", "cpabFax", "cpabHomePager", "cpabWorkPager",
			"cpabOtherPhone", "cpabMainPhone", "cpabCompanyMainPhone", "cpabPhoneMMS", "cpabPhoneAssistant",
			"cpabPhoneTTY", "cpabPhoneTelex", "cpabPhoneRadio", "cpabPhoneISDN", "cpabPhoneCar", "cpabPhoneCallback"
	};

	/**
	 * Index-aligned with supportedPhoneAttributes, so both arrays hold 20 entries. The type at
	 * position i is applied to every value of the attribute at position i. Reordering one array
	 * without the other silently gives numbers the wrong type.
	 */
	private static final int[] correspondingPhoneTypes =
			new int[] {
			1, 3, 2, 17,
			5, 4, 13, 6, 18, 7, 12, 10, 20, 19, 16, 15, 14, 11, 9, 8
	};

	// Supported email attributes.
	private static final String[] supportedEmailAttributes =
			new String[] {
				"cpabEmail", "cpabBusinessEmail", "cpabOtherEmail"
			};

	/**
	 * Index-aligned with supportedEmailAttributes: cpabEmail maps to home, cpabBusinessEmail to
	 * work, and cpabOtherEmail to other.
	 */
	private static final int[] correspondingEmailTypes =
			new int[] {
			ContactsContract.CommonDataKinds.Email.TYPE_HOME, ContactsContract.CommonDataKinds.Email.TYPE_WORK, ContactsContract.CommonDataKinds.Email.TYPE_OTHER
	};

	// Supported web attributes.
	private static final String[] supportedWebAttributes =
			new String[] {
			"cpabHomeWebSite", "cpabWorkWebSite", "cpabOtherWebSite", "cpabWebSite", "cpabBlogWebsite", "cpabProfileWebsite", "cpabFTPWebsite"
	};

	/**
	 * Index-aligned with supportedWebAttributes. Both arrays hold seven entries, and the value at
	 * position i becomes the website type for attribute i.
	 */
	private static final int[] correspondingWebTypes =
			new int[] {
			4, 5, 7, 1, 2, 3, 6
	};

	// Supported IM attributes.
	private static final String[] supportedIMAttributes =
			new String[] {
				"cpabAIM", "cpabGoogleID", "cpabICQNumber", "cpabJabberID", "cpabMSN",
				"cpabQQNumber", "cpabSkypeName", "cpabYahoo", "cpabNetMeeting", "cpabOtherIM"
			};

	/**
	 * Index-aligned with supportedIMAttributes, ten entries each. The last slot, for cpabOtherIM,
	 * is null, so those entries get a null protocol.
	 */
	private static final String[] correspondingIMProtocols =
			new String[] {
				"0", "5", "6", "7", "1",
				"4", "3", "2", "8", null
			};

	// Supported event attributes.
	private static final String[] supportedEventAttributes =
			new String[] {
				"cpabAnniversary", "cpabBirthday"
			};

	/**
	 * Index-aligned with supportedEventAttributes: cpabAnniversary maps to the anniversary type
	 * and cpabBirthday to the birthday type.
	 */
	private static final int[] correspondingEventTypes =
			new int[] {
				ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY
			};

	//Supported ptt attribute
	private static final String[] supportedPttAttributes =
			new String[] {	"cpabPTTOther", "cpabPTTHome", "cpabPTTWork"};

	/**
	 * Zero-length marker stored by setEmptyPhoto. toNameValuePairList tests the photo's length
	 * rather than its identity when deciding to emit the delete parameter.
	 */
	public static final byte[] PHOTO_DELETE = new byte[]{};

	/**
	 * Null unless setEmptyPhoto has been called. In this class it is only ever null or
	 * PHOTO_DELETE.
	 */
	private byte[] photo;

	public PABRawContact() {
		super();

		// Every attribute key read by the getters must be registered here. The list loops call
		// values.size() on contactMap.get(...) without a null check, so a supported key missing
		// from this list would throw a NullPointerException.
		contactMap.put("cpabFullName", new ArrayList<String>());
		contactMap.put("cpabFirstName", new ArrayList<String>());
		contactMap.put("cpabLastName", new ArrayList<String>());
		contactMap.put("cpabTitle", new ArrayList<String>());
		contactMap.put("cpabMiddleName", new ArrayList<String>());
		contactMap.put("cpabSuffix", new ArrayList<String>());
		contactMap.put("cpabCompanyName", new ArrayList<String>());
		contactMap.put("cpabJobTitle", new ArrayList<String>());
		contactMap.put("cpabDepartment", new ArrayList<String>());
		contactMap.put("cpabNotes", new ArrayList<String>());
		contactMap.put("cpabHomeStreet", new ArrayList<String>());
		contactMap.put("cpabHomeStreet2", new ArrayList<String>());
		contactMap.put("cpabHomeStreet3", new ArrayList<String>());
		contactMap.put("cpabHomeCity", new ArrayList<String>());
		contactMap.put("cpabHomeState", new ArrayList<String>());
		contactMap.put("cpabHomeZip", new ArrayList<String>());
		contactMap.put("cpabHomeCountry", new ArrayList<String>());
		contactMap.put("cpabWorkStreet", new ArrayList<String>());
		contactMap.put("cpabWorkStreet2", new ArrayList<String>());
		contactMap.put("cpabWorkStreet3", new ArrayList<String>());
		contactMap.put("cpabWorkCity", new ArrayList<String>());
		contactMap.put("cpabWorkState", new ArrayList<String>());
		contactMap.put("cpabWorkZip", new ArrayList<String>());
		contactMap.put("cpabWorkCountry", new ArrayList<String>());
		contactMap.put("cpabOtherStreet", new ArrayList<String>());
		contactMap.put("cpabOtherStreet2", new ArrayList<String>());
		contactMap.put("cpabOtherStreet3", new ArrayList<String>());
		contactMap.put("cpabOtherCity", new ArrayList<String>());
		contactMap.put("cpabOtherState", new ArrayList<String>());
		contactMap.put("cpabOtherZip", new ArrayList<String>());
		contactMap.put("cpabOtherCountry", new ArrayList<String>());
		contactMap.put("cpabServiceUniqueId", new ArrayList<String>());
		contactMap.put("cpabEmail", new ArrayList<String>());
		contactMap.put("cpabBusinessEmail", new ArrayList<String>());
		contactMap.put("cpabOtherEmail", new ArrayList<String>());
		contactMap.put("cpabHomeFax", new ArrayList<String>());
		contactMap.put("cpabWorkFax", new ArrayList<String>());
		contactMap.put("cpabFax", new ArrayList<String>());
		contactMap.put("cpabHomeMobile", new ArrayList<String>());
		contactMap.put("cpabWorkMobile", new ArrayList<String>());
		contactMap.put("cpabHomePhone", new ArrayList<String>());
		contactMap.put("cpabWorkPhone", new ArrayList<String>());
		contactMap.put("cpabOtherPhone", new ArrayList<String>());
		contactMap.put("cpabHomePager", new ArrayList<String>());
		contactMap.put("cpabWorkPager", new ArrayList<String>());
		contactMap.put("cpabPTTHome", new ArrayList<String>());
		contactMap.put("cpabPTTWork", new ArrayList<String>());
		contactMap.put("cpabPTTOther", new ArrayList<String>());
		contactMap.put("cpabHomeWebSite", new ArrayList<String>());
		contactMap.put("cpabWorkWebSite", new ArrayList<String>());
		contactMap.put("cpabOtherWebSite", new ArrayList<String>());
		contactMap.put("cpabGoogleID", new ArrayList<String>());
		contactMap.put("cpabICQNumber", new ArrayList<String>());
		contactMap.put("cpabQQNumber", new ArrayList<String>());
		contactMap.put("cpabSkypeName", new ArrayList<String>());
		contactMap.put("cpabMSN", new ArrayList<String>());
		contactMap.put("cpabYahoo", new ArrayList<String>());
		contactMap.put("cpabJabberID", new ArrayList<String>());
		contactMap.put("cpabAIM", new ArrayList<String>());
		contactMap.put("cpabBirthday", new ArrayList<String>());
		contactMap.put("cpabAnniversary", new ArrayList<String>());
		// Keys starting with @ are read by getConnectedFriendAttributes and getDeletePhoto, but
		// toNameValuePairList does not emit them.
		contactMap.put("@cpabDABProfileUser", new ArrayList<String>());
		contactMap.put("@cpabLinkTemplate", new ArrayList<String>());
		contactMap.put("cpabPhoto", new ArrayList<String>());
		contactMap.put("cpabPicBig", new ArrayList<String>());
		contactMap.put("cpabPicSmall", new ArrayList<String>());
        contactMap.put("@cpabPhotoHash", new ArrayList<String>());
		contactMap.put("cpabMainPhone", new ArrayList<String>());
		contactMap.put("cpabCompanyMainPhone", new ArrayList<String>());
		contactMap.put("cpabPhoneMMS", new ArrayList<String>());
		contactMap.put("cpabPhoneAssistant", new ArrayList<String>());
		contactMap.put("cpabPhoneTTY", new ArrayList<String>());
		contactMap.put("cpabPhoneTelex", new ArrayList<String>());
		contactMap.put("cpabPhoneRadio", new ArrayList<String>());
		contactMap.put("cpabPhoneISDN", new ArrayList<String>());
		contactMap.put("cpabPhoneCar", new ArrayList<String>());
		contactMap.put("cpabPhoneCallback", new ArrayList<String>());

		contactMap.put("cpabWebSite", new ArrayList<String>());
		contactMap.put("cpabBlogWebsite", new ArrayList<String>());
		contactMap.put("cpabProfileWebsite", new ArrayList<String>());
		contactMap.put("cpabFTPWebsite", new ArrayList<String>());

		contactMap.put("cpabNetMeeting", new ArrayList<String>());
		contactMap.put("cpabOtherIM", new ArrayList<String>());

		// Null means no photo change is requested. Only setEmptyPhoto replaces it.
		photo = null;
	}

	/**
	 * Marks the photo for deletion. The next toNameValuePairList call then adds a del_cpabPhoto
	 * parameter.
	 */
	public void setEmptyPhoto() {
		this.photo = PHOTO_DELETE;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public boolean getDeletePhoto() {
		boolean deletePhoto = false;
		String cpabPhotoValue = getAttribute("cpabPhoto");
		String cpabPhotoHashValue = getAttribute("@cpabPhotoHash");
		if (cpabPhotoValue != null && cpabPhotoValue.length() != 0) {
			deletePhoto = true;
		} else {
			if (cpabPhotoHashValue != null && cpabPhotoHashValue.length() > 0) {
				deletePhoto = false;
			}else {
				deletePhoto = true;
			}
		}
		return deletePhoto;
	}

	/**
	 * Returns null when no name part and no full name are present. Returns null as well when
	 * building the object throws.
	 */
	public IStructuredName getNameAttributes() {
		IStructuredName data = null;

		String prefix = getAttribute("cpabTitle");
		String givenName = getAttribute("cpabFirstName");
		String middleName = getAttribute("cpabMiddleName");
		String familyName = getAttribute("cpabLastName");
		String suffix = getAttribute("cpabSuffix");

		// The structured fields take priority. If any one of title, first, middle, last or suffix
		// is non-empty, cpabFullName is ignored entirely.
		if (isValidName(prefix, givenName, middleName, familyName, suffix)) {
			try {
				data = transactionFactory.createName();

				// Only non-empty parts are set, so absent parts stay unset on the created name
				// instead of becoming empty strings.
				if (prefix != null && prefix.length() != 0) {
					data.setPrefix(prefix);
				}
				if (givenName != null && givenName.length() != 0) {
					data.setGivenName(givenName);
				}
				if (middleName != null && middleName.length() != 0) {
					data.setMiddleName(middleName);
				}
				if (familyName != null && familyName.length() != 0) {
					data.setFamilyName(familyName);
				}
				if (suffix != null && suffix.length() != 0) {
					data.setSuffix(suffix);
				}
			} catch (Exception e) {
				Ln.e(e);
				data = null;
			}
		} else {
			// Fallback when there are no structured parts. The whole full name goes into the
			// given-name slot, so "Ann Lee" becomes given name "Ann Lee" with no family name.
			String fullName = getAttribute("cpabFullName");
			if (fullName != null && fullName.length() != 0) {
				try {
					data = transactionFactory.createName();
					data.setGivenName(fullName);
				} catch (Exception e) {
					Ln.e(e);
					data = null;
				}
			}
		}

		return data;
	}

	/**
	 * Produces at most three postal entries, in home, work, other order. An address whose seven
	 * fields are all empty is omitted rather than added blank.
	 */
	public Collection<IStructuredPostal> getAddressAttributes() {
		Collection<IStructuredPostal> data = new ArrayList<IStructuredPostal>();

		IStructuredPostal spHomeAddress =  getAddressDataType(homeAddress, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
		if (spHomeAddress != null) {
			data.add(spHomeAddress);
		}
		IStructuredPostal spWorkAddress =  getAddressDataType(workAddress, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		if (spWorkAddress != null) {
			data.add(spWorkAddress);
		}
		IStructuredPostal spOtherAddress = getAddressDataType(otherAddress, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
		if (spOtherAddress != null) {
			data.add(spOtherAddress);
		}
		return data;
	}

	/**
	 * Walks the attributes in the order of supportedPhoneAttributes and keeps each attribute's
	 * values in list order. Two values under cpabHomeMobile yield two phones, both with the type
	 * at index 2.
	 */
	public Collection<IPhone> getPhoneAttributes() {
		Collection<IPhone> data = new ArrayList<IPhone>();

		for (int idx = 0; idx < supportedPhoneAttributes.length; ++idx) {
			ArrayList<String> values = contactMap.get(supportedPhoneAttributes[idx]);
			for (int jdx = 0; jdx < values.size(); ++jdx) {
				String value = values.get(jdx);
				if (value != null && value.length() != 0) {
					try {
						IPhone phone = transactionFactory.createPhone();
						phone.setNumber(value);
						phone.setType(correspondingPhoneTypes[idx]);
						data.add(phone);
					} catch (Exception e) {
						Ln.e(e);
					}
				}
			}
		}

		return data;
	}

	/**
	 * One email per non-empty value, typed from correspondingEmailTypes by the attribute's index.
	 */
	public Collection<IEmail> getEmailAttributes() {
		Collection<IEmail> data = new ArrayList<IEmail>();

		for (int idx = 0; idx < supportedEmailAttributes.length; ++idx) {
			ArrayList<String> values = contactMap.get(supportedEmailAttributes[idx]);
			for (int jdx = 0; jdx < values.size(); ++jdx) {
				String value = values.get(jdx);
				if (value != null && value.length() != 0) {
					try {
						IEmail email = transactionFactory.createEmail();
						email.setType(correspondingEmailTypes[idx]);
						email.setAddress(value);
						data.add(email);
					} catch (Exception e) {
						Ln.e(e);
					}
				}
			}
		}

		return data;
	}

	/**
	 * One website per non-empty value, typed from correspondingWebTypes by the attribute's index.
	 */
	public Collection<IWebsite> getWebsiteAttributes() {
		Collection<IWebsite> data = new ArrayList<IWebsite>();

		for (int idx = 0; idx < supportedWebAttributes.length; ++idx) {
			ArrayList<String> values = contactMap.get(supportedWebAttributes[idx]);
			for (int jdx = 0; jdx < values.size(); ++jdx) {
				String value = values.get(jdx);
				if (value != null && value.length() != 0) {
					try {
						IWebsite web = transactionFactory.createWebsite();
						web.setType(correspondingWebTypes[idx]);
						web.setUrl(value);
						data.add(web);
					} catch (Exception e) {
						Ln.e(e);
					}
				}
			}
		}

		return data;
	}

	/**
	 * Unlike the other list getters, this one does not filter values. Every stored value, empty
	 * ones included, yields an IM entry with the protocol at the same index.
	 */
	public Collection<IIM> getIMAttributes() {
		Collection<IIM> data = new ArrayList<IIM>();

		for (int idx = 0; idx < supportedIMAttributes.length; ++idx) {
			ArrayList<String> values = contactMap.get(supportedIMAttributes[idx]);
			for (int jdx = 0; jdx < values.size(); ++jdx) {
				String value = values.get(jdx);
				try {
					IIM im = transactionFactory.createIM();
					im.setProtocol(correspondingIMProtocols[idx]);
					im.setData(value);
					data.add(im);
				} catch (Exception e) {
					Ln.e(e);
				}
			}
		}

		return data;
	}

	/**
	 * Uses the value returned by getAttribute for cpabNotes and returns null when it is empty or
	 * when creation fails.
	 */
	public INote getNoteAttributes() {
		INote data = null;

		String noteStr = getAttribute("cpabNotes");
		if (noteStr != null && noteStr.length() != 0) {
			try {
				data = transactionFactory.createNote();
				data.setNote(noteStr);
			} catch (Exception e) {
				Ln.e(e);
				data = null;
			}
		}

		return data;
	}

	public Collection<IEvent> getEventAttributes() {
		Collection<IEvent> data = new ArrayList<IEvent>();

		for (int idx = 0; idx < supportedEventAttributes.length; ++idx) {
			ArrayList<String> values = contactMap.get(supportedEventAttributes[idx]);
			for (int jdx = 0; jdx < values.size(); ++jdx) {
				String value = values.get(jdx);
				// Only 8-character values are accepted. Any other length, for example "1980-2-15",
				// is skipped without logging.
				if (value != null && value.length() == 8) {
					try {
						// Splits at 4 and 6 characters, so "19800215" becomes "1980-02-15". The
						// characters are not checked to be digits.
						String eventDate = value.substring(0, 4) +
								"-" + value.substring(4, 6) +
								"-" + value.substring(6, 8);
						IEvent event = transactionFactory.createEvent();
						event.setType(correspondingEventTypes[idx]);
						event.setDate(eventDate);
						data.add(event);
					} catch (Exception e) {
						Ln.e(e);
					}
				}
			}
		}

		return data;
	}

	/**
	 * The PTT type comes from position idx of the array returned by getSupportedPTTTypes() on the
	 * created object. That array must follow the order of supportedPttAttributes, and a short
	 * array makes the index throw, which is caught and logged per value.
	 */
	public Collection<IPTTNumber> getPttAttributes() {
		Collection<IPTTNumber> data = new ArrayList<IPTTNumber>();
		for (int idx = 0; idx < supportedPttAttributes.length; ++idx) {
			ArrayList<String> values = contactMap.get(supportedPttAttributes[idx]);
			for (int jdx = 0; jdx < values.size(); ++jdx) {
				String value = values.get(jdx);
				if (value != null && value.length() != 0) {
					try {
						IPTTNumber pttData = transactionFactory.createPTTNumber();
						pttData.setType(pttData.getSupportedPTTTypes()[idx]);
						pttData.setNumber(value);
						data.add(pttData);
					} catch (Exception e) {
						Ln.e(e);
					}
				}
			}
		}
		return data;
	}

	/**
	 * Returns the first non-empty value among cpabPhoto, cpabPicBig and cpabPicSmall, checked in
	 * that order, or null if all three are empty. updateChangelogItem stores this value as the
	 * photo URL.
	 */
	public String getPhotoAttribute() {
		String data = null;

		String cpabPhoto = getAttribute("cpabPhoto");
		if (cpabPhoto == null || cpabPhoto.length() == 0) {
			cpabPhoto = getAttribute("cpabPicBig");
			if (cpabPhoto == null || cpabPhoto.length() == 0) {
				cpabPhoto = getAttribute("cpabPicSmall");
				if (cpabPhoto == null || cpabPhoto.length() == 0) {
					cpabPhoto = null;
				} else {
					data = cpabPhoto;
				}
			} else {
				data = cpabPhoto;
			}
		} else {
			data = cpabPhoto;
		}

		return data;
	}

	/**
	 * Builds a connect object when either the profile user or the link template is non-empty. The
	 * other argument is passed as read, possibly null or empty.
	 */
	public IConnect getConnectedFriendAttributes() {
		Ln.d("getConnectedFriendAttributes - ");
		IConnect data = null;

		String profileUser = getAttribute("@cpabDABProfileUser");
		String linkTemplate = getAttribute("@cpabLinkTemplate");
		Ln.d("profileUser  : %s", profileUser);
		Ln.d("linkTemplate : %s", linkTemplate);
		if ((profileUser != null && profileUser.length() != 0) || (linkTemplate != null && linkTemplate.length() != 0)) {
			try {
				data = transactionFactory.createConnect(profileUser, linkTemplate);
			} catch (Exception e) {
				Ln.e(e);
			}
		}

		return data;
	}

	/**
	 * Requires cpabServiceUniqueId. The site name and the destination settings come from the sync
	 * queue's address book entry for this item's address book id.
	 */
	public ISocial getSocialAttributes() {
		Ln.d("getSocialAttributes - ");
		ISocial data = null;
		String userId = getAttribute("cpabServiceUniqueId");
		Ln.d("Service Unique Id : %s", userId);
		if (userId != null && userId.length() != 0) {
			try {
				data = transactionFactory.createSocial();
				data.setUserId(userId);

				// If no address book entry exists for the id, the next call throws. The catch
				// below then discards the partly built object and returns null.
				TableAddressBookItem addressBookItem = SyncQueue.getSyncQueue().getAddressBookById(getAddressBookId());
				data.setSiteName(addressBookItem.getSyncAdaptorServiceName());

				String destinationId = addressBookItem.getSyncAdaptorAccountName();
				UserDestinationHelper helper = new UserDestinationHelper(Application.getInstance().getApplicationContext());
				List<UserDestination> destinations = helper.getCachedUserDestinations();
				UserDestination destination = null;
				// Matches the destination id to the account name without regard to case, and stops
				// at the first match.
				for (UserDestination currentDestination : destinations) {
					if (currentDestination.getId().equalsIgnoreCase(destinationId)) {
						destination = currentDestination;
						break;
					}
				}

				if (destination != null) {
					AvailDestination availDest = destination.getAvailDestination();

					data.setIconDrawableResource(availDest.getLogoResource(true));
					data.setReplySupported(availDest.isReplyComments());
					data.setLikeSupported(availDest.isLikesEnabled());
					data.setCommentSupported(availDest.isCommentsEnabled());
					data.setSourceId(null);
					data.setMaxCharacters(availDest.getStatusMaxLength());
					data.setProviderConfigId(availDest.getActionId());
				} else {
					Ln.w("Could not find feed site with destination set: %s", destinationId);
				}
			} catch (Exception e) {
				Ln.e(e);
				data = null;
			}
		}

		return data;
	}

	/**
	 * fields must have at least seven entries in the homeAddress layout. The second and third
	 * street lines are stored as PO box and neighborhood. Returns null when every field is empty
	 * or when creation throws.
	 */
	private IStructuredPostal getAddressDataType(String[] fields, int type) {
		IStructuredPostal spAddress = null;

		String street = getAttribute(fields[0]);
		String pobox = getAttribute(fields[1]);
		String neighborhood = getAttribute(fields[2]);
		String city = getAttribute(fields[3]);
		String state = getAttribute(fields[4]);
		String postalcode = getAttribute(fields[5]);
		String country = getAttribute(fields[6]);

		if (isValidAddress(street, pobox, neighborhood, city, state, postalcode, country)) {
			try {
				spAddress = transactionFactory.createPostal();
				// The type is set before the optional fields, so even an address holding only a
				// country carries its home, work or other type.
				spAddress.setType(type);

				if (street != null && street.length() != 0) {
					spAddress.setStreet(street);
				}
				if (pobox != null && pobox.length() != 0) {
					spAddress.setPOBox(pobox);
				}
				if (neighborhood != null && neighborhood.length() != 0) {
					spAddress.setNeighborhood(neighborhood);
				}
				if (city != null && city.length() != 0) {
					spAddress.setCity(city);
				}
				if (state != null && state.length() != 0) {
					spAddress.setRegion(state);
				}
				if (postalcode != null && postalcode.length() != 0) {
					spAddress.setPostcode(postalcode);
				}
				if (country != null && country.length() != 0) {
					spAddress.setCountry(country);
				}

			} catch (Exception e) {
				Ln.e(e);
			}
		}

		return spAddress;
	}

	/**
	 * True when at least one of the five parts is non-null and non-empty.
	 */
	private boolean isValidName(String prefix, String given, String middle, String family, String suffix) {
		boolean result = (prefix != null && prefix.length() != 0) ||
							(given != null && given.length() != 0) ||
							(middle != null && middle.length() != 0) ||
							(family != null && family.length() != 0) ||
							(suffix != null && suffix.length() != 0);

		return result;
	}

	/**
	 * True when at least one of the seven address parts is non-null and non-empty.
	 */
	private boolean isValidAddress(String street, String pobox, String neighborhood, String city, String state, String code, String country) {
		boolean result = (street != null && street.length() != 0) ||
							(pobox != null && pobox.length() != 0) ||
							(neighborhood != null && neighborhood.length() != 0) ||
							(city != null && city.length() != 0) ||
							(state != null && state.length() != 0) ||
							(code != null && code.length() != 0) ||
							(country != null && country.length() != 0);

		return result;
	}

	@Override
	public List<NameValuePair> toNameValuePairList(Boolean showAll) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// The client id is always the first pair, ahead of any attribute values.
		nvps.add(new BasicNameValuePair("cpabClientPIMID", getItemId()));

		generateValues(nvps, "cpabFirstName", showAll);
		generateValues(nvps, "cpabLastName", showAll);
		generateValues(nvps, "cpabTitle", showAll);
		generateValues(nvps, "cpabMiddleName", showAll);
		generateValues(nvps, "cpabSuffix", showAll);
		generateValues(nvps, "cpabCompanyName", showAll);
		generateValues(nvps, "cpabJobTitle", showAll);
		generateValues(nvps, "cpabDepartment", showAll);
		generateValues(nvps, "cpabNotes", showAll);
		generateValues(nvps, "cpabHomeStreet", showAll);
		generateValues(nvps, "cpabHomeStreet2", showAll);
		generateValues(nvps, "cpabHomeStreet3", showAll);
		generateValues(nvps, "cpabHomeCity", showAll);
		generateValues(nvps, "cpabHomeState", showAll);
		generateValues(nvps, "cpabHomeZip", showAll);
		generateValues(nvps, "cpabHomeCountry", showAll);
		generateValues(nvps, "cpabWorkStreet", showAll);
		generateValues(nvps, "cpabWorkStreet2", showAll);
		generateValues(nvps, "cpabWorkStreet3", showAll);
		generateValues(nvps, "cpabWorkCity", showAll);
		generateValues(nvps, "cpabWorkState", showAll);
		generateValues(nvps, "cpabWorkZip", showAll);
		generateValues(nvps, "cpabWorkCountry", showAll);
		generateValues(nvps, "cpabOtherStreet", showAll);
		generateValues(nvps, "cpabOtherStreet2", showAll);
		generateValues(nvps, "cpabOtherStreet3", showAll);
		generateValues(nvps, "cpabOtherCity", showAll);
		generateValues(nvps, "cpabOtherState", showAll);
		generateValues(nvps, "cpabOtherZip", showAll);
		generateValues(nvps, "cpabOtherCountry", showAll);
		generateValues(nvps, "cpabEmail", showAll);
		generateValues(nvps, "cpabBusinessEmail", showAll);
		generateValues(nvps, "cpabOtherEmail", showAll);
		generateValues(nvps, "cpabHomeFax", showAll);
		generateValues(nvps, "cpabWorkFax", showAll);
		generateValues(nvps, "cpabFax", showAll);
		generateValues(nvps, "cpabHomeMobile", showAll);
		generateValues(nvps, "cpabWorkMobile", showAll);
		generateValues(nvps, "cpabHomePhone", showAll);
		generateValues(nvps, "cpabWorkPhone", showAll);
		generateValues(nvps, "cpabOtherPhone", showAll);
		generateValues(nvps, "cpabHomePager", showAll);
		generateValues(nvps, "cpabWorkPager", showAll);
		generateValues(nvps, "cpabPTTHome", showAll);
		generateValues(nvps, "cpabPTTWork", showAll);
		generateValues(nvps, "cpabPTTOther", showAll);
		generateValues(nvps, "cpabHomeWebSite", showAll);
		generateValues(nvps, "cpabWorkWebSite", showAll);
		generateValues(nvps, "cpabOtherWebSite", showAll);
		generateValues(nvps, "cpabGoogleID", showAll);
		generateValues(nvps, "cpabICQNumber", showAll);
		generateValues(nvps, "cpabQQNumber", showAll);
		generateValues(nvps, "cpabSkypeName", showAll);
		generateValues(nvps, "cpabMSN", showAll);
		generateValues(nvps, "cpabYahoo", showAll);
		generateValues(nvps, "cpabJabberID", showAll);
		generateValues(nvps, "cpabAIM", showAll);
		generateValues(nvps, "cpabBirthday", showAll);
		generateValues(nvps, "cpabAnniversary", showAll);

		// Emitted only after setEmptyPhoto. Since photo is the empty marker, the encoded value is
		// that of an empty byte array.
		if (photo != null && photo.length == 0) {
			nvps.add(new BasicNameValuePair("del_cpabPhoto", Base64.encode(photo)));
		}

		return nvps;
	}

	@Override
	public String handlePIMItem(String pimId, String pabId, int operationType) {
		String newPimItemId = null;
		Ln.d("handlePIMItem > pimId [%s], pabId [%s], opType [%d]", pimId, pabId, operationType);

		boolean isNewContact = false;
		try {
			// The default phone account is the fallback for new contacts when no account can be
			// resolved from the address book.
			String accountName = transactionFactory.getDefaultPhoneAccountName();
			String accountType = transactionFactory.getDefaultPhoneAccountType();
			IRawContact rawContact = null;
			// Operation type 1 is an add
			if (operationType == 1 && pimId == null) {
				// new contact
				Ln.d("Add item, lookup based on AddressBook Id - Default Phone Account: %s - %s", accountName, accountType);
				SyncQueue queue = SyncQueue.getSyncQueue();
				TableAddressBookItem abItem = queue.getAddressBookById(getAddressBookId());
				// Refreshes the address book table once when the entry is missing or invalid, then
				// looks it up again. The second result is used even if it is still null.
				if (abItem == null || !queue.validAddressBook(abItem)) {
					queue.updateTableAddressBook();
					abItem = queue.getAddressBookById(getAddressBookId());
				}

				AccountInfo account = getAccountDetails(abItem);
				Ln.d("Account for AddressBookItem %s ->   %s", abItem, account);
				if (account != null) {
					accountName = account.getAccountName();
					accountType =  account.getAccountType();
				}

				rawContact = transactionFactory.createRawContact(accountName, accountType);
				Ln.d("Contact %s added to %s", rawContact, accountName);
				isNewContact = true;
			} else {
				// Non-add operations, and adds that already carry a pimId, read the existing raw
				// contact whose URI is given by pimId.
				IRawContactId rawContactId = transactionFactory.createRawContactID(Uri.parse(pimId));
				rawContact = addressBook.read(rawContactId); // Get the contact
			}

			if (rawContact == null) {
				Ln.d("rawContact is null, nothing can be done so returning!");
			} else {
				// The contact is converted and then saved for both new and existing contacts,
				// before any aggregation or changelog work.
				SyncPABMappings.convertToIRawContact(rawContact, this);
				addressBook.update(rawContact);

				if (isNewContact) {
					newPimItemId = rawContact.getId().asString();
					Ln.d("newPimId is : %s", newPimItemId);
					// Aggregation exceptions are added only for new contacts created in the
					// connections account.
					if (accountName != null && Utils.getConnectionsAccountName().equals(accountName)) {
						HashSet<IRawContactId> rawContactIds = new HashSet<IRawContactId>();
						// Collects the ids of all raw contacts in the account, which fills the set
						// passed in.
						Implementations.getAddressBookV2().readListOfRawContactIdsFromAccount(rawContactIds, accountType, accountName);
						if (rawContactIds.size() > 0) {
							ArrayList<Long> aggContactIds = new ArrayList<Long>();
							for (IRawContactId contactId : rawContactIds) {
								aggContactIds.add(contactId.getId());
							}

							ContentResolver contentResolver = Utils.getContext().getContentResolver();
							ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
							// Passing the same list twice marks every pair of distinct contacts in
							// the account as keep-separate.
							addAggregationExceptionOps(aggContactIds, aggContactIds, operations, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE);

							if (!operations.isEmpty()) {
								// All operations go in one batch. An empty result array is only
								// logged.
								ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
								if (results.length <= 0) {
									Ln.d("Unable to add connect contact id to aggregation exceptions table");
								}
							}
						}
					}
				}

				// Runs for every saved contact, new or updated, so the changelog reflects the
				// version and hash after the save.
				updateChangelogItem(rawContact, pabId, operationType);
			}
		} catch (Exception e) {
			Ln.e(e, "Error handling PIM item %s: %s", pimId, e);
		}

		return newPimItemId;
	}

	/**
	 * Adds one update per ordered pair with id1 != id2, so both directions of each pair are
	 * written. Three ids give 3 × 3 − 3 = 6 operations, and n ids give n(n−1).
	 */
	private void addAggregationExceptionOps(ArrayList<Long> ids1, ArrayList<Long> ids2, ArrayList<ContentProviderOperation> operations, int type) {
		for (long id1 : ids1) {
			int operationType = type;
			for (long id2 : ids2) {
				if (id1 != id2) {
					ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI);
					builder.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, id1);
					builder.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, id2);
					builder.withValue(ContactsContract.AggregationExceptions.TYPE, operationType);
					operations.add(builder.build());
				}
			}
		}
	}

	/**
	 * Writes or refreshes the changelog row that links the device contact to the server item.
	 */
	private void updateChangelogItem(IRawContact aiRawContact, String aPabId, int aAction) {
		Ln.d("updateChangelogItem - ");
		boolean addingItem = true;
		TableSyncChangelogItem pimItem = null;
		// Action 2 is an update
		if (aAction == 2) {
			SyncQueue queue = SyncQueue.getSyncQueue();
			pimItem = queue.getPIMChangelogItem(aiRawContact.getId().asString());
		}

		if (pimItem == null) {
			pimItem = new TableSyncChangelogItem();
			addingItem = true;
		} else {
			addingItem = false;
		}

		// The entry's type is fixed at 1 for every item this class records.
		pimItem.setType(1);
		pimItem.setPimId(aiRawContact.getId().asString());
		pimItem.setPabId(aPabId);
		// Version and hash are read from the contact after addressBook.update.
		pimItem.setVersion(String.valueOf(aiRawContact.getVersion()));
		pimItem.setHash(aiRawContact.getHashValue());

		byte[] photoFieldFinalVal = null;
		int photoSize = 0;
		// Only the first photo entry counts. With no photo entry, or a null photo, the size is
		// recorded as 0 and null is passed to generatePhotoPartial.
		Collection<IPhoto> photoValues = aiRawContact.getDataEntriesOfType(IPhoto.class, null);
		if (photoValues != null && photoValues.size() > 0) {
			photoFieldFinalVal = photoValues.iterator().next().getPhoto();
			if (photoFieldFinalVal != null) {
				photoSize = photoFieldFinalVal.length;
			}
		}
		pimItem.setPhotoSize(String.valueOf(photoSize));
		pimItem.setPhotoPartial(SyncPABMappings.generatePhotoPartial(photoFieldFinalVal));

		String photoUrl = getPhotoAttribute();
		// A non-empty photo URL sets checkForPhoto. Otherwise the URL is stored as "" and the
		// check flag is cleared.
		if (photoUrl != null && photoUrl.length() != 0) {
			pimItem.setPhotoUrl(photoUrl);
			pimItem.setCheckForPhoto(true);
		} else {
			pimItem.setPhotoUrl("");
			pimItem.setCheckForPhoto(false);
		}

		pimItem.setAddressbookId(getAddressBookId());
		pimItem.setLookupUri("");

		// Each write resets the retry count to 0, including when an existing row is updated.
		pimItem.setRetryCount(0);

		// The row found for an update is updated in place. A newly built row is added.
		if (addingItem) {
			SyncQueue.getSyncQueue().addChangelogItem(pimItem);
		} else {
			SyncQueue.getSyncQueue().updateChangelogItem(pimItem);
		}
	}
}
