/*
 * Holds one user's editable profile: names, avatar, score fields and badges, single-valued
 * sections such as work or birthday, and multi-valued lists of emails, phones and addresses, each
 * entry kept as a ProfileData. A Profile is filled either from server ProfileAttributes or by
 * copying another Profile. An edit screen then calls the add methods, which create an entry,
 * attach listeners and return its edit View, and the delete methods, which drop an entry.
 * getModificationParams compares this profile with another one and turns the differences into
 * delete and add name/value pairs. Adding and deleting addresses also updates a static pool of
 * free address types kept by AddressData.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.soldaria.android.ui.profile.GenericPhoneData.PhoneType;
import com.soldaria.android.ui.profile.GenericTextFieldData.TextType;
import com.soldaria.android.ui.profile.ProfileData.DataType;
import com.soldaria.android.ui.profile.ProfileData.OnDeleteProfileDataListener;
import com.soldaria.android.ui.profile.ProfileData.OnPrivacyTemplatesChangeListener;
import com.soldaria.android.user.SelfProfileData.ProfileAttributes;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Entries are held by reference. Only the copy constructor builds new entry objects, so it is the
 * way to make an independent snapshot that getModificationParams can later compare with the edited
 * instance.
 */
public class Profile {

	/**
	 * The name fields are compared in getMainDataModifications, where a null on one side and a
	 * value on the other count as a change.
	 */
	private String firsName, lastName;
	/**
	 * avatarUrl and avatarUri are both checked when deciding whether to emit the photo parameter;
	 * setAvatarUrl clears the Uri, while setAvatarUri leaves the URL as it is.
	 */
	private String avatarUrl;
	private Uri avatarUri;

	/**
	 * These fields are public and also have accessors; the copy constructor reads them directly.
	 */
	public String pts = null;
	public String lvl = null;
	public String pts_n = null;
	public String profile_level = null;
	/**
	 * Starts as an empty list so callers never see null, unless setBadges or the attributes
	 * constructor puts a null in.
	 */
	public List<String> badges = new ArrayList<String>(0);
	
	/**
	 * A null means the section is absent. Each add method replaces the field with a fresh entry,
	 * and each delete method sets it back to null.
	 */
	private ProfileData work, birthday, notes, other, aboutMe, education, hobbies, gender, maritalStatus, 
			numberOfContacts, activities; 
		
	/**
	 * These final lists are handed out as they are by the getters when withEmpty is true, so
	 * callers can change their contents but never replace the lists.
	 */
	private final ArrayList<ProfileData> emailList = new ArrayList<ProfileData>(0), pttList = new ArrayList<ProfileData>(0),
			mobileList = new ArrayList<ProfileData>(0), phoneList = new ArrayList<ProfileData>(0), addressList = new ArrayList<ProfileData>(0);

	public Profile() {
	}

	/**
	 * The score fields and names are copied as plain references. Every ProfileData entry is
	 * instead rebuilt with a new object of its own class, so editing the copy's entries leaves the
	 * source's entries unchanged.
	 */
	public Profile(Profile profile) {
		this.firsName = profile.firsName;
		this.lastName = profile.lastName;
		this.avatarUri = profile.avatarUri;
		this.avatarUrl = profile.avatarUrl;
		this.pts=profile.pts;
		this.pts_n=profile.pts_n;
		this.profile_level=profile.profile_level;
		this.lvl=profile.lvl;
		// The badges list itself is shared, so adding a badge through either profile shows in
		// both.
		this.badges=profile.badges;
		// The casts expect each field to hold its concrete class; any other ProfileData subtype
		// there throws ClassCastException.
		if (profile.work != null) {
			work = new WorkData((WorkData) profile.work);
		}

		if (profile.birthday != null) {
			birthday = new BirthdayData((BirthdayData) profile.getBirthday(false));
		}

		// The lists are read through the getters with withEmpty false, so blank emails, phones and
		// addresses are left out of the copy. For example, a source email list of "a@x" and a
		// blank entry copies as a single entry.
		for (ProfileData emailData : profile.getEmailList(false)) {
			this.emailList.add(new EmailData((EmailData) emailData));
		}

		for (ProfileData mobileData : profile.getMobileList(false)) {
			this.mobileList.add(new GenericPhoneData((GenericPhoneData) mobileData));
		}
		
		for (ProfileData pttData : profile.getPttList(false)) {
			this.pttList.add(new GenericPhoneData((GenericPhoneData) pttData));
		}
		
		for (ProfileData phoneData : profile.getPhoneList(false)) {
			this.phoneList.add(new GenericPhoneData((GenericPhoneData) phoneData));
		}

		for (ProfileData addressData : profile.getAddressList(false)) {
			this.addressList.add(new AddressData((AddressData) addressData));
		}

		// The single-valued text fields are read straight from the fields, not through getters, so
		// an entry with empty text is still copied.
		if (profile.notes != null) {
			notes = new GenericTextFieldData((GenericTextFieldData) profile.notes);
		}
		if (profile.other != null) {
			other = new GenericTextFieldData((GenericTextFieldData) profile.other);
		}
		   if (profile.aboutMe != null) {
	            aboutMe = new GenericTextFieldData((GenericTextFieldData) profile.aboutMe);
	        }
	        if (profile.education != null) {
	            education = new GenericTextFieldData((GenericTextFieldData) profile.education);
	        }
	        if (profile.hobbies != null) {
	            hobbies = new GenericTextFieldData((GenericTextFieldData) profile.hobbies);
	        }
	        if (profile.gender != null) {
	            gender = new GenderData((GenderData)profile.gender);
	        }
	        if (profile.maritalStatus != null) {
	            maritalStatus = new MaritalStatusData((MaritalStatusData)profile.maritalStatus);
	        }
	        if (profile.numberOfContacts != null) {
	            numberOfContacts = new NumberOfContactsData((NumberOfContactsData)profile.numberOfContacts);
	        }		
		
	        if (profile.activities != null) {
	            activities = new GenericTextFieldData((GenericTextFieldData) profile.activities);
	        }	
	}

