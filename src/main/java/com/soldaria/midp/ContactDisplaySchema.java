package com.soldaria.midp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import net.cp.ptt.call.PushToTalkSupport;

/**
 ** Defines the general layout of our addressbook. Categories are the types of entries the user can make
 ** (name, phone number), subcategories are within that category (home/work for phone).
 ** Different categories have subcategories, or can be grouped into a single subcategory.
 ** Note that the variable parts of the addressbook information is Categories and SubCategories.
 ** Possible categories and SubCategories should be done here. If you want to change how many
 ** categories of a specific category a type allows, do it here (example: make two addresses allowed
 ** for an addressbook entry).
 ** This is all private to ContactDisplaySchema, but all access is via methods below
 */
public class ContactDisplaySchema {
	// field that does not exist in the given configuration
	public static final int UNDEFINED_FIELD_ID = -1; 

	/*
	 * The categories of the contact schema. The Category specifies the type of data user wants to enter (name,
	 * address etc.). For each category there's a set of sub-categories that can be used to further classify the
	 * given data (eg. Home, Work, Other). Sub-categories don't have to be used in the PIM interface.
	 */
	public enum Category {
		/**
		 * Declaration order is the iteration order of every EnumMap and EnumSet here, including
		 * getAllCategories. DABPROFILEUSER has no display or format string.
		 */
		NAME, ADDRESS, PHONE, MOBILE, PTT, EMAIL, BIRTHDAY, WEBSITE, WORK, STATUS, ICON, NOTES, GROUPNAMES, FAX, DABPROFILEUSER,
		CHAT_ADDRESS
	}

	/*
	 * Each main category has a set of sub-categories, which can specify a further a bit more the value given
	 * by the user. For example PHONE category has three sub-categories: HOME, WORK and OTHER.
	 */
	public enum SubCategory {
		/**
		 * Declaration order decides the order returned by getSubCategoriesForCategory: for
		 * example, HOME before WORK before OTHER.
		 */
		NONE, HOME, WORK, OTHER, 
		COMPANY, JOBTITLE, DEPARTMENT,
		CHAT_WINDOWS_LIVE, CHAT_YAHOO, CHAT_SKYPE, CHAT_QQ, CHAT_GOOGLE, CHAT_ICQ, CHAT_JABBER, CHAT_AIM
	}

	/*
	 * Each main-category has also a sub-sub-category. This is used to identify the name of the field in the
	 * addressbook (eg. the household address has a street, city etc).
	 */
	public enum SubSubCategory {
		SINGLE_ENTRY,   // generic category, no sub categories.
		PREFIX, FIRST_NAME, MIDDLE_NAME, LAST_NAME, SUFFIX, STREET, STREET2, STREET3, CITY, STATE, ZIP, COUNTRY
	}

	/*
	 * What actions to perform for certain categories, when a field is touched.
	 */
	public enum Action
	{
		NONE, CALL, SMS, PTTCALL, PTTALERT, PTTBUTTON, EMAIL, MAP, CHAT, WEBSITE
	}

	/*
	 * Properties stored for each field of the schema.
	 */
	public static class ContactSchemaProperties {
		public boolean allowsDuplicates() {
			// STRINGARRAY fields (WEBSITE, GROUPNAMES, CHAT_ADDRESS) reject duplicate values;
			// every other type allows them.
			if( mType == Type.STRINGARRAY ) { return false; } else { return true; }
		}

		public enum Type { STRING, STRINGARRAY, BITMAP, DATE, BLOB }

		public ContactSchemaProperties(final int pimId, boolean isReadOnly, Type type) {
			this(pimId, isReadOnly, false, type, false);
		}

		public ContactSchemaProperties(final int pimId, boolean isReadOnly, Type type, final boolean secondaryField) {
			this(pimId, isReadOnly, false, type, secondaryField);
		}

		public ContactSchemaProperties(final int pimId, boolean isReadOnly, boolean isInPIM, Type type) {
			this(pimId, isReadOnly, isInPIM, type, false);
		}

		/**
		 * Marks the field as a secondary value.
		 */
		public boolean mSecondaryField = false;   

		/**
		 * All public constructors route here. isInPIM and secondaryField default to false when not
		 * given.
		 */
		private ContactSchemaProperties(final int pimId, boolean isReadOnly, boolean isInPIM, Type type, final boolean secondaryField) {
			this.mPimId = pimId;
			this.mIsReadOnly = isReadOnly;
			this.mIsInPIM = isInPIM;
			this.mType = type; 
			this.mSecondaryField = secondaryField; 
		}

		/**
		 * Id of the field in PIM.
		 */
		public final int mPimId;

		/**
		 * Describes the fields, that are always readonly in case of emulated PIM.
		 */
		public boolean mIsReadOnly;

		/**
		 * Describes the fields that are read only, but contained in the PIM account, so that application
		 * can display them.
		 */
		public boolean mIsInPIM;

		// type
		public final Type mType;
	}

	// contact schema: category -> subcategory -> subsubcategory -> properties
	private static EnumMap<Category, EnumMap<SubCategory, EnumMap<SubSubCategory, ContactSchemaProperties>>> CONTACT_SCHEMA
	= new EnumMap<Category, EnumMap<SubCategory, EnumMap<SubSubCategory, ContactSchemaProperties>>>(Category.class);

