/*
 * Holds a result flag together with one profile record, which is an id plus an attributes object
 * made mostly of string lists. SelfProfileData owns a Profile, and the Profile references a
 * ProfileAttributes. Each level is reachable both through public fields and through plain getters
 * and setters, so either path reads and changes the same state. The few string fields have getters
 * that substitute a fixed default when the stored value is null or empty, while the list getters
 * return the stored list itself. Profile and ProfileAttributes define value equality and hashing,
 * whereas SelfProfileData keeps the identity-based behaviour inherited from Object.
 */
package com.soldaria.android.user;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * It has no equals or hashCode override, so two instances with identical contents still compare
 * unequal and hash by identity, which matters if they are placed in sets or used as map keys.
 */
public class SelfProfileData
{
    /**
     * Starts false, so a freshly constructed instance reports failure until setSuccess(true) or a
     * direct field write changes it.
     */
    boolean        success = false;
    /**
     * Created eagerly so getProfile() on a new instance returns a Profile rather than null;
     * setProfile(null) removes that guarantee. The new Profile itself still has a null id and null
     * attributes.
     */
    Profile        profile = new Profile();

    public SelfProfileData()
    {
    }

    @Override
    public String toString()
    {
        // Embeds profile.toString(), which in turn prints the attributes, so the output can be
        // long; a null profile is printed as the text null by string concatenation rather than
        // throwing.
        return "SelfProfileData [success=" + success + ", profile=" + profile + "]";
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public Profile getProfile()
    {
        return profile;
    }

    /**
     * Stores the given reference without copying, so later changes made through the caller's
     * Profile reference show up here.
     */
    public void setProfile(Profile profile)
    {
        this.profile = profile;
    }

    /**
     * Pairs an identifier with its attribute set; value equality and hashing cover exactly these
     * two fields.
     */
    public static class Profile
    {
        public String            id;
        /**
         * Unlike the profile field of the outer class, this is not created by the constructor, so
         * callers must check for null before reading attribute values from a new Profile.
         */
        public ProfileAttributes attributes;

        /**
         * Leaves both id and attributes null; nothing here allocates a ProfileAttributes.
         */
        public Profile()
        {
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public ProfileAttributes getAttributes()
        {
            return attributes;
        }

        public void setAttributes(ProfileAttributes attributes)
        {
            this.attributes = attributes;
        }

        /**
         * Combines attributes and then id with the usual 31 multiplier, counting null as 0.
         * Example: with both fields null, result goes 1 to 31*1+0 = 31 to 31*31+0 = 961. The
         * attributes contribution comes from ProfileAttributes.hashCode, so only the lists that
         * method reads affect it.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        /**
         * Uses exact class comparison rather than instanceof, so an instance of any subclass of
         * Profile never equals a plain Profile even with the same fields. Comparisons are
         * null-safe: two null ids, or two null attributes, count as matching.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            Profile other = (Profile) obj;
            // Delegates to ProfileAttributes.equals, which compares only a subset of its lists, so
            // two Profiles whose attributes differ only in, for example, pts or badges are still
            // equal.
            if (attributes == null)
            {
                if (other.attributes != null)
                {
                    return false;
                }
            }
            else if (!attributes.equals(other.attributes))
            {
                return false;
            }
            if (id == null)
            {
                if (other.id != null)
                {
                    return false;
                }
            }
            else if (!id.equals(other.id))
            {
                return false;
            }
            return true;
        }

        @Override
        public String toString()
        {
            // The attributes part comes from ProfileAttributes.toString, which prints only
            // selected lists and not the pts, lvl, pts_n, profile_level or badges values.
            return "(Own)Profile [id=" + id + ", attributes=" + attributes + "]";
        }
    }

    /**
     * Four nullable strings with defaulting getters, plus many independent string lists that start
     * out empty. Only the first-name and last-name lists have a single-value getter that picks
     * element 0; every other list is returned whole.
     */
    public static class ProfileAttributes
    {

        /**
         * These four strings are null until set. Read them through their getters to get the
         * defaults ("0", or "1" for lvl), since reading the public field directly yields the raw
         * null or empty value.
         */
        public String                      pts               = null;
        public String                      lvl               = null;
        public String                      pts_n             = null;
        public String                      profile_level     = null;
        /**
         * Every list below starts as its own empty ArrayList with initial capacity 0, so getters
         * return a non-null, mutable list on a fresh instance, and adding to it changes this
         * object's state. Setters may replace a list with null, after which getCpabFirstName,
         * getCpabLastName or a direct add on that list throws NullPointerException.
         */
        public List<String>                badges            = new ArrayList<String>(0);

        /**
         * Kept separately from the first-name and last-name lists; nothing in this class derives
         * one of them from the others.
         */
        public List<String>                cpabFullName      = new ArrayList<String>(0);
        /**
         * Read as a single value through getCpabLastName(), or as the whole list through
         * getCpabLastNameList(); the setter takes the list form.
         */
        public List<String>                cpabLastName      = new ArrayList<String>(
                0);
        /**
         * Same pattern as the last name: getCpabFirstName() returns element 0 or an empty string,
         * and getCpabFirstNameList() returns the list.
         */
        public List<String>                cpabFirstName     = new ArrayList<String>(
                0);
        public List<String>                cpabSearchCountry = new ArrayList<String>(
                0);
        public List<String>                cpabOther         = new ArrayList<String>(
                0);
        public List<String>                cpabPhoto         = new ArrayList<String>(
                0);
        public List<String>                cpabCompanyName   = new ArrayList<String>(
                0);
        public List<String>                cpabDepartment    = new ArrayList<String>(
                0);
        public List<String>                cpabJobTitle      = new ArrayList<String>(
                0);
        public List<String>                cpabBirthday      = new ArrayList<String>(
                0);

        /**
         * Of the address lists, only cpabWorkStreet takes part in equals, hashCode and toString.
         * The city, state, zip and country lists here, and the home and other address lists below,
         * are ignored by all three.
         */
        public List<String>                cpabWorkStreet    = new ArrayList<String>(
                0);
        public List<String>                cpabWorkCity      = new ArrayList<String>(
                0);
        public List<String>                cpabWorkState     = new ArrayList<String>(
                0);
        public List<String>                cpabWorkZip       = new ArrayList<String>(
                0);
        public List<String>                cpabWorkCountry   = new ArrayList<String>(
                0);
        public List<String>                cpabHomeStreet    = new ArrayList<String>(
                0);
        public List<String>                cpabHomeCity      = new ArrayList<String>(
                0);
        public List<String>                cpabHomeState     = new ArrayList<String>(
                0);
        public List<String>                cpabHomeZip       = new ArrayList<String>(
                0);
        public List<String>                cpabHomeCountry   = new ArrayList<String>(
                0);

        public List<String>                cpabOtherStreet   = new ArrayList<String>(
                0);
        public List<String>                cpabOtherCity     = new ArrayList<String>(
                0);
        public List<String>                cpabOtherState    = new ArrayList<String>(
                0);
        public List<String>                cpabOtherZip      = new ArrayList<String>(
                0);
        public List<String>                cpabOtherCountry  = new ArrayList<String>(
                0);

        /**
         * Of the three email lists, only cpabEmail is part of equals, hashCode and toString;
         * cpabOtherEmail and cpabBusinessEmail can differ between equal objects and are never
         * printed.
         */
        public List<String>                cpabEmail         = new ArrayList<String>(
                0);
        public List<String>                cpabOtherEmail    = new ArrayList<String>(
                0);
	public List<String>                cpabBusinessEmail    = new ArrayList<String>(
                0);
	/**
	 * These lists take part in equality unevenly. cpabWorkMobile, cpabWorkPhone, cpabPhone,
	 * cpabOtherPhone and cpabHomePhone are compared in equals, while cpabMobile and cpabHomeMobile
	 * are not. Of the compared ones, only cpabWorkMobile and cpabOtherPhone also feed hashCode.
	 */
	public List<String>                cpabWorkMobile    = new ArrayList<String>(0);
	public List<String>                cpabMobile          = new ArrayList<String>(0);	
	public List<String>                cpabHomeMobile    = new ArrayList<String>(0);
	public List<String>                cpabWorkPhone    = new ArrayList<String>(0);
	public List<String>                cpabPhone    = new ArrayList<String>(0);
	public List<String>                cpabOtherPhone    = new ArrayList<String>(0);
	public List<String>                cpabHomePhone    = new ArrayList<String>(0);

        /**
         * The three PTT lists are compared in equals and printed by toString but left out of
         * hashCode, which is permitted because equal objects still produce equal hashes.
         */
        public List<String>                cpabPTTWork       = new ArrayList<String>(
                0);
        public List<String>                cpabPTTOther      = new ArrayList<String>(
                0);
        public List<String>                cpabPTTHome       = new ArrayList<String>(
                0);
        
        /**
         * cpabNotes, cpabAboutMe and cpabEducation appear in none of equals, hashCode or toString.
         * cpabHobbies and cpabGender are printed by toString only, with hobbies under the label
         * cpabInterests.
         */
        public List<String>                cpabNotes          = new ArrayList<String>(
		0);
        public List<String>                cpabAboutMe        = new ArrayList<String>(
		0);
        public List<String>                cpabEducation      = new ArrayList<String>(
		0);
        public List<String>                cpabHobbies        = new ArrayList<String>(
		0);
        public List<String>                cpabGender        = new ArrayList<String>(
		0);
        
        /**
         * Printed by toString but excluded from equals and hashCode, like cpabStatus and
         * cpabActivities below.
         */
        public List<String>                cpabNextelContacts        = new ArrayList<String>(
		0);
        
		public List<String>                cpabStatus  = new ArrayList<String>(0);
        public List<String>                cpabActivities = new ArrayList<String>(0);
		
       
        
        /**
         * Empty because all state comes from the field initializers; when it returns, every list
         * is already allocated and the four strings are null.
         */
        public ProfileAttributes()
        {
        }

        
        /**
         * TextUtils.isEmpty treats both null and a zero-length string as empty, so an unset or
         * blank value reads as "0". A whitespace-only string such as " " is not empty and is
         * returned unchanged, and storing "" still reads back as "0".
         */
        public String getProfile_level() {
			return TextUtils.isEmpty(profile_level) ? "0" : profile_level;
		}

		/**
		 * Stores the raw value, so after setProfile_level(null) the field is null while the getter
		 * still reports "0"; callers that read the public field directly see the difference.
		 */
		public void setProfile_level(String profile_level) {
			this.profile_level = profile_level;
		}

        public String getPts() {
			return TextUtils.isEmpty(pts) ? "0" : pts;
		}

		public void setPts(String pts) {
			this.pts = pts;
		}


		/**
		 * Unlike the other three defaults, a null or empty lvl reads as "1" rather than "0".
		 */
		public String getLvl() {
			return TextUtils.isEmpty(lvl) ? "1" : lvl;
		}


		public void setLvl(String lvl) {
			this.lvl = lvl;
		}


		/**
		 * Follows the same null-or-empty rule as getPts, with default "0".
		 */
		public String getPts_n() {
			return TextUtils.isEmpty(pts_n) ? "0" : pts_n;
		}


		public void setPts_n(String pts_n) {
			this.pts_n = pts_n;
		}


		/**
		 * Returns the live list; badges is not compared in equals, hashed or printed by toString.
		 */
		public List<String> getBadges() {
			return badges;
		}


		public void setBadges(List<String> badges) {
			this.badges = badges;
		}

		public List<String> getCpabNotes() {
			return cpabNotes;
		}


		public void setCpabNotes(List<String> cpabNotes) {
			this.cpabNotes = cpabNotes;
		}
		
		public List<String> getCpabAboutMe() {
			return cpabAboutMe;
		}


		public void setCpabAboutMe(List<String> cpabAboutMe) {
			this.cpabAboutMe = cpabAboutMe;
		}


		public List<String> getCpabEducation() {
				return cpabEducation;
			}


		public List<String> getCpabHobbies() {
				return cpabHobbies;
			}
		
		public List<String> getCpabGender() {
				return cpabGender;
			}


		public void setCpabHobbies(List<String> cpabHobbies) {
				this.cpabHobbies = cpabHobbies;
			}
		
		public void setCpabGender(List<String> cpabGender) {
				this.cpabGender = cpabGender;
			}


		public void setCpabEducation(List<String> cpabEducation) {
				this.cpabEducation = cpabEducation;
			}

		public List<String> getCpabOtherStreet() {
			return cpabOtherStreet;
		}


		public void setCpabOtherStreet(List<String> cpabOtherStreet) {
			this.cpabOtherStreet = cpabOtherStreet;
		}


		public List<String> getCpabOtherCity() {
			return cpabOtherCity;
		}


		public void setCpabOtherCity(List<String> cpabOtherCity) {
			this.cpabOtherCity = cpabOtherCity;
		}


		public List<String> getCpabOtherState() {
			return cpabOtherState;
		}


		public void setCpabOtherState(List<String> cpabOtherState) {
			this.cpabOtherState = cpabOtherState;
		}


		public List<String> getCpabOtherZip() {
			return cpabOtherZip;
		}


		public void setCpabOtherZip(List<String> cpabOtherZip) {
			this.cpabOtherZip = cpabOtherZip;
		}


		public List<String> getCpabOtherCountry() {
			return cpabOtherCountry;
		}


		public void setCpabOtherCountry(List<String> cpabOtherCountry) {
			this.cpabOtherCountry = cpabOtherCountry;
		}


		public List<String> getCpabHomeStreet() {
			return cpabHomeStreet;
		}


		public void setCpabHomeStreet(List<String> cpabHomeStreet) {
			this.cpabHomeStreet = cpabHomeStreet;
		}


		public List<String> getCpabHomeCity() {
			return cpabHomeCity;
		}


		public void setCpabHomeCity(List<String> cpabHomeCity) {
			this.cpabHomeCity = cpabHomeCity;
		}


		public List<String> getCpabHomeState() {
			return cpabHomeState;
		}


		public void setCpabHomeState(List<String> cpabHomeState) {
			this.cpabHomeState = cpabHomeState;
		}


		public List<String> getCpabHomeZip() {
			return cpabHomeZip;
		}


		public void setCpabHomeZip(List<String> cpabHomeZip) {
			this.cpabHomeZip = cpabHomeZip;
		}


		public List<String> getCpabHomeCountry() {
			return cpabHomeCountry;
		}


		public void setCpabHomeCountry(List<String> cpabHomeCountry) {
			this.cpabHomeCountry = cpabHomeCountry;
		}


		public List<String> getCpabWorkCity() {
			return cpabWorkCity;
		}


		public void setCpabWorkCity(List<String> cpabWorkCity) {
			this.cpabWorkCity = cpabWorkCity;
		}


		public List<String> getCpabWorkState() {
			return cpabWorkState;
		}


		public void setCpabWorkState(List<String> cpabWorkState) {
			this.cpabWorkState = cpabWorkState;
		}


		public List<String> getCpabWorkZip() {
			return cpabWorkZip;
		}


		public void setCpabWorkZip(List<String> cpabWorkZip) {
			this.cpabWorkZip = cpabWorkZip;
		}


		public List<String> getCpabWorkCountry() {
			return cpabWorkCountry;
		}


		public void setCpabWorkCountry(List<String> cpabWorkCountry) {
			this.cpabWorkCountry = cpabWorkCountry;
		}


		public List<String> getCpabBirthday() {
			return cpabBirthday;
		}


		public void setCpabBirthday(List<String> cpabBirthday) {
			this.cpabBirthday = cpabBirthday;
		}


		public List<String> getCpabCompanyName() {
			return cpabCompanyName;
		}


		public void setCpabCompanyName(List<String> cpabCompanyName) {
			this.cpabCompanyName = cpabCompanyName;
		}


		public List<String> getCpabDepartment() {
			return cpabDepartment;
		}


		public void setCpabDepartment(List<String> cpabDepartment) {
			this.cpabDepartment = cpabDepartment;
		}


		public List<String> getCpabJobTitle() {
			return cpabJobTitle;
		}


		public void setCpabJobTitle(List<String> cpabJobTitle) {
			this.cpabJobTitle = cpabJobTitle;
		}


		public List<String> getCpabWorkPhone() {
			return cpabWorkPhone;
		}
		
		public void setCpabWorkPhone(List<String> cpabWorkPhone) {
			this.cpabWorkPhone = cpabWorkPhone;
		}


		public List<String> getCpabPhone() {
			return cpabPhone;
		}


		public void setCpabPhone(List<String> cpabPhone) {
			this.cpabPhone = cpabPhone;
		}


		public List<String> getCpabOtherPhone() {
			return cpabOtherPhone;
		}


		public void setCpabOtherPhone(List<String> cpabOtherPhone) {
			this.cpabOtherPhone = cpabOtherPhone;
		}


		public List<String> getCpabHomePhone() {
			return cpabHomePhone;
		}


		public void setCpabHomePhone(List<String> cpabHomePhone) {
			this.cpabHomePhone = cpabHomePhone;
		}


		public List<String> getCpabWorkStreet()
        {
            return cpabWorkStreet;
        }

        public void setCpabWorkStreet(List<String> cpabWorkStreet)
        {
            this.cpabWorkStreet = cpabWorkStreet;
        }

        public List<String> getCpabFullName()
        {
            return cpabFullName;
        }

        public void setCpabFullName(List<String> cpabFullName)
        {
            this.cpabFullName = cpabFullName;
        }

        public List<String> getCpabOther()
        {
            return cpabOther;
        }

        public void setCpabOther(List<String> cpabOther)
        {
            this.cpabOther = cpabOther;
        }

        public List<String> getCpabEmail()
        {
            return cpabEmail;
        }

        /**
         * Like every list setter here, this keeps the caller's reference instead of copying it.
         * Later changes through that reference are visible through this object and can change the
         * results of equals and hashCode, since both read cpabEmail; that matters if the object is
         * already stored in a hash-based collection.
         */
        public void setCpabEmail(List<String> cpabEmail)
        {
            this.cpabEmail = cpabEmail;
        }

        public List<String> getCpabPhoto()
        {
            return cpabPhoto;
        }

        public void setCpabPhoto(List<String> cpabPhoto)
        {
            this.cpabPhoto = cpabPhoto;
        }

		public List<String> getCpabWorkMobile() {
			return cpabWorkMobile;
		}



		public void setCpabWorkMobile(List<String> cpabWorkMobile) {
			this.cpabWorkMobile = cpabWorkMobile;
		}

		
		/**
		 * Exposes the full last-name list because getCpabLastName() is taken by the single-value
		 * form, which returns only element 0.
		 */
		public List<String> getCpabLastNameList() {
			return cpabLastName;
		}


		public List<String> getCpabPTTWork()
		{
			return cpabPTTWork;
		}


		public void setCpabPTTWork(List<String> cpabPTTWork)
		{
			this.cpabPTTWork = cpabPTTWork;
		}


		public List<String> getCpabPTTOther()
		{
			return cpabPTTOther;
		}


		public void setCpabPTTOther(List<String> cpabPTTOther)
		{
			this.cpabPTTOther = cpabPTTOther;
		}


		public List<String> getCpabPTTHome()
		{
			return cpabPTTHome;
		}


		public void setCpabPTTHome(List<String> cpabPTTHome)
		{
			this.cpabPTTHome = cpabPTTHome;
		}
		

		public List<String> getCpabOtherEmail() {
			return cpabOtherEmail;
		}


		public void setCpabOtherEmail(List<String> cpabOtherEmail) {
			this.cpabOtherEmail = cpabOtherEmail;
		}


		public List<String> getCpabBusinessEmail() {
			return cpabBusinessEmail;
		}


		public void setCpabBusinessEmail(List<String> cpabBusinessEmail) {
			this.cpabBusinessEmail = cpabBusinessEmail;
		}


		public List<String> getCpabMobile() {
			return cpabMobile;
		}


		public void setCpabMobile(List<String> cpabMobile) {
			this.cpabMobile = cpabMobile;
		}


		public List<String> getCpabHomeMobile() {
			return cpabHomeMobile;
		}


		public void setCpabHomeMobile(List<String> cpabHomeMobile) {
			this.cpabHomeMobile = cpabHomeMobile;
		}


		/**
		 * Returns the first list element, or "" when the list is empty; for example, ["A", "B"]
		 * yields "A". It throws NullPointerException if the list was replaced with null through
		 * setCpabLastName. It returns String while the matching setter takes a List.
		 */
		public String getCpabLastName()
        {
            return cpabLastName.size() > 0 ? cpabLastName.get(0) : "";
        }

		public void setCpabLastName(List<String> cpabLastName)
		{
			this.cpabLastName = cpabLastName;
		}

		public List<String> getCpabSearchCountry()
		{
			return cpabSearchCountry;
		}


		public void setCpabSearchCountry(List<String> cpabSearchCountry)
		{
			this.cpabSearchCountry = cpabSearchCountry;
		}


		public List<String> getCpabFirstNameList() {
			return cpabFirstName;
		}
		
		/**
		 * Same rule as getCpabLastName: element 0 of the first-name list, "" when it is empty, and
		 * NullPointerException if the list was set to null.
		 */
		public String getCpabFirstName()
        {
            return cpabFirstName.size() > 0 ? cpabFirstName.get(0) : "";
        }


		public void setCpabFirstName(List<String> cpabFirstName)
		{
			this.cpabFirstName = cpabFirstName;
		}

		public List<String> getCpabNextelContacts(){
			return cpabNextelContacts;
		}
		
		public void setCpabNextelContacts(List<String> cpabNextelContacts){
			this.cpabNextelContacts = cpabNextelContacts;
		}
		
		public List<String> getCpabStatus() {
			return cpabStatus;
		}

		public void setCpabStatus(List<String> cpabStatus) {
			this.cpabStatus = cpabStatus;
		}
		
		public List<String> getCpabActivities() {
			return cpabActivities;
		}
		
		public void setCpabActivities( List<String> cpabActivities ){
			this.cpabActivities = cpabActivities;
		}


		/**
		 * Prints a fixed subset of lists in a fixed order using each list's own toString, so an
		 * empty list shows as [] and a null one as null. Hobbies appear under the label
		 * cpabInterests. The pts, lvl, pts_n, profile_level and badges values, plus most address,
		 * email and note lists, are not printed.
		 */
		@Override
        public String toString()
        {
            return "["
					+"cpabFullName=" + cpabFullName
					+ ", cpabWorkStreet=" + cpabWorkStreet
					+ ", cpabOther=" + cpabOther
					+ ", cpabEmail=" + cpabEmail
					+ ", cpabPhoto=" + cpabPhoto
					+ ", cpabWorkMobile=" + cpabWorkMobile
					+ ", cpabHomeMobile=" + cpabHomeMobile
					+ ", cpabMobile=" + cpabMobile
					+ ", cpabWorkPhone=" + cpabWorkPhone 
					+ ", cpabHomePhone=" + cpabHomePhone
					+ ", cpabOtherPhone=" + cpabOtherPhone
					+ ", cpabPhone=" + cpabPhone
					+ ", cpabPTTWork=" + cpabPTTWork
					+ ", cpabPTTHome=" + cpabPTTHome
					+ ", cpabPTTOther=" + cpabPTTOther
					+ ", cpabLastName=" + cpabLastName
					+ ", cpabCompanyName=" + cpabCompanyName
					+ ", cpabDepartment=" + cpabDepartment
					+ ", cpabJobTitle=" + cpabJobTitle
					+ ", cpabSearchCountry=" + cpabSearchCountry
					+ ", cpabFirstName=" + cpabFirstName
					+ ", cpabBirthday=" + cpabBirthday
					+ ", cpabInterests=" + cpabHobbies
					+ ", cpabGender=" + cpabGender
					+ ", cpabNextelContacts=" + cpabNextelContacts
					+ ", cpabStatus=" + cpabStatus
					+ ", cpabActivities=" + cpabActivities
					+ "]";
        }

        /**
         * Hashes ten of the lists in this order, each with the 31-multiplier step and 0 for null.
         * An empty list hashes to 1 under the List contract, so on a fresh instance result goes 1
         * to 32 to 993 and onward, wrapping on int overflow. Each list hashed here is also
         * compared in equals, which keeps equal objects at equal hashes; any list added here must
         * also be added to equals.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((cpabEmail == null) ? 0 : cpabEmail.hashCode());
            result = prime * result + ((cpabFirstName == null) ? 0 : cpabFirstName.hashCode());
            result = prime * result + ((cpabFullName == null) ? 0 : cpabFullName.hashCode());
            result = prime * result + ((cpabWorkStreet == null) ? 0 : cpabWorkStreet.hashCode());
            result = prime * result + ((cpabLastName == null) ? 0 : cpabLastName.hashCode());
            result = prime * result + ((cpabOther == null) ? 0 : cpabOther.hashCode());
            result = prime * result + ((cpabOtherPhone == null) ? 0 : cpabOtherPhone.hashCode());
            result = prime * result + ((cpabPhoto == null) ? 0 : cpabPhoto.hashCode());
            result = prime * result + ((cpabSearchCountry == null) ? 0 : cpabSearchCountry.hashCode());
            result = prime * result + ((cpabWorkMobile == null) ? 0 : cpabWorkMobile.hashCode());
            return result;
        }

        /**
         * Compares twenty of the lists with null-safe List.equals, which works element by element
         * and is order-sensitive, so ["a", "b"] and ["b", "a"] differ. Exact class comparison
         * means a subclass instance never equals a plain ProfileAttributes. The four strings and
         * all other lists are ignored, so objects with different pts values or home addresses can
         * still be equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            ProfileAttributes other = (ProfileAttributes) obj;
            if (cpabEmail == null)
            {
                if (other.cpabEmail != null)
                {
                    return false;
                }
            }
            else if (!cpabEmail.equals(other.cpabEmail))
            {
                return false;
            }
            if (cpabFirstName == null)
            {
                if (other.cpabFirstName != null)
                {
                    return false;
                }
            }
            else if (!cpabFirstName.equals(other.cpabFirstName))
            {
                return false;
            }
            if (cpabWorkStreet == null)
            {
                if (other.cpabWorkStreet != null)
                {
                    return false;
                }
            }
            else if (!cpabWorkStreet.equals(other.cpabWorkStreet))
            {
                return false;
            }
            if (cpabFullName == null)
            {
                if (other.cpabFullName != null)
                {
                    return false;
                }
            }
            else if (!cpabFullName.equals(other.cpabFullName))
            {
                return false;
            }
            if (cpabLastName == null)
            {
                if (other.cpabLastName != null)
                {
                    return false;
                }
            }
            else if (!cpabLastName.equals(other.cpabLastName))
            {
                return false;
            }
            if (cpabOther == null)
            {
                if (other.cpabOther != null)
                {
                    return false;
                }
            }
            else if (!cpabOther.equals(other.cpabOther))
            {
                return false;
            }
            if (cpabPhoto == null)
            {
                if (other.cpabPhoto != null)
                {
                    return false;
                }
            }
            else if (!cpabPhoto.equals(other.cpabPhoto))
            {
                return false;
            }
            if (cpabSearchCountry == null)
            {
                if (other.cpabSearchCountry != null)
                {
                    return false;
                }
            }
            else if (!cpabSearchCountry.equals(other.cpabSearchCountry))
            {
                return false;
            }
            if (cpabWorkMobile == null)
            {
                if (other.cpabWorkMobile != null)
                {
                    return false;
                }
            }
            else if (!cpabWorkMobile.equals(other.cpabWorkMobile))
            {
                return false;
            }
            // From here on, the compared lists are not hashed, except cpabOtherPhone. Objects that
            // differ only in these lists share a hash but compare unequal, which the hashing
            // contract allows.
            if (cpabHomePhone == null)
            {
                if (other.cpabHomePhone != null)
                {
                    return false;
                }
            }
            else if (!cpabHomePhone.equals(other.cpabHomePhone))
            {
                return false;
            }
            if (cpabWorkPhone == null)
            {
                if (other.cpabWorkPhone != null)
                {
                    return false;
                }
            }
            else if (!cpabWorkPhone.equals(other.cpabWorkPhone))
            {
                return false;
            }
            if (cpabOtherPhone == null)
            {
                if (other.cpabOtherPhone != null)
                {
                    return false;
                }
            }
            else if (!cpabOtherPhone.equals(other.cpabOtherPhone))
            {
                return false;
            }
            if (cpabPhone== null)
            {
                if (other.cpabPhone != null)
                {
                    return false;
                }
            }
            else if (!cpabPhone.equals(other.cpabPhone))
            {
                return false;
            }
            if (cpabPTTHome == null)
            {
                if (other.cpabPTTHome != null)
                {
                    return false;
                }
            }
            else if (!cpabPTTHome.equals(other.cpabPTTHome))
            {
                return false;
            }
            if (cpabPTTWork == null)
            {
                if (other.cpabPTTWork != null)
                {
                    return false;
                }
            }
            else if (!cpabPTTWork.equals(other.cpabPTTWork))
            {
                return false;
            }
            if (cpabPTTOther == null)
            {
                if (other.cpabPTTOther != null)
                {
                    return false;
                }
            }
            else if (!cpabPTTOther.equals(other.cpabPTTOther))
            {
                return false;
            }
            // Company, department, job title and birthday take part only in equality; toString
            // prints them, but hashCode does not read them.
            if (cpabCompanyName == null)
            {
                if (other.cpabCompanyName != null)
                {
                    return false;
                }
            }
            else if (!cpabCompanyName.equals(other.cpabCompanyName))
            {
                return false;
            }
            if (cpabDepartment == null)
            {
                if (other.cpabDepartment != null)
                {
                    return false;
                }
            }
            else if (!cpabDepartment.equals(other.cpabDepartment))
            {
                return false;
            }
            if (cpabJobTitle == null)
            {
                if (other.cpabJobTitle != null)
                {
                    return false;
                }
            }
            else if (!cpabJobTitle.equals(other.cpabJobTitle))
            {
                return false;
            }
            if (cpabBirthday == null)
            {
                if (other.cpabBirthday != null)
                {
                    return false;
                }
            }
            else if (!cpabBirthday.equals(other.cpabBirthday))
            {
                return false;
            }
            // Reached only when all twenty compared lists match, each being null on both sides or
            // equal by List.equals.
            return true;
        }

    }

}