	/**
	 * Each field is taken from the attributes object, and each section is built only when its
	 * attribute list has data.
	 */
	public Profile(ProfileAttributes profileattributes) {

		this.setFirsName(profileattributes.getCpabFirstName());
		this.setLastName(profileattributes.getCpabLastName());
		// getPhoto builds the URL. setAvatarUrl then leaves avatarUri null.
		this.setAvatarUrl(getPhoto(profileattributes));
		this.setPts(profileattributes.getPts());
		this.setPts_n(profileattributes.getPts_n());
		this.setProfile_level(profileattributes.getProfile_level());
		this.setLvl(profileattributes.getLvl());
		this.setBadges(profileattributes.getBadges());

		// The order of these calls fixes the order of entries in each list. For example, home
		// emails come before work emails, and the home address comes before the work and other
		// addresses.
		initWork(profileattributes);
		initBirthday(profileattributes);
		initEmailList(profileattributes);
		initMobileList(profileattributes);
		initPhoneList(profileattributes);
		initPTTList(profileattributes);
		initAllAddress(profileattributes);
		initNotes(profileattributes);
		initOther(profileattributes);
		initAboutMe(profileattributes);
	    initEducation(profileattributes);
	    initHobbies(profileattributes);
	    initGender(profileattributes);
	    initNextelContacts(profileattributes);
	    initMaritalStatus(profileattributes);
	    initActivities(profileattributes);
	}

	public String getPts() {
		return pts;
	}

	public void setPts(String pts) {
		this.pts = pts;
	}
	public String getLvl() {
		return lvl;
	}

	public void setLvl(String lvl) {
		this.lvl = lvl;
	}
	public String getProfile_level() {
		return profile_level;
	}

	public void setProfile_level(String profile_level) {
		this.profile_level = profile_level;
	}
	
	public String getPts_n() {
		return pts_n;
	}

	public void setPts_n(String pts_n) {
		this.pts_n = pts_n;
	}

	public List<String> getBadges() {
		return badges;
	}

	public void setBadges(List<String> badges) {
		this.badges = badges;
	}

	public String getFirsName() {
		return firsName;
	}
	
	public void setFirsName(String firsName) {
		this.firsName = firsName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
		// A URL and a Uri are never both left set by this setter, because setting the URL drops
		// any locally chosen Uri.
		this.avatarUri = null;
	}
	
	public Uri getAvatarUri() {
		return avatarUri;
	}

	public void setAvatarUri(Uri avatarUri) {
		this.avatarUri = avatarUri;
	}

	/**
	 * With withEmpty false, a WorkData whose isEmpty() is true is reported as null, so callers can
	 * treat "no work" and "blank work" the same. A null field also gives null.
	 */
	public ProfileData getWork(boolean withEmpty) { 
		if (!withEmpty && work instanceof WorkData && ((WorkData) work).isEmpty()) {
			return null;			
		}
		return work;		
	}

	/**
	 * The blank test formats the stored date with getBirthdayString and hides the entry when that
	 * string is empty per Strings.isEmpty.
	 */
	public ProfileData getBirthday(boolean withEmpty) {
		if (!withEmpty && birthday instanceof BirthdayData) {
			BirthdayData birthdayData = (BirthdayData) this.birthday;
			if (Strings.isEmpty(birthdayData.getBirthdayString(birthdayData.getBirthday()))) {
				return null;
			}
		}
		
		return birthday;
	}

	/**
	 * With withEmpty true the live internal list comes back. With it false a new list comes back,
	 * holding only EmailData entries whose address is not empty. Changes to that new list do not
	 * reach the profile.
	 */
	public ArrayList<ProfileData> getEmailList(boolean withEmpty) {
		ArrayList<ProfileData> list;
		if (withEmpty) {
			list = this.emailList;
		} else {
			list = new ArrayList<ProfileData>();
			
			for (ProfileData profileData : this.emailList) {
				// Entries that are not EmailData are skipped in the filtered result.
				if (profileData instanceof EmailData) {
					EmailData email = (EmailData) profileData;
					if (!Strings.isEmpty(email.getEmail())) {
						list.add(email);
					}
				}
			}
		
		}
		return list;
	}
	