	/**
	 * Categories absent from this map have no actions.
	 */
	private static EnumMap<Category, Action[]> CATEGORY_ACTIONS
	= new EnumMap<Category, Action[]>(Category.class);

	// display names for the categories, subcategories, subsubcategories, actions
	private static EnumMap<Category, String> CATEGORY_DISPLAY_STRINGS
	= new EnumMap<Category, String>(Category.class);
	private static EnumMap<SubCategory, String> SUBCATEGORY_DISPLAY_STRINGS
	= new EnumMap<SubCategory, String>(SubCategory.class);
	private static EnumMap<SubSubCategory, String> SUBSUBCATEGORY_DISPLAY_STRINGS
	= new EnumMap<SubSubCategory, String>(SubSubCategory.class);
	private static EnumMap<Category, String> CATEGORY_FORMAT_STRINGS
	= new EnumMap<Category, String>(Category.class);
	private static EnumMap<Action, String> ACTION_DISPLAY_STRINGS
	= new EnumMap<Action, String>(Action.class);

	// init code
	static {
		// generates contact schema and the properties
		{
			// Category.NAME
			{
				// Properties follow the subSubCategory order given above. Prefix, middle name and
				// suffix are marked secondary; first and last name are not.
				setupCategory(Category.NAME,
						new SubCategory[] { SubCategory.NONE },
						new SubSubCategory[] {
							SubSubCategory.PREFIX,
							SubSubCategory.FIRST_NAME,
							SubSubCategory.MIDDLE_NAME,
							SubSubCategory.LAST_NAME,
							SubSubCategory.SUFFIX},
							new ContactSchemaProperties[] { 
								// structured name schema
								new ContactSchemaProperties(116, false, ContactSchemaProperties.Type.STRING, true),
								new ContactSchemaProperties(1006, false, ContactSchemaProperties.Type.STRING), 
								new ContactSchemaProperties(1007, false, ContactSchemaProperties.Type.STRING, true),
								new ContactSchemaProperties(1005, false, ContactSchemaProperties.Type.STRING), 
								new ContactSchemaProperties(1009, false, ContactSchemaProperties.Type.STRING, true) });
			}

			// Category.ADDRESS
			{
				// This takes 21 properties: three rows of seven, for HOME, WORK and OTHER in that
				// order. In each row, STREET2, STREET3 and COUNTRY are secondary.
				setupCategory(Category.ADDRESS, new SubCategory[] {SubCategory.HOME, SubCategory.WORK,
						SubCategory.OTHER}, new SubSubCategory[] {SubSubCategory.STREET,
								SubSubCategory.STREET2, SubSubCategory.STREET3, SubSubCategory.CITY,
								SubSubCategory.STATE, SubSubCategory.ZIP, SubSubCategory.COUNTRY}, new ContactSchemaProperties[] {
									// structured address schema: home
									new ContactSchemaProperties(1010, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1011, false, ContactSchemaProperties.Type.STRING, true),
									new ContactSchemaProperties(1012, false, ContactSchemaProperties.Type.STRING, true),
									new ContactSchemaProperties(1013, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1014, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1015, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1016, false, ContactSchemaProperties.Type.STRING, true),
									// structured address schema: work
									new ContactSchemaProperties(1017, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1018, false, ContactSchemaProperties.Type.STRING, true),
									new ContactSchemaProperties(1019, false, ContactSchemaProperties.Type.STRING, true),
									new ContactSchemaProperties(1020, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1021, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1022, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1023, false, ContactSchemaProperties.Type.STRING, true),
									// structured address schema: other
									new ContactSchemaProperties(1024, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1025, false, ContactSchemaProperties.Type.STRING, true),
									new ContactSchemaProperties(1026, false, ContactSchemaProperties.Type.STRING, true),
									new ContactSchemaProperties(1027, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1028, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1029, false, ContactSchemaProperties.Type.STRING),
									new ContactSchemaProperties(1030, false, ContactSchemaProperties.Type.STRING, true) });
			}

			// Category.PHONE
			{
				setupCategory(Category.PHONE, new SubCategory[] {SubCategory.HOME, SubCategory.WORK,
						SubCategory.OTHER}, new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY},  
						new ContactSchemaProperties[] { 
							new ContactSchemaProperties(1031, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1032, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1033, false, ContactSchemaProperties.Type.STRING) }); 
			}

			// Category.MOBILE
			{
				setupCategory(Category.MOBILE, new SubCategory[] {SubCategory.HOME, SubCategory.WORK,
						SubCategory.OTHER}, new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY}, 
						new ContactSchemaProperties[] { 
							new ContactSchemaProperties(1034, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1035, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1036, false, ContactSchemaProperties.Type.STRING) });
			}