	/**
	 * Filters like getEmailList, but keeps GenericPhoneData entries whose phone number is not
	 * empty.
	 */
	public ArrayList<ProfileData> getPttList(boolean withEmpty) {
		ArrayList<ProfileData> list;
		if (withEmpty) {
			list = this.pttList;
		} else {
			list = new ArrayList<ProfileData>();
			
			for (ProfileData profileData : this.pttList) {
				if (profileData instanceof GenericPhoneData) {
					GenericPhoneData phone = (GenericPhoneData) profileData;
					if (!Strings.isEmpty(phone.getPhoneNumber())) {
						list.add(phone);
					}
				}
			}		
		}
		return list;
	}
	
	/**
	 * Same rule as getPttList, applied to the mobile list.
	 */
	public ArrayList<ProfileData> getMobileList(boolean withEmpty) {
		ArrayList<ProfileData> list;
		if (withEmpty) {
			list = this.mobileList;
		} else {
			list = new ArrayList<ProfileData>();
			
			for (ProfileData profileData : this.mobileList) {
				if (profileData instanceof GenericPhoneData) {
					GenericPhoneData mobile = (GenericPhoneData) profileData;
					if (!Strings.isEmpty(mobile.getPhoneNumber())) {
						list.add(mobile);
					}
				}
			}		
		}
		return list;
	}
	
	/**
	 * Same rule as getPttList, applied to the landline list.
	 */
	public ArrayList<ProfileData> getPhoneList(boolean withEmpty) {
		ArrayList<ProfileData> list;
		if (withEmpty) {
			list = this.phoneList;
		} else {
			list = new ArrayList<ProfileData>();
			
			for (ProfileData profileData : this.phoneList) {
				if (profileData instanceof GenericPhoneData) {
					GenericPhoneData phone = (GenericPhoneData) profileData;
					if (!Strings.isEmpty(phone.getPhoneNumber())) {
						list.add(phone);
					}
				}
			}		
		}
		return list;
	}
	
	/**
	 * An address counts as blank when AddressData.isEmpty() says so; only non-blank AddressData
	 * entries are returned in filtered mode.
	 */
	public ArrayList<ProfileData> getAddressList(boolean withEmpty) {
		ArrayList<ProfileData> list;
		if (withEmpty) {
			list = this.addressList;
		} else {
			list = new ArrayList<ProfileData>();
			
			for (ProfileData profileData : this.addressList) {
				if (profileData instanceof AddressData) {
					if (!((AddressData) profileData).isEmpty()) {
						list.add(profileData);
					}
				}
			}		
		}
		return list;
	}

	/**
	 * With withEmpty false, a text entry whose getText() is empty comes back as null; a null field
	 * also comes back as null.
	 */
	public ProfileData getNotes(boolean withEmpty) {
		if (!withEmpty && notes instanceof GenericTextFieldData) {
			GenericTextFieldData text = ((GenericTextFieldData) notes);
			if (Strings.isEmpty(text.getText())) {
				return null;
			}
		}
		
		return notes;
	}
	/**
	 * Follows the same blank rule as getNotes.
	 */
	public ProfileData getOther(boolean withEmpty) {
		if (!withEmpty && other instanceof GenericTextFieldData) {
			GenericTextFieldData text = ((GenericTextFieldData) other);
			if (Strings.isEmpty(text.getText())) {
				return null;
			}
		}
		
		return other;
	}
	public ProfileData getAboutMe(boolean withEmpty) {
        if (!withEmpty && aboutMe instanceof GenericTextFieldData) {
            GenericTextFieldData data = ((GenericTextFieldData) aboutMe);
            if (Strings.isEmpty(data.getText())) {
                return null;
            }
        }
		return aboutMe;
    }
	
	public ProfileData getEducation(boolean withEmpty) {
        if (!withEmpty && education instanceof GenericTextFieldData) {
        	GenericTextFieldData data = ((GenericTextFieldData) education);
            if (Strings.isEmpty(data.getText())) {
                return null;
            }
        }
		return education;
    }

	public ProfileData getHobbies(boolean withEmpty) {
        if (!withEmpty && hobbies instanceof GenericTextFieldData) {
            GenericTextFieldData data = ((GenericTextFieldData) hobbies);
            if (Strings.isEmpty(data.getText())) {
                return null;
            }
        }
		return hobbies;
    }
	
	/**
	 * Reads the activities field, which holds the BusinessArea text type. The blank rule is the
	 * same as for the other text fields.
	 */
	public ProfileData getBusinessArea(boolean withEmpty) {
        if (!withEmpty && activities instanceof GenericTextFieldData) {
        	GenericTextFieldData textData = ((GenericTextFieldData)activities);
            if (Strings.isEmpty(textData.getText())) {
                return null;
            }
        }
		return activities;
	}
	

    /**
     * Gender, marital status and contact count are blank when getValue() is empty, and then come
     * back as null in filtered mode.
     */
    public ProfileData getGender(boolean withEmpty) {
        if (!withEmpty && gender instanceof GenderData) {
            GenderData data = ((GenderData) gender);
            if (Strings.isEmpty(data.getValue())) {
                return null;
            }
        }
		return gender;
    }
    
    public ProfileData getMaritalStatus(boolean withEmpty) {
        if (!withEmpty && maritalStatus instanceof MaritalStatusData) {
        	MaritalStatusData data = ((MaritalStatusData) maritalStatus);
            if (Strings.isEmpty(data.getValue())) {
                return null;
            }
        }
		return maritalStatus;
    }
    
    public ProfileData getNumberOfContacts(boolean withEmpty) {
        if (!withEmpty && numberOfContacts instanceof NumberOfContactsData) {
        	NumberOfContactsData  data = ((NumberOfContactsData)numberOfContacts);
            if (Strings.isEmpty(data.getValue())) {
                return null;
            }
        }
		return numberOfContacts;
    }	
    
	/**
	 * Any existing work entry is replaced outright. Its delete params are only produced later, by
	 * comparing with a snapshot taken before the edit.
	 */
	public View addWork(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templateChangeListener) {
		work = new WorkData(null, null, null);
		work.setOnPrivacyTemplatesChangeListener(templateChangeListener);

		return work.getEditView(context, deleteListener);
	}

	/**
	 * The new birthday starts with a null date, so getBirthday(false) may hide it until a date is
	 * set.
	 */
	public View addBirthday(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templateChangeListener) {
		birthday = new BirthdayData((Date) null);
		birthday.setOnPrivacyTemplatesChangeListener(templateChangeListener);

		return birthday.getEditView(context, deleteListener);
	}

	/**
	 * The new email starts with no address and the Home type. It is appended right away, so
	 * getEmailList(true) includes it while getEmailList(false) filters it out until it is filled
	 * in.
	 */
	public View addEmail(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templateChangeListener) {
		EmailData newEmail = new EmailData(null, DataType.Home);
		newEmail.setOnPrivacyTemplatesChangeListener(templateChangeListener);
		emailList.add(newEmail);

		return newEmail.getEditView(context, deleteListener);
	}
	
	/**
	 * Each phone add method differs only in the PhoneType and the list it appends to; all three
	 * start with the Home data type and no number.
	 */
	public View addMobile(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templateChangeListener) {
		GenericPhoneData mobile = new GenericPhoneData(null, GenericPhoneData.PhoneType.Mobile, DataType.Home);
		mobile.setOnPrivacyTemplatesChangeListener(templateChangeListener);
		mobileList.add(mobile);
		
		return mobile.getEditView(context, deleteListener);		
	}	
	
	public View addPtt(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templateChangeListener) {
		GenericPhoneData pttPhone = new GenericPhoneData(null, GenericPhoneData.PhoneType.Ptt, DataType.Home);
		pttPhone.setOnPrivacyTemplatesChangeListener(templateChangeListener);
		pttList.add(pttPhone);
		
		return pttPhone.getEditView(context, deleteListener);		
	}	
	
	public View addPhone(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templateChangeListener) {
		GenericPhoneData regPhone = new GenericPhoneData(null, GenericPhoneData.PhoneType.Phone, DataType.Home);
		regPhone.setOnPrivacyTemplatesChangeListener(templateChangeListener);
		phoneList.add(regPhone);
		
		return regPhone.getEditView(context, deleteListener);		
	}
	
	public View addAddress(Context context, OnDeleteProfileDataListener deleteLister, OnPrivacyTemplatesChangeListener listener) {
		// The new address takes the first free type from AddressData's static pool, and that type
		// is then removed from the pool so another address cannot take it. This needs at least one
		// free type, because get(0) on an empty pool throws IndexOutOfBoundsException.
		AddressData address = new AddressData(null, null, null, null, null, AddressData.getAvailableAddressList().get(0));
		AddressData.removeAvailableAddress(AddressData.getAvailableAddressList().get(0));
		address.setOnPrivacyTemplatesChangeListener(listener);
		addressList.add(address);
		return address.getEditView(context, deleteLister);
	}

	public View addNotes(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templatesListener) {
		notes = new GenericTextFieldData(null, TextType.Notes);
		notes.setOnPrivacyTemplatesChangeListener(templatesListener);
		return notes.getEditView(context, deleteListener);
	}
	
	public View addEducation(Context context, OnDeleteProfileDataListener deleteListener,
            OnPrivacyTemplatesChangeListener listener) {
	    education = new GenericTextFieldData(null, TextType.Education);
	    education.setOnPrivacyTemplatesChangeListener(listener);

        return education.getEditView(context, deleteListener);
    }
   