			// Category.PTT
			{
				setupCategory(Category.PTT, new SubCategory[] {SubCategory.HOME, SubCategory.WORK,
						SubCategory.OTHER}, new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY}, 
						new ContactSchemaProperties[] { 
							new ContactSchemaProperties(1040, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1041, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1042, false, ContactSchemaProperties.Type.STRING) });   
			}

			// Category.FAX
			{
				// FAX has no OTHER subcategory, so it takes two properties, and FAX/OTHER is an
				// invalid combination.
				setupCategory(Category.FAX, new SubCategory[] {SubCategory.HOME, SubCategory.WORK}, new SubSubCategory[]
				                                                                                                       { SubSubCategory.SINGLE_ENTRY }, 
				                                                                                                       new ContactSchemaProperties[] { 
					new ContactSchemaProperties(1037, false, ContactSchemaProperties.Type.STRING),
					new ContactSchemaProperties(1038, false, ContactSchemaProperties.Type.STRING) });
			}

			// Category.EMAIL
			{
				setupCategory(Category.EMAIL, new SubCategory[] {SubCategory.HOME, SubCategory.WORK,
						SubCategory.OTHER}, new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY}, 
						new ContactSchemaProperties[] { 
							new ContactSchemaProperties(1043, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1044, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1045, false, ContactSchemaProperties.Type.STRING) });  
			}

			// Category.BIRTHDAY
			{
				setupCategory(Category.BIRTHDAY, new SubCategory[] { SubCategory.NONE }, 
						new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY},
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(101, false, ContactSchemaProperties.Type.DATE) });	
			}

			// Category.WEBSITE
			{
				setupCategory(Category.WEBSITE, new SubCategory[] { SubCategory.NONE }, 
						new SubSubCategory[] { SubSubCategory.SINGLE_ENTRY }, 
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(1046, false, ContactSchemaProperties.Type.STRINGARRAY) });	
			}

			// Category.WORK
			{
				// PIM ids need not be unique across categories: JOBTITLE uses 116, the same id as
				// NAME/PREFIX.
				setupCategory(Category.WORK, new SubCategory[] {SubCategory.COMPANY,
						SubCategory.JOBTITLE, SubCategory.DEPARTMENT}, 
						new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY}, 
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(0, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(116, false, ContactSchemaProperties.Type.STRING),
							new ContactSchemaProperties(1, false, ContactSchemaProperties.Type.STRING) });
			}

			// Category.STATUS
			{
				setupCategory(Category.STATUS, new SubCategory[] {SubCategory.NONE}, 
						new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY}, 
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(30, true, ContactSchemaProperties.Type.STRING) });	
			}

			// Category.ICON
			{
				setupCategory(Category.ICON, new SubCategory[] {SubCategory.NONE}, 
						new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY}, 
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(110, true, ContactSchemaProperties.Type.BLOB) });	
			}

			// Category.NOTES
			{
				setupCategory(Category.NOTES, new SubCategory[] {SubCategory.NONE}, 
						new SubSubCategory[] {SubSubCategory.SINGLE_ENTRY},
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(108, false, ContactSchemaProperties.Type.STRING) }); 
			}

			// Category.GROUPNAMES
			// This is a special category, where we store the names of
			// all the groups the contact belongs to. It has no PIM field id.
			{
				// The id -1 equals UNDEFINED_FIELD_ID. This field is read-only and not in PIM.
				setupCategory(Category.GROUPNAMES, new SubCategory[] { SubCategory.NONE }, 
						new SubSubCategory[] { SubSubCategory.SINGLE_ENTRY }, 
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(-1, true, false, ContactSchemaProperties.Type.STRINGARRAY) });
			}

			// custom: Category.DABPROFILEUSER
			{
				// readonly field that stores the profile user's id
				setupCategory(Category.DABPROFILEUSER, new SubCategory[] { SubCategory.NONE }, 
						new SubSubCategory[] { SubSubCategory.SINGLE_ENTRY }, 
						new ContactSchemaProperties[] {
							new ContactSchemaProperties(33, true, ContactSchemaProperties.Type.STRING) });
			}

			// Category.CHAT_ADDRESS
			{
				// Properties pair with subcategories by position, not by id, so CHAT_GOOGLE, fifth
				// in the list, gets id 56. Reordering either list without the other swaps fields
				// without any error.
				setupCategory(Category.CHAT_ADDRESS,
						new SubCategory[] { SubCategory.CHAT_WINDOWS_LIVE, SubCategory.CHAT_YAHOO, SubCategory.CHAT_SKYPE, SubCategory.CHAT_QQ, SubCategory.CHAT_GOOGLE, SubCategory.CHAT_ICQ, SubCategory.CHAT_JABBER, SubCategory.CHAT_AIM },
						new SubSubCategory[] { SubSubCategory.SINGLE_ENTRY },  
						new ContactSchemaProperties[] { 
							new ContactSchemaProperties(57, false, ContactSchemaProperties.Type.STRINGARRAY),
							new ContactSchemaProperties(58, false, ContactSchemaProperties.Type.STRINGARRAY),
							new ContactSchemaProperties(59, false, ContactSchemaProperties.Type.STRINGARRAY),
							new ContactSchemaProperties(60, false, ContactSchemaProperties.Type.STRINGARRAY),
							new ContactSchemaProperties(56, false, ContactSchemaProperties.Type.STRINGARRAY),
							new ContactSchemaProperties(61, false, ContactSchemaProperties.Type.STRINGARRAY),
							new ContactSchemaProperties(62, false, ContactSchemaProperties.Type.STRINGARRAY),
							new ContactSchemaProperties(63, false, ContactSchemaProperties.Type.STRINGARRAY) });
			}
		}

		// generate action schema
		{

			CATEGORY_ACTIONS.put(Category.PHONE, new Action[] { Action.CALL, Action.SMS});
			CATEGORY_ACTIONS.put(Category.MOBILE, new Action[] { Action.CALL, Action.SMS});
			CATEGORY_ACTIONS.put(Category.PTT, new Action[] { Action.PTTCALL, Action.PTTALERT, Action.PTTBUTTON });
			CATEGORY_ACTIONS.put(Category.EMAIL, new Action[] { Action.EMAIL});
			CATEGORY_ACTIONS.put(Category.ADDRESS, new Action[] { Action.MAP});
			CATEGORY_ACTIONS.put(Category.CHAT_ADDRESS, new Action[] { Action.CHAT});
			CATEGORY_ACTIONS.put(Category.WEBSITE, new Action[] { Action.WEBSITE});
		}

		// display strings
		{
			// These strings are resolved once, when the class is first loaded. Utils.getContext()
			// must already return a usable context at that moment, and the strings are never
			// reread afterwards.
			CATEGORY_DISPLAY_STRINGS.put(Category.NAME, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_name));
			CATEGORY_DISPLAY_STRINGS.put(Category.ADDRESS, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_address));
			CATEGORY_DISPLAY_STRINGS.put(Category.PHONE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_phone));
			CATEGORY_DISPLAY_STRINGS.put(Category.MOBILE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_mobile));
			CATEGORY_DISPLAY_STRINGS.put(Category.PTT, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_ptt));
			CATEGORY_DISPLAY_STRINGS.put(Category.FAX, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_fax));
			CATEGORY_DISPLAY_STRINGS.put(Category.EMAIL, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_email));
			CATEGORY_DISPLAY_STRINGS.put(Category.BIRTHDAY, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_birthday));
			CATEGORY_DISPLAY_STRINGS.put(Category.WEBSITE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_website));
			CATEGORY_DISPLAY_STRINGS.put(Category.WORK, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_work));
			CATEGORY_DISPLAY_STRINGS.put(Category.STATUS, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_status));
			// ICON maps to null, so getCategoryDisplayString returns null for it.
			CATEGORY_DISPLAY_STRINGS.put(Category.ICON, null); // no string shown for the icon
			CATEGORY_DISPLAY_STRINGS.put(Category.NOTES, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_notes));
			CATEGORY_DISPLAY_STRINGS.put(Category.GROUPNAMES, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_groupnames));
			CATEGORY_DISPLAY_STRINGS.put(Category.CHAT_ADDRESS, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_category_chataddress));

			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.HOME, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_home));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.WORK, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_work));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.OTHER, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_other));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.COMPANY, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_company));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.JOBTITLE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_jobtitle));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.DEPARTMENT, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_department));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_WINDOWS_LIVE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_windows_live));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_YAHOO, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_yahoo));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_SKYPE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_skype));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_QQ, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_qq));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_GOOGLE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_google));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_ICQ, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_icq));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_JABBER, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_jabber));
			SUBCATEGORY_DISPLAY_STRINGS.put(SubCategory.CHAT_AIM, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subcategory_chat_aim));

			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.PREFIX, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_prefix));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.FIRST_NAME, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_firstname));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.MIDDLE_NAME, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_middlename));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.LAST_NAME, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_lastname));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.SUFFIX, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_suffix));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.STREET, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_street));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.STREET2, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_street2));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.STREET3, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_street3));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.CITY, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_city));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.STATE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_state));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.ZIP, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_zip));
			SUBSUBCATEGORY_DISPLAY_STRINGS.put(SubSubCategory.COUNTRY, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_subsubcategory_country));

			// NAME has no format string, so getDisplayString(NAME, ...) returns "".
			CATEGORY_FORMAT_STRINGS.put(Category.NAME, null);
			CATEGORY_FORMAT_STRINGS.put(Category.ADDRESS, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_address));
			CATEGORY_FORMAT_STRINGS.put(Category.PHONE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_phone));
			CATEGORY_FORMAT_STRINGS.put(Category.MOBILE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_mobile));
			CATEGORY_FORMAT_STRINGS.put(Category.PTT, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_ptt));
			CATEGORY_FORMAT_STRINGS.put(Category.FAX, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_fax));
			CATEGORY_FORMAT_STRINGS.put(Category.EMAIL, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_email));
			CATEGORY_FORMAT_STRINGS.put(Category.BIRTHDAY, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_birthday));
			CATEGORY_FORMAT_STRINGS.put(Category.WEBSITE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_website));
			CATEGORY_FORMAT_STRINGS.put(Category.WORK, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_work));
			CATEGORY_FORMAT_STRINGS.put(Category.STATUS, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_status));
			CATEGORY_FORMAT_STRINGS.put(Category.ICON, null); // no string shown for the icon
			CATEGORY_FORMAT_STRINGS.put(Category.NOTES, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_notes));
			CATEGORY_FORMAT_STRINGS.put(Category.GROUPNAMES, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_groupnames));
			CATEGORY_FORMAT_STRINGS.put(Category.CHAT_ADDRESS, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_pattern_chataddress));

			// PTTBUTTON has no entry, so getDisplayString(Action.PTTBUTTON) returns null.
			ACTION_DISPLAY_STRINGS.put(Action.NONE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_none));
			ACTION_DISPLAY_STRINGS.put(Action.CALL, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_phone));
			ACTION_DISPLAY_STRINGS.put(Action.SMS, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_sms));
			ACTION_DISPLAY_STRINGS.put(Action.PTTCALL, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_ptt_call));
			ACTION_DISPLAY_STRINGS.put(Action.PTTALERT, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_ptt_alert));
			ACTION_DISPLAY_STRINGS.put(Action.EMAIL, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_email));
			ACTION_DISPLAY_STRINGS.put(Action.MAP, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_map));
			ACTION_DISPLAY_STRINGS.put(Action.CHAT, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_chat));
			ACTION_DISPLAY_STRINGS.put(Action.WEBSITE, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_action_website));
		}
	}

	/**
	 ** Returns all category types that we can have for an addressbook entry
	 ** @return Collection object with all categories
	 */
	public static Collection<Category> getAllCategories() {
		// Returns a new set on each call, holding every category, including those with no display
		// string.
		return EnumSet.allOf(Category.class);
	}

	/*
	 * Write the schema of a single category. This method is to make the schema code more readable.
	 */
	private static void setupCategory(Category category, SubCategory[] subCategories, SubSubCategory[] subSubCategories, ContactSchemaProperties[] properties) {
		EnumMap<SubCategory, EnumMap<SubSubCategory, ContactSchemaProperties>> subCategoryMap = new EnumMap<SubCategory, EnumMap<SubSubCategory,ContactSchemaProperties>>(SubCategory.class);

		for( int i=0; i < subCategories.length; ++i ) {
			EnumMap<SubSubCategory, ContactSchemaProperties> subSubCategoryMap = new EnumMap<SubSubCategory, ContactSchemaProperties>(SubSubCategory.class);

			for( int k=0; k < subSubCategories.length; ++k ) {
				// The properties array is laid out row by row, one row of subSubCategories per
				// subCategory, so entry (i, k) sits at k + i * subSubCategories.length. For
				// ADDRESS, with 7 fields per row, WORK (i = 1) and CITY (k = 3) give 3 + 7 = 10,
				// the entry holding PIM id 1020. The array must hold at least subCategories.length
				// * subSubCategories.length entries, or the static initializer fails with
				// ArrayIndexOutOfBoundsException. Any entries beyond that count are ignored.
				int positionInProperties = k + i * subSubCategories.length;

				subSubCategoryMap.put(subSubCategories[k], properties[positionInProperties]);
			}

			// EnumMap keeps its keys in enum declaration order, not in argument order. The order
			// passed in only pairs each subcategory with its row of properties and has no effect
			// on later iteration. A subcategory listed twice keeps the last row.
			subCategoryMap.put(subCategories[i], subSubCategoryMap);
		}

		// Calling this again for the same category replaces its earlier schema.
		CONTACT_SCHEMA.put(category, subCategoryMap);
	}

	/**
	 ** Returns all the subcategories present in a category type.
	 ** @param category the category to return the subcategories of
	 ** @return Collection object with subcategories available. Note that there must always be at least one subcategory (Category.NONE).
	 */
	public static Collection<SubCategory> getSubCategoriesForCategory(Category category)
	{
		// Every Category has an entry in CONTACT_SCHEMA, so only a null category fails here, with
		// NullPointerException. The result is a fresh Vector in enum declaration order, and
		// changing it does not touch the schema.
		return new Vector<SubCategory>(CONTACT_SCHEMA.get(category).keySet());
	}

	/**
	 ** Returns all the sub-subcategories present in a category/subcategory pair
	 ** @param category the category to return the sub-subcategories of
	 ** @param subCategory the subcategory to return the sub-subcategories of
	 ** @return Collection object with subSubCategories available
	 */
	public static Collection<SubSubCategory> getSubSubCategories(Category category, SubCategory subCategory)
	{
		// Throws NullPointerException when the subcategory is not set up for the category, for
		// example PHONE with NONE, or FAX with OTHER.
		EnumMap<SubSubCategory, ContactSchemaProperties> 
		underlyingMap = ((EnumMap<SubSubCategory, ContactSchemaProperties>)(CONTACT_SCHEMA.get(category).get(subCategory)));

		return new Vector<SubSubCategory>(underlyingMap.keySet());
	}

	/**
	 ** Returns all the actions available for the given category.
	 ** @param category the category to return the actions of
	 ** @return array of actions, empty list if no action available
	 */
	public static Action[] getActionsForCategory(Category category) {
		Action[] actions = CATEGORY_ACTIONS.get(category);
		if( actions == null ) {
			// Categories with no entry, such as NAME, FAX or NOTES, get an empty array, never
			// null.
			return new Action[0]; 
		} else {
			// This is the array stored in the table, not a copy. Writing into it changes the
			// actions for every later caller.
			return actions;
		}
	}

	/**
	 ** Returns all the categories for the given action.
	 ** @param action The action to return the categories that belongs to.
	 */
	public static Collection<Category> getCategoriesForAction(Action action) {
		// There isn't any easy way for returning the result, so just do an
		// exhaustive search.

		Iterator<Category> i = CATEGORY_ACTIONS.keySet().iterator();

		Set<Category> resultSet = EnumSet.noneOf(Category.class);

		while(i.hasNext()) {
			Category category = i.next();

			Action[] actions = CATEGORY_ACTIONS.get(category);
			// A null action throws NullPointerException here. Action.NONE is in no entry, so it
			// yields an empty set. For CALL and SMS, both PHONE and MOBILE come back.
			for( int k=0; k < actions.length; ++k ) if( action.equals(actions[k]) ) { resultSet.add(category); }
		}

		return resultSet;
	}

	/**
	 ** Perform a certain action with the given value.
	 ** @param action The action to perform
	 ** @param value The value obtained from addressbook to be performed on
	 */
	public static void performAction(Action action, TContactDisplayDetails.ActionValue value, Context context) {
		// A null value throws NullPointerException before any action is dispatched.
		String iValue = value.iValue;

		// Don't worry here about action not being allowed with the given value.
		// Those checks should be performed at the UI level.

		switch( action ) {
		case CHAT:
			chat(value, context);
			break;
		case MAP:
			map(iValue, context);
			break;
		case PTTBUTTON:
			pttImmediate(iValue, context);
			break;
		case PTTCALL:
			pttWithPrompt(iValue, context);
			break;
		case PTTALERT:
			pttalert(iValue, context);
			break;
		case CALL:
			call(iValue, context);
			break;
		case EMAIL:
			email(iValue, context);
			break;
		case SMS:
			sendSms(iValue, context);
			break;
		case WEBSITE:
			website(iValue, context);
			break;
		}
	}

	private static void sendSms(String value, Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// Failures, such as no app handling the URI, are logged and swallowed, so the user
			// sees nothing.
			intent.setData(Uri.parse("sms://" + value));
			context.startActivity(intent);
		} catch( Exception e ) {
			Ln.e(e, "sendSms");
		}
	}

	private static void call(String value, Context context) {
		try {
			// ACTION_CALL dials at once and needs the CALL_PHONE permission. A SecurityException
			// from a missing permission lands in the catch and is only logged.
			Intent intent = new Intent(Intent.ACTION_CALL);

			intent.setData(Uri.parse("tel:" + value));
			context.startActivity(intent);
		} catch( Exception e ) {
			Ln.e(e, "call");
		}
	}

	private static void pttWithPrompt(String value, Context context) {
		// Nothing is caught here, so anything thrown by PushToTalkSupport reaches the caller. The
		// context is not used.
		PushToTalkSupport.callWithPrompt(value);
	}

	private static void pttImmediate(String value, Context context) {
		PushToTalkSupport.callImmediate(value);
	}

	private static void pttalert(String value, Context context) {
		PushToTalkSupport.invite(value);
	}

	private static void email(String value, Context context) {
		try {
			// Uri.fromParts encodes the address as the scheme-specific part, so characters such as
			// spaces do not break the mailto URI. The chooser asks the user for a mail app each
			// time.
			Uri uri = Uri.fromParts("mailto", value, null);
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,  uri);
			context.startActivity(Intent.createChooser(emailIntent, Utils.getContext().getString(R.string.label_tcontactdisplaypresenter_choose_emailclient)));
		} catch( Exception e ) {
			Ln.e(e, "email");
		}
	}

	private static void map(String value, Context context) {
		try {
			// The address goes into the geo query with spaces turned into '+'; for example, "1
			// Main St" becomes "geo:0,0?q=1+Main+St". The 0,0 coordinates leave the location to
			// the query. A null value ends in the catch and is only logged.
			String urlString = "geo:0,0?q=" + value.replace(' ', '+');

			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(urlString)));
		} catch( Exception e ) {
			Ln.e(e, "map");
		}
	}

	private static void chat(TContactDisplayDetails.ActionValue value, Context context) {
		try {
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
			// Subcategories other than the eight chat ones start no activity.
			switch (value.iSubCategory) {
			case CHAT_WINDOWS_LIVE:
				// Each service maps to a fixed host in the imto URI, and the value is appended
				// without escaping.
				mailIntent.setData(Uri.parse("imto://msn/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			case CHAT_YAHOO:
				mailIntent.setData(Uri.parse("imto://yahoo/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			case CHAT_SKYPE:
				mailIntent.setData(Uri.parse("imto://skype/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			case CHAT_QQ:
				mailIntent.setData(Uri.parse("imto://qq/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			case CHAT_GOOGLE:
				mailIntent.setData(Uri.parse("imto://gtalk/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			case CHAT_ICQ:
				mailIntent.setData(Uri.parse("imto://icq/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			case CHAT_JABBER:
				mailIntent.setData(Uri.parse("imto://jabber/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			case CHAT_AIM:
				mailIntent.setData(Uri.parse("imto://aim/" + value.iValue));
				context.startActivity(mailIntent);
				break;

			}

		} catch( Exception e ) {
			Ln.e(e, "chat");
		}
	}

	private static void website(String value, Context context) {
		// Unlike the other intent-based actions, this method catches nothing, so a failure to
		// start the activity reaches the caller.
		Uri uri = Uri.parse(value);
		String scheme = uri.getScheme();
		// values without a scheme are opened as http
		if( scheme == null || scheme.length() <= 0 ) {
			uri = Uri.parse("http://" + value);
		}

		context.startActivity(new Intent(android.content.Intent.ACTION_VIEW,  uri));
	}

	/*
	 ** Methods below implement access to the display strings, complex methods for getting title strings for a chosen value, etc. They hide all the complexity of handling the Category, SubCategory etc. enums
	 */
	/**
	 ** Returns a display string for such category, or null if category should not be represented by anything
	 */
	public static String getCategoryDisplayString(Category category) {
		String result = CATEGORY_DISPLAY_STRINGS.get(category);
		if( result == null ) {
			return null; 
		} else {
			return result;
		}
	}

	/**
	 ** default is returned if no display string exists for subcategory
	 */
	public static String getSubCategoryDisplayString(SubCategory subCategory, String def) {
		String result = SUBCATEGORY_DISPLAY_STRINGS.get(subCategory);
		// The default is also returned for NONE, which has no string.
		if( result == null ) {
			return def; 
		} else {
			return result;
		}
	}

	/**
	 ** default is returned if no display string exists for subSubCategory
	 */
	public static String getSubSubCategoryDisplayString(SubSubCategory subSubCategory, String def) {
		String result = SUBSUBCATEGORY_DISPLAY_STRINGS.get(subSubCategory);
		if( result == null ) {
			return def; 
		} else {
			return result;
		}
	}

	/**
	 ** The meat of display strings. Returns a display string for pair (category, subCategory), built
	 ** from CATEGORY_FORMAT_STRINGS: the category and subcategory display strings are joined in the
	 ** order in which the %category% and %subcategory% tokens appear in the pattern.
	 */
	public static String getDisplayString(Category category, SubCategory subCategory) {
		String pattern = CATEGORY_FORMAT_STRINGS.get(category);
		// Categories with no format string (NAME, ICON, DABPROFILEUSER) produce an empty display
		// string.
		if( pattern == null ) { pattern = ""; }

		Ln.d("Display format for (" + category + ", " + subCategory + ") -> " + pattern);

		final String categoryToken = "%category%",
		subCategoryToken = "%subcategory%";

		int categoryInset = pattern.indexOf(categoryToken),
		subCategoryInset = pattern.indexOf(subCategoryToken);

		String categoryDisplayString = null,
		subCategoryDisplayString = null;

		if( categoryInset >= 0 ) {
			categoryDisplayString = getCategoryDisplayString(category);
		}

		Ln.d("Category <" + category + "> "+ categoryDisplayString );

		if( subCategoryInset >= 0 ) {
			// SubCategory.NONE has no display string, so single-entry categories show the category
			// string alone.
			subCategoryDisplayString = getSubCategoryDisplayString(subCategory, null);
		}

		Ln.d("SubCategory <" + subCategoryDisplayString + "> "+ categoryDisplayString );

		// simplest case, concat the two as they come
		String result;

		// Only the relative position of the two tokens matters; the rest of the pattern text is
		// not used. A missing token has index -1. With only %category% present, the else branch
		// runs with a null subcategory string, and the result is the category string alone. With
		// "%subcategory% %category%" the subcategory string comes first, and a pattern with
		// neither token gives "".
		if( categoryInset < subCategoryInset ) {
			result = concatStrings(categoryDisplayString, subCategoryDisplayString);
		} else {
			result = concatStrings(subCategoryDisplayString, categoryDisplayString);
		}

		Ln.d("Catgory + Subcategory > " +  result);

		return result;
	}

	private static String concatStrings(String first, String second) {
		if( first == null ) {
			// Either part may be null. A missing part is dropped without a stray space, and two
			// nulls give "".
			if( second == null ) { return ""; } else { return second; }
		} else {
			if( second == null ) { return first; } else { return (first + " " + second); }
		}

	}

	/**
	 ** You can get a translatable string for the action as well. see above.
	 ** null is returned if no display string exists for the action
	 */
	public static String getDisplayString(Action action) {
		String result = ACTION_DISPLAY_STRINGS.get(action);
		if( result == null ) {
			return null; 
		} else {
			return result;
		}
	}

	/**
	 ** Returns true if ALL of the fields in the given category are always readonly,
	 ** i.e. the category has no editable field.
	 ** @param category
	 */
	public static boolean isReadOnly(Category category) {
		EnumMap<SubCategory, EnumMap<SubSubCategory, ContactSchemaProperties>> subCategoryMap = CONTACT_SCHEMA.get(category);
		Iterator<SubCategory> subCategoryIterator = subCategoryMap.keySet().iterator();

		boolean exists_fully_editable_field = false;
		// Stops at the first editable field. Returns true only when every field of every
		// subcategory is read-only. With the schema above, STATUS, ICON, GROUPNAMES and
		// DABPROFILEUSER are fully read-only, and NAME is not.
		while ( subCategoryIterator.hasNext() && exists_fully_editable_field == false)
		{
			SubCategory subCat = subCategoryIterator.next();
			
			EnumMap<SubSubCategory, ContactSchemaProperties> subSubCategoryMap = subCategoryMap.get(subCat);
			Iterator<SubSubCategory> subSubCategoryIterator = subSubCategoryMap.keySet().iterator();

			while ( subSubCategoryIterator.hasNext() && exists_fully_editable_field == false)
			{
				SubSubCategory subSubCategory = subSubCategoryIterator.next();
				ContactSchemaProperties subSubCategoryProperties = subSubCategoryMap.get(subSubCategory);
				exists_fully_editable_field = (subSubCategoryProperties.mIsReadOnly == false);
			}
		}
		return (exists_fully_editable_field == false);
	}

	/**
	 ** Returns true if the given field is always readonly, in case of emulated PIM.
	 */
	public static boolean isReadOnly(Category category, SubCategory subCategory, SubSubCategory subSubCategory) {
		// Throws IllegalArgumentException if the combination is not in the schema, as do
		// isPIMProperty, setInPIM, allowsDuplicates and getType.
		return getPropertyProperties(category, subCategory, subSubCategory).mIsReadOnly;
	}

	/**
	 ** Checks if the given field is present in the real PIM.
	 */
	public static boolean isPIMProperty(Category category, SubCategory subCategory, SubSubCategory subSubCategory) {
		return getPropertyProperties(category, subCategory, subSubCategory).mIsInPIM;
	}

	/**
	 ** Sets whether the given field is in PIM.
	 */
	public static void setInPIM(Category category, SubCategory subCategory, SubSubCategory subSubCategory, boolean isPIMProperty) {
		// This changes shared static state. The flag stays as set for every later caller of
		// isPIMProperty until it is set again.
		getPropertyProperties(category, subCategory, subSubCategory).mIsInPIM = isPIMProperty;
	}

	/**
	 ** Returns true if the given field allows duplicate values.
	 ** @param category The category to check.
	 */
	public static boolean allowsDuplicates(Category category, SubCategory subCategory, SubSubCategory subSubCategory) {
		return getPropertyProperties(category, subCategory, subSubCategory).allowsDuplicates();
	}

	/**
	 ** Allows us to check the type of the field, eg. is the field a string, date or a binary.
	 ** @param category The category to check.
	 ** @param subCategory The sub category of a field to check.
	 ** @param subSubCategory The sub sub category of a field to check.
	 ** @return The field type of the given sub sub category.
	 */
	public static ContactSchemaProperties.Type getType(Category category, SubCategory subCategory, SubSubCategory subSubCategory) {
		return getPropertyProperties(category, subCategory, subSubCategory).mType;
	}

	/**
	 ** Returns the schema properties of the given field.
	 ** Throws IllegalArgumentException if the combination is not part of the schema.
	 */
	public static ContactSchemaProperties getPropertyProperties(Category category, SubCategory subCategory, SubSubCategory subSubCategory) {
		try {
			// A null category, or a subcategory not set up for the category, makes a get return
			// null, and the chained call then throws NullPointerException. The catch turns that,
			// and the missing-field case, into one IllegalArgumentException naming the
			// combination.
			ContactSchemaProperties properties = CONTACT_SCHEMA.get(category).get(subCategory).get(subSubCategory);
			if( properties == null ) { throw new IllegalArgumentException(); }
			return properties;
		} catch (Exception ex) {
			throw new IllegalArgumentException("invalid category/subcategory/subSubCategory combination: " + category + "/" + subCategory + "/" + subSubCategory);
		}
	}

	/**
	 ** Checks that this is a valid combination of category, subcategory and field name
	 */
	public static boolean isValid(Category category, SubCategory subCategory, SubSubCategory subSubCategory) {
		try {
			getPropertyProperties(category, subCategory, subSubCategory);
		} catch (Exception e) {
			// Any combination not in the schema, including null arguments, gives false rather than
			// an exception.
			return false;
		}
		
		return true;
	}

	/**
	 ** Returns true if this category has multiple subCategories.
	 ** CAUTION: The number of subcategories is the same as number of items to show, and
	 ** we choose SubCategory.NONE to show a single item.
	 ** @param category
	 */
	public static boolean hasMultipleSubCategories(Category category)
	{
		// True for PHONE (three subcategories) and false for NAME (only NONE). A null category
		// throws NullPointerException.
		return (getSubCategoriesForCategory(category).size() > 1);
	}
	
	/**
	 ** Returns true if the given field is a secondary field.
	 ** @param category
	 */
	public static boolean isSecondaryField(Category category, SubCategory subCategory, SubSubCategory subSubCategory)
	{
		// Throws IllegalArgumentException for an invalid combination rather than returning false.
		ContactSchemaProperties property = getPropertyProperties(category, subCategory, subSubCategory);
		
		if (property == null)
		{
			return false;
		}
		else
		{
			return property.mSecondaryField;
		}
	}
}