	public View addHobbies(Context context, OnDeleteProfileDataListener deleteListener,
		OnPrivacyTemplatesChangeListener listener) {
		hobbies = new GenericTextFieldData(null, TextType.Hobbies);
		hobbies.setOnPrivacyTemplatesChangeListener(listener);
		
		return hobbies.getEditView(context, deleteListener);
	}
	
	public View addBusinessArea(Context context, OnDeleteProfileDataListener deleteListener,
		OnPrivacyTemplatesChangeListener listener) {
		activities = new GenericTextFieldData(null, TextType.BusinessArea);
		activities.setOnPrivacyTemplatesChangeListener(listener);
		
		return activities.getEditView(context, deleteListener);
	}	

    public View addGender(Context context, OnDeleteProfileDataListener deleteListener,
            OnPrivacyTemplatesChangeListener listener) {
        // Gender, marital status and contact count start from the fixed values shown here instead
        // of null.
        gender = new GenderData("M");
        gender.setOnPrivacyTemplatesChangeListener(listener);

        return gender.getEditView(context, deleteListener);
    }

    public View addMaritalStatus(Context context, OnDeleteProfileDataListener deleteListener,
            OnPrivacyTemplatesChangeListener listener) {
		maritalStatus = new MaritalStatusData("1");
		maritalStatus.setOnPrivacyTemplatesChangeListener(listener);
		
		return maritalStatus.getEditView(context, deleteListener);
	}

    public View addNumberOfContacts(Context context, OnDeleteProfileDataListener deleteListener,
            OnPrivacyTemplatesChangeListener listener) {
		numberOfContacts = new NumberOfContactsData("2");
		numberOfContacts.setOnPrivacyTemplatesChangeListener(listener);
		
		return numberOfContacts.getEditView(context, deleteListener);
	}
	public View addAboutMe(Context context, OnDeleteProfileDataListener deleteListener,
            OnPrivacyTemplatesChangeListener listener) {
        aboutMe = new GenericTextFieldData(null, TextType.AboutMe);
        aboutMe.setOnPrivacyTemplatesChangeListener(listener);

        return aboutMe.getEditView(context, deleteListener);
    }

	
    public View addOther(Context context, OnDeleteProfileDataListener deleteListener, OnPrivacyTemplatesChangeListener templatesChangeListener) {
        other = new GenericTextFieldData(null, TextType.Other);
        other.setOnPrivacyTemplatesChangeListener(templatesChangeListener);        
      
		return other.getEditView(context, deleteListener);
	}	
	
	/**
	 * Deleting only clears the field. The matching delete params come from getModificationParams
	 * when it compares against a snapshot that still holds the entry.
	 */
	public void deleteWork() {
		work = null;
	}

	public void deleteBirthday() {
		birthday = null;
	}

	/**
	 * ArrayList.remove(Object) removes the first entry that is equal by equals(), and does nothing
	 * if none is found.
	 */
	public void deleteEmail(ProfileData emailData) {
		emailList.remove(emailData);
	}

	public void deleteMobile(ProfileData mobileData) {
		mobileList.remove(mobileData);
	}
	
	public void deletePtt(ProfileData pTTData) {
		pttList.remove(pTTData);
	}	
	
	public void deletePhone(ProfileData phoneData) {
		phoneList.remove(phoneData);
	}	
	
	/**
	 * After removal, the entry's data type goes back into AddressData's pool so addAddress can
	 * hand it out again. The argument has to be an AddressData or the cast throws.
	 */
	public void deleteAddress(ProfileData addressData) {
		addressList.remove(addressData);
		AddressData.addAvailableAddress(((AddressData)addressData).getDataType());
	}
	
	public void deleteNotes() {
		notes = null;
	}
	
	public void deleteEducation() {
        education = null;
    }

    public void deleteHobbies() {
        hobbies = null;
    }
    
    public void deleteGender() {
        gender = null;
    }
	
    public void deleteBusinessArea() {
        activities = null;
    }
		
    public void deleteNumberOfContacts() {
        numberOfContacts = null;
    }
	
    public void deleteMaritalStatus() {
        maritalStatus = null;
    }
    
    public void deleteAboutMe() {
        aboutMe = null;
    }
    
    public void deleteOther() {
        other = null;        
    }
	
	/**
	 * Parameters are gathered in a fixed order: names and photo first, then each section in turn.
	 * Every list is diffed as a set, and every single field is diffed on its own. Each section
	 * adds delete params for this profile's entry and add params for the entry held by old
	 * whenever the two differ by equals().
	 */
	public ArrayList<NameValuePair> getModificationParams(Profile old) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.addAll(getMainDataModifications(old));
		params.addAll(getModificationParams(work, old.work));
		params.addAll(getModificationParams(birthday, old.birthday));
		params.addAll(getModificationParams(emailList, old.emailList));
		params.addAll(getModificationParams(mobileList, old.mobileList));
		params.addAll(getModificationParams(pttList, old.pttList));
		params.addAll(getModificationParams(phoneList, old.phoneList));
		params.addAll(getModificationParams(addressList, old.addressList));
		params.addAll(getModificationParams(notes, old.notes));
		params.addAll(getModificationParams(other, old.other));
		params.addAll(getModificationParams(aboutMe, old.aboutMe));
        params.addAll(getModificationParams(education, old.education));
        params.addAll(getModificationParams(hobbies, old.hobbies));
        params.addAll(getModificationParams(activities, old.activities));
        params.addAll(getModificationParams(gender, old.gender));
        params.addAll(getModificationParams(maritalStatus, old.maritalStatus));
        params.addAll(getModificationParams(numberOfContacts, old.numberOfContacts));

		return params;
	}

	/**
	 * Example: old.firsName "Ann" and firsName "Anna" give del_cpabFirstName=Anna followed by
	 * 0_add_cpabFirstName=Ann. If firsName is null, the del value becomes "". If old.firsName is
	 * null, only the del pair is added.
	 */
	public ArrayList<NameValuePair> getMainDataModifications(Profile old) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if ((old.firsName != null && ! old.firsName.equals(firsName)) || (old.firsName == null && firsName != null)) {
			params.add(new BasicNameValuePair("del_cpabFirstName", firsName != null ? firsName : ""));	
			if (old.firsName != null) {
				params.add(new BasicNameValuePair("0_add_cpabFirstName", old.firsName));
			}
		}
		
		if ((old.lastName != null && ! old.lastName.equals(lastName)) || (old.lastName == null && lastName != null)) {
			params.add(new BasicNameValuePair("del_cpabLastName", lastName != null ? lastName : ""));
			if (old.lastName != null) {
				params.add(new BasicNameValuePair("0_add_cpabLastName", old.lastName));
			}
		}
		
		// The photo pair is only added when old had neither a URL nor a Uri and this profile has
		// one of them; no pair is added for any other photo change.
		if (old.avatarUrl == null && old.avatarUri == null && (avatarUrl != null || avatarUri != null)) {
			params.add(new BasicNameValuePair("del_cpabPhoto", ""));
		}
		
		return params;
	}
	
	/**
	 * The first argument gets delete params and the second gets add params. Equal entries, or two
	 * nulls, give nothing. If one side is null, only the other side's params are produced.
	 */
	private ArrayList<NameValuePair> getModificationParams(ProfileData oldData, ProfileData newData) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if (oldData != null && ! oldData.equals(newData)) {
			params.addAll(oldData.getDeleteParams());
		}
		
		if (newData != null && !newData.equals(oldData)) {
			params.addAll(newData.getAddParams());
		}
		
		return params;
	}
	
	/**
	 * Both sides are copied before removeAll, so neither profile's list is changed. Example: first
	 * list [a, b], second list [b, c]: a gets delete params, c gets add params, and b, being in
	 * both, gets nothing. removeAll takes out every equal entry, so duplicates of a shared value
	 * are also skipped.
	 */
	private ArrayList<NameValuePair> getModificationParams(ArrayList<ProfileData> oldList, ArrayList<ProfileData> newList) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		ArrayList<ProfileData> toDeleteList = new ArrayList<ProfileData>(oldList);
		toDeleteList.removeAll(newList);
		for (ProfileData profileData : toDeleteList) {
			params.addAll(profileData.getDeleteParams());
		}
		
		ArrayList<ProfileData> toAddList = new ArrayList<ProfileData>(newList);
		toAddList.removeAll(oldList);
		for (ProfileData profileData : toAddList) {
			params.addAll(profileData.getAddParams());
		}

		return params;
	}
	
	/**
	 * Only the first value of each attribute list is used. A WorkData is made only if at least one
	 * of company, department or title exists, so a profile with none keeps work null.
	 */
	private void initWork(ProfileAttributes profileattributes) {
		String company = null, department = null, title = null;
		
		List<String> companyList = profileattributes.getCpabCompanyName();
		if (companyList.size() > 0) {
			company = companyList.get(0);
		}
		
		List<String> departmentList = profileattributes.getCpabDepartment();
		if (departmentList.size() > 0) {
			department = departmentList.get(0);
		}
		
		List<String> titleList = profileattributes.getCpabJobTitle();
		if (titleList.size() > 0) {
			title = titleList.get(0);
		}
		
		if (company != null || department != null || title != null) {
			work = new WorkData(company, department, title);
		}
	}	
	
	/**
	 * An empty list leaves birthday null. Otherwise the first entry is parsed with
	 * BirthdayData.inputDateFormat.
	 */
	private void initBirthday(ProfileAttributes profileattributes) {
		List<String> dateList = profileattributes.getCpabBirthday();
		
		try {
			if (dateList.size() > 0) {
			
				Date date = BirthdayData.inputDateFormat.parse(dateList.get(0));
				birthday = new BirthdayData(date);
			}
		} catch (ParseException ex) {
			// On a parse error the text is logged and birthday stays null, so the profile loads
			// without a birthday instead of failing.
			Ln.w(ex, "incorrect date format %s", dateList.get(0));
		}		
		
	}	
	
	/**
	 * Each attribute list maps to one data type: home mobiles to Home, work mobiles to Work, and
	 * the plain mobile list to Other. Every value becomes its own entry.
	 */
	private void initMobileList(ProfileAttributes profileattributes) {
		for (String mobileHome : profileattributes.getCpabHomeMobile()) {			
			mobileList.add(new GenericPhoneData(mobileHome, PhoneType.Mobile,  DataType.Home));
		}
		for (String mobileWork : profileattributes.getCpabWorkMobile()) {
			mobileList.add(new GenericPhoneData(mobileWork, PhoneType.Mobile, DataType.Work));
		}
		for (String mobile : profileattributes.getCpabMobile()) {
			mobileList.add(new GenericPhoneData(mobile, PhoneType.Mobile, DataType.Other));
		}
	}
	
	/**
	 * Same Home, Work and Other mapping as initMobileList, applied to landline numbers.
	 */
	private void initPhoneList(ProfileAttributes profileattributes) {
		for (String phoneHome : profileattributes.getCpabHomePhone()) {			
			phoneList.add(new GenericPhoneData(phoneHome, PhoneType.Phone,  DataType.Home));
		}
		for (String phoneWork : profileattributes.getCpabWorkPhone()) {
			phoneList.add(new GenericPhoneData(phoneWork, PhoneType.Phone, DataType.Work));
		}
		for (String phone : profileattributes.getCpabPhone()) {
			phoneList.add(new GenericPhoneData(phone, PhoneType.Phone, DataType.Other));
		}
	}	

	/**
	 * Same mapping for the three PTT attribute lists.
	 */
	private void initPTTList(ProfileAttributes profileattributes) {
		for (String pTTHome : profileattributes.getCpabPTTHome()) {			
			pttList.add(new GenericPhoneData(pTTHome, PhoneType.Ptt,  DataType.Home));
		}
		for (String pTTWork : profileattributes.getCpabPTTWork()) {
			pttList.add(new GenericPhoneData(pTTWork, PhoneType.Ptt, DataType.Work));
		}
		for (String pTTOther : profileattributes.getCpabPTTOther()) {
			pttList.add(new GenericPhoneData(pTTOther, PhoneType.Ptt, DataType.Other));
		}
	}

	/**
	 * The plain email list maps to Home, business emails to Work, and the other-email list to
	 * Other.
	 */
	private void initEmailList(ProfileAttributes profileattributes) {
		for (String email : profileattributes.getCpabEmail()) {
			emailList.add(new EmailData(email, DataType.Home));
		}
		for (String email : profileattributes.getCpabBusinessEmail()) {
		    emailList.add(new EmailData(email, DataType.Work));
        }

		for (String email : profileattributes.getCpabOtherEmail()) {
			emailList.add(new EmailData(email, DataType.Other));
		}
	}

	/**
	 * Each address part takes the first value of its attribute list. An address is added only when
	 * at least one part exists, so a profile with no home data gets no blank home entry.
	 */
	private void initHomeAddress(ProfileAttributes profileattributes) {
		String street = null, city = null, state = null, zip = null, country = null;
		
		List<String> streetList = profileattributes.getCpabHomeStreet();
		if (streetList.size() > 0) {
			street = streetList.get(0);
		}
		
		List<String> cityList = profileattributes.getCpabHomeCity();
		if (cityList.size() > 0) {
			city = cityList.get(0);
		}
		
		List<String> stateList = profileattributes.getCpabHomeState();
		if (stateList.size() > 0) {
			state = stateList.get(0);
		}
		
		List<String> zipList= profileattributes.getCpabHomeZip();
		if (zipList.size() > 0) {
			zip= zipList.get(0);
		}
		
		List<String> countryList = profileattributes.getCpabHomeCountry();
		if (countryList.size() > 0) {
			country = countryList.get(0);
		}

		if (street != null || city != null || state != null || zip != null || country != null) {
			addressList.add(new AddressData(street, city, state, zip, country, DataType.Home));
		}
	}
	
	/**
	 * Home, work and other addresses are added in this order, which is the order addressList then
	 * holds.
	 */
	private void initAllAddress(ProfileAttributes profileattributes) {
		initHomeAddress(profileattributes);
		initWorkAddress(profileattributes);
		initOtherAddress(profileattributes);
	}
	
	/**
	 * Only the first notes value is kept; any further values in the list are ignored.
	 */
	private void initNotes(ProfileAttributes profileattributes) {
		List<String> notesList = profileattributes.getCpabNotes();
		if (notesList.size() > 0) {
			notes = new GenericTextFieldData(notesList.get(0), TextType.Notes);
		}
	}
	
	private void initOther(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabOther();
        if (list.size() > 0) {
            other = new GenericTextFieldData(list.get(0), TextType.Other);
        }
	}
	
	private void initAboutMe(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabAboutMe();
	    if (list.size() > 0) {
	        aboutMe = new GenericTextFieldData(list.get(0), TextType.AboutMe);
	    }
	}
	
	private void initEducation(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabEducation();
	    if (list.size() > 0) {
	        education = new GenericTextFieldData(list.get(0), TextType.Education);
	    }
	}
	
	private void initHobbies(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabHobbies();
	    if (list.size() > 0) {
	        hobbies = new GenericTextFieldData(list.get(0), TextType.Hobbies);
	    }
	}

	/**
	 * The first raw value is handed to GenderData unchanged.
	 */
	private void initGender(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabGender();
	    if (list.size() > 0) {
	        gender = new GenderData(list.get(0));
	    }
	}
	
	/**
	 * Fills numberOfContacts from the first entry of its attribute list.
	 */
	private void initNextelContacts(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabNextelContacts();
	    if (list.size() > 0) {
	        numberOfContacts = new NumberOfContactsData(list.get(0));
	    }
	}

	/**
	 * Fills maritalStatus from the first value of the status attribute list.
	 */
	private void initMaritalStatus(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabStatus();
	    if (list.size() > 0) {
	        maritalStatus = new MaritalStatusData(list.get(0));
	    }
	}
	
	/**
	 * The activities attribute is stored with the BusinessArea text type, which ties it to
	 * getBusinessArea and addBusinessArea.
	 */
	private void initActivities(ProfileAttributes profileattributes) {
	    List<String> list = profileattributes.getCpabActivities();
	    if (list.size() > 0) {
	        activities = new GenericTextFieldData(list.get(0), GenericTextFieldData.TextType.BusinessArea);
	    }
	}	
	
	/**
	 * Mirrors initHomeAddress, using the work attribute lists and the Work type.
	 */
	private void initWorkAddress(ProfileAttributes profileattributes) {
		String street = null, city = null, state = null, zip = null, country = null;
		
		List<String> streetList = profileattributes.getCpabWorkStreet();
		if (streetList.size() > 0) {
			street = streetList.get(0);
		}
		
		List<String> cityList = profileattributes.getCpabWorkCity();
		if (cityList.size() > 0) {
			city = cityList.get(0);
		}
		
		List<String> stateList = profileattributes.getCpabWorkState();
		if (stateList.size() > 0) {
			state = stateList.get(0);
		}
		
		List<String> zipList= profileattributes.getCpabWorkZip();
		if (zipList.size() > 0) {
			zip= zipList.get(0);
		}
		
		List<String> countryList = profileattributes.getCpabWorkCountry();
		if (countryList.size() > 0) {
			country = countryList.get(0);
		}
		
		if (street != null || city != null || state != null || zip != null || country != null) {
			addressList.add(new AddressData(street, city, state, zip, country, DataType.Work));
		}
		
	}
	
	/**
	 * Mirrors initHomeAddress, using the other attribute lists and the Other type.
	 */
	private void initOtherAddress(ProfileAttributes profileattributes) {
		String street = null, city = null, state = null, zip = null, country = null;
		
		List<String> streetList = profileattributes.getCpabOtherStreet();
		if (streetList.size() > 0) {
			street = streetList.get(0);
		}
		
		List<String> cityList = profileattributes.getCpabOtherCity();
		if (cityList.size() > 0) {
			city = cityList.get(0);
		}
		
		List<String> stateList = profileattributes.getCpabOtherState();
		if (stateList.size() > 0) {
			state = stateList.get(0);
		}
		
		List<String> zipList= profileattributes.getCpabOtherZip();
		if (zipList.size() > 0) {
			zip= zipList.get(0);
		}
		
		List<String> countryList = profileattributes.getCpabOtherCountry();
		if (countryList.size() > 0) {
			country = countryList.get(0);
		}
		
		if (street != null || city != null || state != null || zip != null || country != null) {
			addressList.add(new AddressData(street, city, state, zip, country, DataType.Other));
		}
		
	}		
	
	/**
	 * Takes the first photo entry, appends user and domain query parameters from Utils, and passes
	 * the result to Utils.getProfilePhotoAppLinkURL. For example, an entry u becomes
	 * u&userName=<user>&domainName=<domain> before that call. An empty photo list gives null, so
	 * no avatar URL is set.
	 */
	private String getPhoto(ProfileAttributes profileattributes) {
		if (!Utils.isEmptyList(profileattributes.getCpabPhoto())) {
			String urlStr = profileattributes.getCpabPhoto().get(0);
			String params = String.format("&userName=%s&domainName=%s", Utils.getUser(), Utils.getDomain());
			return Utils.getProfilePhotoAppLinkURL(urlStr + params);
		} else {
			return null;
		}
	}
}
