package com.soldaria.midp;

import android.graphics.Bitmap;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.ContactDisplaySchema.Action;
import com.soldaria.midp.ContactDisplaySchema.Category;
import com.soldaria.midp.ContactDisplaySchema.SubCategory;
import com.soldaria.midp.ContactDisplaySchema.SubSubCategory;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.contacts.AndroidContact;
import com.soldaria.midp.util.Util;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class represents a tree structure to store contact data. It is used as a data model
 * for the Contact Details views. This class is very closely linked to ContactDisplaySchema and
 * probably does not make sense without looking at ContactDisplaySchema.
 */
public class TContactDisplayDetails
{
    /**
     * These placeholders are replaced one by one in getFullName. The template text must not occur
     * in any real name part.
     */
    private static final String PREFIX_ID = "<prefix>";
    private static final String FIRST_NAME_ID = "<first_name>";
    private static final String MIDDLE_NAME_ID = "<middle_name>";
    private static final String LAST_NAME_ID = "<last_name>";
    private static final String SUFFIX_ID = "<suffix>";
    
    /**
     * Whether this contact may be deleted
     */
	private boolean isDeletable;
	/**
	 * The three-level tree is category, then sub-category, then sub-sub-category, then one
	 * PropertyObject. doSetProperty keeps every inner map non-empty.
	 */
	private final EnumMap<ContactDisplaySchema.Category, EnumMap<ContactDisplaySchema.SubCategory, EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject>>> iProperties;
	/**
	 * Every property write or removal sets this, and clear leaves it as it is.
	 */
	boolean mChanged = false;
	
	/**
	 * The ID of this contact, -1 if not set
	 */
	public long id = -1;
	
	/**
	 * A sorted list of social network statuses associated with the contact
	 */
	private final SortedSet<TSocialNetworkStatus> mSocialNetworkStatuses;
	
	/**
	 * A list of paths to local social network icons associated with the contact
	 */
	private final ArrayList<String> mSNIconPaths;

    /**
     * Fixed at construction. It only affects setStringArrayProperty.
     */
    private final boolean deduplicateData;
    /**
     * Contact sources for this contact
     */
    private final ArrayList<ContactSource> contactSources;

    /**
     * Default constructor
     * @param deduplicateData true to remove duplicate String values from string array properties
     */
    public TContactDisplayDetails(
            boolean deduplicateData) {
        // create data containers
        iProperties = new EnumMap<ContactDisplaySchema.Category, EnumMap<ContactDisplaySchema.SubCategory, EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject>>>(ContactDisplaySchema.Category.class);
        // The TreeSet uses compareTo for identity, so a second status with the same id name and
        // statusInfo is not added even if its other fields differ.
        mSocialNetworkStatuses = new TreeSet<TSocialNetworkStatus>() {
        };
        mSNIconPaths = new ArrayList<String>();
        contactSources = new ArrayList<ContactSource>();
        this.deduplicateData = deduplicateData;
        
    }

    /** 
     * Creates contact display details without deduplication of string values.
     */
    public TContactDisplayDetails() {
        this(false);
    }

    /**
     * A way to explicitly set the change marker flag in the contact
     * @param b true to indicate that this contact has changed
     */
    public void setChangeMarker(boolean b)
    {
    	mChanged = b;
    }
    
    /**
     * Returns true if the contact has changed since it was created
     * @return boolean
     */
    public boolean isChanged()
    {
    	return mChanged;
    }
    
    /**
     * Get the name of the contact in a nice readable format: <Prefix> <First Name> <Middle Name> <Last Name> <Suffix>
     * 
     * @return the Contact Name
     */
    public String getFullName() {
        String prefix = getStringProperty(Category.NAME, SubCategory.NONE,
                SubSubCategory.PREFIX);
        String firstName = getStringProperty(Category.NAME, SubCategory.NONE,
                SubSubCategory.FIRST_NAME);
        String middleName = getStringProperty(Category.NAME, SubCategory.NONE,
                SubSubCategory.MIDDLE_NAME);
        String lastName = getStringProperty(Category.NAME, SubCategory.NONE,
                SubSubCategory.LAST_NAME);
        String suffix = getStringProperty(Category.NAME, SubCategory.NONE,
                SubSubCategory.SUFFIX);

        // Format: <Prefix> <First Name> <Middle Name> <Last Name> <Suffix>
        String contactName = FIRST_NAME_ID + " " + MIDDLE_NAME_ID + " "
                + LAST_NAME_ID + " " + SUFFIX_ID;
        // The prefix placeholder is only put into the template when there is a prefix. The replace
        // in the else branch then finds nothing to change.
        if (prefix != null) {
            contactName = PREFIX_ID + " " + contactName;
            contactName = contactName.replace(PREFIX_ID, prefix);
        } else {
            contactName = contactName.replace(PREFIX_ID, "");
        }

        if (firstName != null) {
            contactName = contactName.replace(FIRST_NAME_ID, firstName);
        } else {
            contactName = contactName.replace(FIRST_NAME_ID, "");
        }

        if (middleName != null) {
            contactName = contactName.replace(MIDDLE_NAME_ID, middleName);
        } else {
            contactName = contactName.replace(MIDDLE_NAME_ID, "");
        }

        if (lastName != null) {
            contactName = contactName.replace(LAST_NAME_ID, lastName);
        } else {
            contactName = contactName.replace(LAST_NAME_ID, "");
        }

        if (suffix != null) {
            contactName = contactName.replace(SUFFIX_ID, suffix);
        } else {
            contactName = contactName.replace(SUFFIX_ID, "");
        }

        // Strip leading/trailing spaces and commas and collapse double spaces
        while (contactName.startsWith(" ") || contactName.startsWith(","))
            contactName = contactName.substring(1, contactName.length());
        while (contactName.endsWith(" ") || contactName.endsWith(","))
            contactName = contactName.substring(0, contactName.length() - 1);
        // Collapsing closes the gaps left by missing middle parts. Example: first "Ann", last
        // "Lee", no middle name gives "Ann  Lee " before trimming and "Ann Lee" after.
        while (contactName.indexOf("  ") != -1)
            contactName = contactName.replace("  ", " ");
        return contactName;
    }
    
	/**
	 * In addition to a contact potentially having a name, phone number etc, a contact may also
	 * be connected to us. If so we will pull the contact back and have this special connected to
	 * us field set.
	 * 
	 * @return true if contact is connected to us
	 */
	public boolean isConnected()
	{
		return getProperty(ContactDisplaySchema.Category.DABPROFILEUSER, ContactDisplaySchema.SubCategory.NONE, ContactDisplaySchema.SubSubCategory.SINGLE_ENTRY) != null;
	}
	
	/**
	 * Sets the disconnected state for the contact by clearing the connected to us flag 
	 * and writing the DabProfileUser property into the profile data passed in.
	 * 
	 * @param contactSyncData Data set containing the read only profile data that is associated with this contact 
	 */
	public void setDisconnected(MozuContactData contactSyncData)
	{		
		// Passing null removes the DABPROFILEUSER entry, so isConnected turns false. The null
		// source ID is never stored because nothing is stored.
		setStringProperty(ContactDisplaySchema.Category.DABPROFILEUSER, null, null);
		
		// write the now cleared DabProfileUser property into the data set
		setProperty(
				contactSyncData, 
				ContactDisplaySchema.Category.DABPROFILEUSER, 
				ContactDisplaySchema.SubCategory.NONE, 
				ContactDisplaySchema.SubSubCategory.SINGLE_ENTRY 
				);							
	}
	
    /**
     * Get a property that holds a String value
     * @param aCategory
     * @return the String value
     */
    public String getStringProperty(Category aCategory) {
        return getStringProperty(aCategory, SubCategory.NONE,
                SubSubCategory.SINGLE_ENTRY);
    }
    
    /**
     * Get the data for a property that holds a String value
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @return the String value
     */
    public String getStringProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory) {
        // A value of a different stored type yields null rather than an exception. The same
        // applies to the other typed getters.
        PropertyObject po = getProperty(aCategory, aSubCategory, aSubSubCategory);

        if (po == null || !(po.property instanceof String))
            return null;
        return (String) po.property;
    }

    /**
     * Get the data for a property that holds an array of String values
     * @param aCategory
     * @return the array of String values
     */
    public String[] getStringArrayProperty(Category aCategory) {
        return getStringArrayProperty(aCategory, SubCategory.NONE,
                SubSubCategory.SINGLE_ENTRY);
    }
    
    /**
     * Get the array of String properties for this category
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @return the array of String properties
     */
    public String[] getStringArrayProperty(Category aCategory,
            SubCategory aSubCategory, SubSubCategory aSubSubCategory) {
        PropertyObject po = getProperty(aCategory, aSubCategory, aSubSubCategory);

        if (po == null || !(po.property instanceof String[]))
            return null;
        return (String[]) po.property;
    }
    
    /**
     * Get bitmap data assuming there is only one value
     * @param aCategory
     * @return bitmap data
     */
    public Bitmap getBitmapProperty(ContactDisplaySchema.Category aCategory) {
        return getBitmapProperty(aCategory, SubCategory.NONE,
                SubSubCategory.SINGLE_ENTRY);
    }

    /**
     * Get the bitmap property
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @return the bitmap property
     */
    public Bitmap getBitmapProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory) {
        PropertyObject p = getProperty(aCategory, aSubCategory, aSubSubCategory);

        if (p == null || !(p.property instanceof Bitmap)) {
            return null;
        }
        return (Bitmap) p.property;
    }
    
    /** 
     * Get the data for a property that holds a Date value
     * @param aCategory category of the field
     * @param aSubCategory sub-category of the field
     * @param aSubSubCategory sub-sub-category of the field
     * @return get the Calendar object associated with this property
     */
    public Calendar getDateProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory) {
        PropertyObject p = getProperty(aCategory, aSubCategory, aSubSubCategory);

        return p != null && p.property instanceof Calendar ? (Calendar) p.property
                : null;
    }
    
    /**
     * Get the EnumMap associated with this category/subcategory combination
     * 
     * @param aCategory
     * @param aSubCategory
     * @return the EnumMap associated with this category/subcategory
     */
    private EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject> getSubCategoryEntry(
            ContactDisplaySchema.Category aCategory, ContactDisplaySchema.SubCategory aSubCategory) {
        EnumMap<ContactDisplaySchema.SubCategory, EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject>> aSubCategories = iProperties
                .get(aCategory);

        if (aSubCategories == null) {
            return null;
        } else {
            return aSubCategories.get(aSubCategory);
        }
    }

    /**
     * Get the ID of the source associated with the info for this category/subcategory
     * 
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @return the ID for the source associated with the property
     */
    public Long getPropertySourceID(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory) {
        PropertyObject p = getProperty(aCategory, aSubCategory, aSubSubCategory);

        // Only the first of possibly several source IDs is returned. A single setter stores a
        // one-element array, and that element may itself be null.
        return p != null && p.sourceIDs.length > 0 ? p.sourceIDs[0] : null;
    }

    /**
     * Get the IDs of the sources associated with the info for this category/subcategory
     * 
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @return the IDs for the sources associated with the property
     */
    public Long[] getPropertySourceIDs(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory) {
        PropertyObject p = getProperty(aCategory, aSubCategory, aSubSubCategory);

        return p != null ? p.sourceIDs : null;
    }

    /**
     * Get the property object associated with the property
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @return the property object
     */
    public PropertyObject getProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory) {
        EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject> subSubCategory = getSubCategoryEntry(aCategory, aSubCategory);

        return subSubCategory == null ? null : subSubCategory.get(aSubSubCategory);
    }
    
    /**
     * Set the string property value
     * @param aCategory The Category
     * @param aString The String value
     * @param aSourceID The Source Id associated with this property
     */
    public void setStringProperty(Category aCategory, String aString,
            Long aSourceID) {
        setStringProperty(aCategory, SubCategory.NONE,
                SubSubCategory.SINGLE_ENTRY, aString, aSourceID);
    }

    /**
     * Set the string property value
     * 
     * @param aCategory The Category
     * @param aSubCategory The Sub-Category
     * @param aSubSubCategory The Sub-Sub-Category
     * @param aString The String value
     * @param aSourceID The Source Id associated with this property
     */
    public void setStringProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory, String aString, Long aSourceID) {
        // The single source ID is wrapped in a one-element array even when it is null.
        doSetProperty(aCategory, aSubCategory, aSubSubCategory, aString,
                new Long[] { aSourceID });
    }

    /**
     * Set the string array property field
     * 
     * @param aCategory The category
     * @param aString An array of string values
     * @param aSourceIDs The Source IDs
     */
    public void setStringArrayProperty(Category aCategory, String[] aString,
            Long[] aSourceIDs) {
        setStringArrayProperty(aCategory, SubCategory.NONE,
                SubSubCategory.SINGLE_ENTRY, aString, aSourceIDs);
    }

    /**
     * Set the string array property field
     * 
     * @param aCategory The category
     * @param aSubCategory The sub-category
     * @param aSubSubCategory The sub-sub-category
     * @param aString An array of string values
     * @param aSourceIDs The Source IDs
     */
    public void setStringArrayProperty(Category aCategory,
            SubCategory aSubCategory, SubSubCategory aSubSubCategory,
            String[] aString, Long[] aSourceIDs) {
        // An empty array is treated like null, so both end in doSetProperty removing the property
        // rather than storing a zero-length array.
        String[] stringToUse = aString == null || aString.length != 0 ? aString
                : null;

        if (stringToUse != null && deduplicateData) {
            HashSet<String> uniqueStrings = new HashSet<String>();
            List<String> keptStrings = new ArrayList<String>();
            List<Long> keptIDs = new ArrayList<Long>();
            // Per-value IDs are thinned only when there is exactly one ID per string. Example:
            // strings {"a","b","a"} with IDs {1,2,3} become {"a","b"} with {1,2}. With a single ID
            // for three strings, the ID array is passed on unchanged.
            boolean perValueIDs = aSourceIDs != null && aSourceIDs.length == stringToUse.length;
            for (int i = 0; i < stringToUse.length; i++) {
                // The first occurrence wins and the original order is kept. A null element is kept
                // once, like any other value.
                if (uniqueStrings.add(stringToUse[i])) {
                    keptStrings.add(stringToUse[i]);
                    if (perValueIDs) {
                        keptIDs.add(aSourceIDs[i]);
                    }
                }
            }
            stringToUse = keptStrings.toArray(new String[keptStrings.size()]);
            if (perValueIDs) {
                aSourceIDs = keptIDs.toArray(new Long[keptIDs.size()]);
            }
        }
        doSetProperty(aCategory, aSubCategory, aSubSubCategory, stringToUse,
                aSourceIDs);
    }

    /**
     * Set the bitmap data single field.
     * @param aCategory The category
     * @param aBitmap Bitmap data
     * @param aSourceID The Source ID
     */
    public void setBitmapProperty(Category aCategory, Bitmap aBitmap,
            Long aSourceID) {
        setBitmapProperty(aCategory, SubCategory.NONE,
                SubSubCategory.SINGLE_ENTRY, aBitmap, aSourceID);
    }
    
    /**
     * Set the bitmap single field.
     * @param aCategory The category
     * @param aSubCategory The sub-category
     * @param aSubSubCategory The sub-sub-category
     * @param aBitmap Bitmap data
     * @param aSourceID The Source ID
     */
    public void setBitmapProperty(Category aCategory,
            SubCategory aSubCategory, SubSubCategory aSubSubCategory,
            Bitmap aBitmap, Long aSourceID) {
        doSetProperty(aCategory, aSubCategory, aSubSubCategory, aBitmap,
                new Long[] { aSourceID });
    }
    
    /**
     * Set the date data single field.
     * @param aCategory The category
     * @param aCalendar The Date data as a calendar object
     * @param aSourceID The Source ID
     */
    public void setDateProperty(Category aCategory, Calendar aCalendar,
            Long aSourceID) {
        setDateProperty(aCategory, SubCategory.NONE,
                SubSubCategory.SINGLE_ENTRY, aCalendar, aSourceID);
    }
    
    /**
     * Sets the date property on a category/sub-category where there are not duplicate fields
     * @param aCategory The category
     * @param aSubCategory The sub category
     * @param aSubSubCategory The sub-subcategory
     * @param aCalendar The date property
     * @param aSourceID The source ID of the contact
     */
    public void setDateProperty(Category aCategory,
            SubCategory aSubCategory, SubSubCategory aSubSubCategory,
            Calendar aCalendar, Long aSourceID) {
        doSetProperty(aCategory, aSubCategory, aSubSubCategory, aCalendar,
                new Long[] { aSourceID });
    }
    
    /**
     * Sets a property after checking that the object type matches the schema type
     * 
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @param aObj
     * @param someIDs
     */
    public void SetProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory, Object aObj, Long[] someIDs) {
        // do some checking first
        if (aObj != null) {
            // Only non-null values are type-checked. A null value goes straight on to removal.
            switch (ContactDisplaySchema.getType(aCategory, aSubCategory,
                    aSubSubCategory)) {
            case BITMAP:
                if (!(aObj instanceof Bitmap))
                    throw new IllegalArgumentException(
                            "invalid type for category/subcategory/subsubsategory combination: "
                                    + aCategory + "/" + aSubCategory + "/"
                                    + aSubSubCategory + ", should be a bitmap");
                break;
            case DATE:
                if (!(aObj instanceof Calendar))
                    throw new IllegalArgumentException(
                            "invalid type for category/subcategory/subsubsategory combination: "
                                    + aCategory + "/" + aSubCategory + "/"
                                    + aSubSubCategory
                                    + ", should be a Calendar");
                break;
            case STRING:
                if (!(aObj instanceof String))
                    throw new IllegalArgumentException(
                            "invalid type for category/subcategory/subsubsategory combination: "
                                    + aCategory + "/" + aSubCategory + "/"
                                    + aSubSubCategory
                                    + ", should be a String");
                break;
            case STRINGARRAY:
                if (!(aObj instanceof String[]))
                    throw new IllegalArgumentException(
                            "invalid type for category/subcategory/subsubsategory combination: "
                                    + aCategory + "/" + aSubCategory + "/"
                                    + aSubSubCategory
                                    + ", should be a String Array");
                break;
            }
        }

        // go ahead and set the property
        doSetProperty(aCategory, aSubCategory, aSubSubCategory, aObj, someIDs);
    }

    /**
     * Set a contact property, or remove it if the object is null
     * 
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     * @param aObj
     * @param someSourceIDs
     */
    private void doSetProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory, Object aObj, Long[] someSourceIDs) {
        // The flag is set before the validity check, so even a call that then throws, or one that
        // removes a property that was never there, leaves the contact marked as changed.
        this.mChanged = true;
        if (ContactDisplaySchema.isValid(aCategory, aSubCategory,
                aSubSubCategory)) {
            EnumMap<ContactDisplaySchema.SubCategory, EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject>> subCategoriesEntry = iProperties
                    .get(aCategory);
            EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject> subSubCategoriesEntry;

            // The intermediate maps are created even when aObj is null. The pruning below removes
            // them again, so a removal on an empty path leaves no empty maps behind.
            if (subCategoriesEntry == null) {
                subCategoriesEntry = new EnumMap<ContactDisplaySchema.SubCategory, EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject>>(
                        ContactDisplaySchema.SubCategory.class);
                subSubCategoriesEntry = new EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject>(
                        ContactDisplaySchema.SubSubCategory.class);
                subCategoriesEntry.put(aSubCategory, subSubCategoriesEntry);
            } else {
                subSubCategoriesEntry = subCategoriesEntry.get(aSubCategory);
                if (subSubCategoriesEntry == null) {
                    subSubCategoriesEntry = new EnumMap<ContactDisplaySchema.SubSubCategory, PropertyObject>(
                            ContactDisplaySchema.SubSubCategory.class);
                    subCategoriesEntry.put(aSubCategory,
                            subSubCategoriesEntry);
                }
            }

            if (aObj == null)
                subSubCategoriesEntry.remove(aSubSubCategory);
            else {
                PropertyObject p;

                // The IDs array and the value are stored by reference, not copied.
                p = new PropertyObject(someSourceIDs, aObj);
                p.category = aCategory;
                p.subCategory = aSubCategory;
                p.subSubCategory = aSubSubCategory;

                subSubCategoriesEntry.put(aSubSubCategory, p);
            }

            // Empty maps are pruned on the way out, so a category key or sub-category key is
            // present only while at least one property sits under it.
            // getMissingWritableCategories, isSubCategoryAdded and getActions all rely on this.
            if (subSubCategoriesEntry.isEmpty()) {
                subCategoriesEntry.remove(aSubCategory);
                if (subCategoriesEntry.isEmpty()) {
                    iProperties.remove(aCategory);
                }
            } else {
                // This put is needed because a freshly created sub-category map is not yet in
                // iProperties. For an existing entry it only re-puts the same map.
                iProperties.put(aCategory, subCategoriesEntry);
            }
        } else
            throw new IllegalArgumentException(
                    "invalid category/subcategory/subSubCategory combination: "
                            + aCategory + "/" + aSubCategory + "/"
                            + aSubSubCategory);
    }

    /**
     * Removes a property
     * @param aCategory
     * @param aSubCategory
     * @param aSubSubCategory
     */
    public void removeProperty(Category aCategory, SubCategory aSubCategory,
            SubSubCategory aSubSubCategory) {
        // Removal still runs the validity check, so an invalid combination throws
        // IllegalArgumentException.
        doSetProperty(aCategory, aSubCategory, aSubSubCategory, null, null);
    }
    
    /**
     * Return a collection containing all categories that can currently be added. 
     * A category can currently be added if there is no instance of this category
     * present and the category is not read-only.
     * 
     * @return a collection containing all writable categories missing in this TContact.
     */
    public Collection<Category> getMissingWritableCategories() {
        Collection<Category> missingCategories = ContactDisplaySchema
                .getAllCategories();
        
        // Categories are removed through the iterator, so getAllCategories must return a
        // collection the caller may modify.
        Iterator<Category> i = missingCategories.iterator();
        while (i.hasNext()) {
            Category cat = i.next();
            // Because empty categories are pruned, a present key means at least one stored
            // property.
            if (iProperties.containsKey(cat)
                    || ContactDisplaySchema.isReadOnly(cat)) {
                i.remove();
            }
        }
        return missingCategories;
    }
    
    /**
     * Return a collection containing all subcategories that can currently be added. 
     * A subcategory can currently be added if any of its sub-sub-categories can be added. 
     * This is true if any of the following is true:
     *   - if the sub-sub-category is not read-only and there is none present yet
     *   - if the sub-sub-category is not read-only, there is already an instance present
     *     and duplicate instances are supported
     * 
     * @param aCategory The category to be examined
     * @return a collection containing all sub-categories that can be added
     */
    public Collection<SubCategory> getMissingWritableSubCategories(Category aCategory) {
        Collection<SubCategory> subCategories = ContactDisplaySchema.getSubCategoriesForCategory(aCategory);
        Collection<SubCategory> missingSubCategories = new Vector<SubCategory>();
        
        for(SubCategory currentSubCat : subCategories) {
            boolean subSubCategoryMissing = false;
            
            Collection<SubSubCategory> subSubCategories = ContactDisplaySchema.getSubSubCategories(
                    aCategory,
                    currentSubCat);
            
            Iterator<SubSubCategory> j = subSubCategories.iterator();
            // The scan stops at the first sub-sub-category that can be added, so each sub-category
            // appears at most once in the result.
            while(j.hasNext() && !subSubCategoryMissing) {
                SubSubCategory subSubCat = j.next();
                
                boolean isAlreadyPresent = (getProperty(aCategory, currentSubCat, subSubCat) != null);
                boolean isReadOnly = ContactDisplaySchema.isReadOnly(aCategory,
                                                                     currentSubCat,
                                                                     subSubCat);
                boolean duplicatesAllowed = ContactDisplaySchema.
                        allowsDuplicates(aCategory, currentSubCat, subSubCat);
                
                // A read-only entry is never offered. A writable one is offered when it is absent,
                // or when it is present and duplicates are allowed.
                if(!isReadOnly && (!isAlreadyPresent || duplicatesAllowed)) {
                    subSubCategoryMissing = true;
                    missingSubCategories.add(currentSubCat);
                }
            }
        }
        return missingSubCategories;
    }
    
    /**
     * Checks if a sub-category has already been added.
     * 
     * @param aCategory the category
     * @param aSubCategory the sub-category
     * @return true if a sub-category has already been added, otherwise false
     */
    public boolean isSubCategoryAdded(Category aCategory, SubCategory aSubCategory) {
        // True only while the sub-category holds at least one property, since empty sub-category
        // maps are removed.
        return getSubCategoryEntry(aCategory, aSubCategory) != null;
    }


	/**
	 * Collects the union of actions for every category that currently holds data. The EnumSet
	 * drops repeats and returns them in enum declaration order.
	 */
	public Collection<Action> getActions() {
		Iterator<Category> catIter = iProperties.keySet().iterator();
		EnumSet<Action> actions = EnumSet.noneOf(Action.class);
		while (catIter.hasNext()) {
			Action[] act = ContactDisplaySchema
					.getActionsForCategory(catIter.next());
			for (int i = 0; i < act.length; i++) {
				actions.add(act[i]);
			}
		}
		return actions;
	}

	/**
	 * The walk follows the schema's category order, not the stored tree, so the result order is
	 * set by the schema. Entries of BITMAP type produce no values.
	 */
	public Collection<ActionValue> getValuesForAction(Action why) {
		Collection<Category> cats = ContactDisplaySchema
				.getCategoriesForAction(why);
		Iterator<Category> iter = cats.iterator();
		Vector<ActionValue> actionValues = new Vector<TContactDisplayDetails.ActionValue>();

		while (iter.hasNext()) {
			Category curCat = iter.next();
			Collection<SubCategory> subCatColl = ContactDisplaySchema
					.getSubCategoriesForCategory(curCat);
			for (SubCategory curSubCat : subCatColl) {
				Collection<SubSubCategory> subSubCatColl = ContactDisplaySchema
						.getSubSubCategories(curCat, curSubCat);
				for (SubSubCategory curSubSubCat : subSubCatColl) {
					PropertyObject prop = getProperty(curCat, curSubCat,
							curSubSubCat);
					if (prop != null && prop.property != null) {
						switch (ContactDisplaySchema.getType(curCat,
								curSubCat, curSubSubCat)) {
						case DATE:
							// The cast relies on the stored value matching the schema type. Among
							// the setters shown, only SetProperty checks this.
							Calendar cal = (Calendar) prop.property;
							ActionValue av = new ActionValue(this);
							av.iCategory = curCat;
							av.iSubCategory = curSubCat;
							// Dates are formatted in MEDIUM style for the default locale, so the
							// text differs between devices.
							av.iValue = DateFormat.
									getDateInstance(DateFormat.MEDIUM)
									.format(cal.getTime());

							av.iCategoryDisplayString = getDisplayStringForContextMenu(
									curCat, curSubCat);

							actionValues.add(av);
							break;
						case STRING:
							ActionValue aValue = new ActionValue(this);
							aValue.iValue = prop.property.toString();
							aValue.iCategory = curCat;
							aValue.iSubCategory = curSubCat;

							aValue.iCategoryDisplayString = getDisplayStringForContextMenu(
									curCat, curSubCat);
							actionValues.add(aValue);
							break;
						case STRINGARRAY:
							String[] data = (String[]) prop.property;
							// A string array yields one ActionValue per element. All of them share
							// the same category and sub-category.
							for (int i = 0; i < data.length; i++) {
								ActionValue aValue2 = new ActionValue(this);
								aValue2.iCategory = curCat;
								aValue2.iSubCategory = curSubCat;
								aValue2.iValue = data[i];
								aValue2.iCategoryDisplayString = getDisplayStringForContextMenu(
										curCat, curSubCat);
								actionValues.add(aValue2);
							}
							break;
						}
					}
				}
			}
		}

		return actionValues;
	}

	private String getDisplayStringForContextMenu(Category aCat,
			SubCategory aSubCat) {
		String strCategory = ContactDisplaySchema
				.getCategoryDisplayString(aCat);
		// Only the sub-category string is returned. The category string serves solely as input to
		// it.
		String strSubCategory = ContactDisplaySchema.getSubCategoryDisplayString(aSubCat,strCategory);
		return strSubCategory;
	}

	public static class ActionValue {
		public String iCategoryDisplayString;
		public Category iCategory;
		public SubCategory iSubCategory;
		public String iValue;
		public SubSubCategory iSubSubCategory;

		public ActionValue(TContactDisplayDetails iPersonalDetails)
		{
			
		}
		
	}

    /**
     * Only properties and statuses are cleared. Icon paths, contact sources, id, isDeletable and
     * the change marker keep their values.
     */
    public void clear() {
        iProperties.clear();
        mSocialNetworkStatuses.clear();
    }
    
    /**
     * The walk covers every schema entry, not just the ones present here. Absent properties are
     * therefore written as cleared values, and the result mirrors this object rather than merging
     * into the sync data.
     */
    public void populateMozuContactData(MozuContactData aMozuContactData) {
        // Go through all categories
        Collection<Category> categories = ContactDisplaySchema
                .getAllCategories();
        Iterator<Category> categoryIterator = categories.iterator();
        while (categoryIterator.hasNext()) {
            Category category = categoryIterator.next();
            Ln.d("TContactDisplayData::populateMozuContactData - Category: " + category.name());
            Collection<SubCategory> subcategories = ContactDisplaySchema
                    .getSubCategoriesForCategory(category);
            Iterator<SubCategory> subcategoryIterator = subcategories.iterator();
            // Go through all subcategories
            while (subcategoryIterator.hasNext()) {
                SubCategory subcategory = subcategoryIterator.next();
                Collection<SubSubCategory> subsubcategories = ContactDisplaySchema
                        .getSubSubCategories(category, subcategory);
                Iterator<SubSubCategory> subsubcategoryIterator = subsubcategories.iterator();
                // Go through all subsubcategories
                while (subsubcategoryIterator.hasNext()) {
                    SubSubCategory subsubcategory = subsubcategoryIterator
                            .next();
                    Ln.d("TContactDisplayData::populateMozuContactData - Sub: " + subcategory.name() + " SubSub: " + subsubcategory.name());
                    // Each field is guarded on its own so that one failing field is logged and
                    // skipped without stopping the rest. onPopulateComplete still runs afterwards.
                    try
                    {
                        // set value in contact sync data object
                        setProperty(aMozuContactData,
                                category,
                                subcategory,
                                subsubcategory);
                        
                    }
                    catch(Exception e)
                    {
                        Ln.w(e, "TContactDisplayData::populateMozuContactData" + e.getMessage());
                    }
                }
            
            }
        }
        
        aMozuContactData.onPopulateComplete();
    }
    
    /**
     * Copy a property from the Contact Display Data model into the contact sync data
     * @param contactSyncData
     * @param catId
     * @param catSubId
     * @param cat
     */
    private void setProperty(MozuContactData contactSyncData, 
            ContactDisplaySchema.Category catId,
            ContactDisplaySchema.SubCategory catSubId,     
            ContactDisplaySchema.SubSubCategory cat)
    {          
        ContactDisplaySchema.ContactSchemaProperties props = ContactDisplaySchema.getPropertyProperties(catId, catSubId, cat);
        // Read-only data is not written, with the exception of the dabprofileuser category
        if (props.mIsReadOnly && (!catId.equals(Category.DABPROFILEUSER)))
            return;

        int propField = props.mPimId;
        // Only schema entries with a non-negative PIM field id are copied. Anything else has
        // nowhere to go in the sync data.
        if (propField > -1)
        {
            switch(props.mType)
            {
            case DATE: 
                // get the value of the field
                Calendar cal = this.getDateProperty(catId, catSubId, cat);

                // update the data
                contactSyncData.setLong(propField, Util.packDate(cal));

                Long sourceId = getPropertySourceID(catId, catSubId, cat);
                contactSyncData.setSingleSourceId(propField, sourceId);
                break;
            case STRING:
                // assume that the field has a single value
                String val = getStringProperty(catId, catSubId, cat);
                
                // a missing value replaces a previously set one with the empty string,
                // but only for field ids below 65
                if ((val == null) && (propField < 65))
                {
                    String oldVal = contactSyncData.getString(propField);
                    if (oldVal != null)
                    {
                        val = "";
                    }
                }
                contactSyncData.setString(propField, val);
                
                // only set the source ID if none has been set yet
                Long srcId = getPropertySourceID(catId, catSubId, cat);
                Long oldSrcId = contactSyncData.getSingleSourceId(propField);
                // The first source ID recorded for a field is kept, and later copies never replace
                // it.
                if (oldSrcId == null)
                {
                    contactSyncData.setSingleSourceId(propField, srcId);
                }
                break;

            case STRINGARRAY:
                // Get the source ids and strings from the data object
                String[] strArray = getStringArrayProperty(catId, catSubId, cat);
                Long[] src = getPropertySourceIDs(catId, catSubId, cat);
                
                List<String> resultsList = new ArrayList<String>();
                List<Long> srcList = new ArrayList<Long>();
                if (strArray != null)
                {
                    for (int i=0; i < strArray.length; i++)
                    {
                        String s = strArray[i]; 
                        if (s != null && s.length() > 0)
                        {
                            resultsList.add(s);
                            if (src != null && src.length > 0)
                            {
                                // Source IDs are picked by the same index as the string. A
                                // non-empty src therefore needs at least as many entries as
                                // strArray. Dropping empty strings also drops their IDs, so both
                                // lists stay aligned.
                                srcList.add(src[i]);    
                            }
                        }
                    }                    
                }
                else {
                    String[] stringArray = contactSyncData.getStringArray(propField);
                    if (stringArray.length > 0) {
                        // the result list stays empty, so the stored array is cleared below
                    }
                    
                }

                // Update contact sync data object
                String[] results = new String[resultsList.size()];
                resultsList.toArray(results);
                // This is written even when nothing was collected, so a property absent here
                // clears the stored array in the sync data.
                contactSyncData.setStringArray(propField, results);
                    
                Long[] srcArray = new Long[srcList.size()];
                srcList.toArray(srcArray);
                // An empty ID array is written when src was null or empty, even if strings were
                // kept.
                contactSyncData.setSourceIds(propField, srcArray);
                break;   
            default:
                break;
            }
        }
    }
         
	/**
	 * Represents a social network status for this contact
	 */
	public static class TSocialNetworkStatus implements Comparable<TSocialNetworkStatus> {
		/**
		 * What kind of status
		 */
		public transient ContactDisplayFieldType id;
		
		/**
		 * The status value as a string
		 */
		public String statusInfo;

		public long mDestinationConfigId;
		public long mProviderConfigId;
		public String mStatus;
		public String mSiteName;
		public Bitmap mSiteIconBitmap;
		public boolean mIsCommentSupported;
		public boolean mIsLikeSupported;
		public boolean mIsReplySupported;
		public int mSourceMaxCharCount;
		public String mSourceFeedId;
		public String mProfileId;
		public long mTime;

		@Override
		public int compareTo(TSocialNetworkStatus another) {
			// Statuses are ordered by the enum name of id, then by statusInfo. Both must be
			// non-null on both sides, or the comparison throws NullPointerException.
			int nameCompare = id.name().compareTo(another.id.name());
			if(nameCompare == 0)
			{
				nameCompare = statusInfo.compareTo(another.statusInfo);
			}
			
			return nameCompare;
		}
	}

	/**
	 * An account (source) that contributed to this contact
	 */
	public static class ContactSource {
		public final Long sourceID;
		public final String accountName;
		public final String accountType;

		public ContactSource(Long aId, String aAccountName, String aAccountType) {
			sourceID = aId;
			accountName = aAccountName;
			accountType = aAccountType;
		}
	}
	
	
	/**
	 * Adds a social network status to this object
	 * 
	 * @param aStatus the social network status to add
	 */
	public void addSocialNetworkStatus(TSocialNetworkStatus aStatus)
	{
		// The add is silently ignored when an equal status, by compareTo, is already in the set.
		mSocialNetworkStatuses.add(aStatus);
	}
    /**
     * Retrieves the sorted set of social network status objects
     * @return SortedSet TSocialNetworkStatus
     */
    public SortedSet<TSocialNetworkStatus> getSocialNetworkStatuses()
	{
		// This is the live set, so changes made by the caller alter this contact.
		return mSocialNetworkStatuses;
	}    
    
    public boolean isDeletable() {
        return isDeletable;
    }
    
    public void setIsDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }
    
    /**
     * Sets the social network icon path to this contact display data container
     * @param socialNetworkIconPaths
     */
    public void setSocialNetworkIconPaths(String[] socialNetworkIconPaths) {
        // The old paths are always dropped first, so null leaves the list empty.
        mSNIconPaths.clear();
        
        if (socialNetworkIconPaths != null) {
            for (String snPath : socialNetworkIconPaths) {
                mSNIconPaths.add(snPath);
            }
        }
    }
    
    /**
     * Retrieves the paths to the icons for social networks
     * @return ArrayList<String>
     */
    public ArrayList<String> getIconPaths() {
        // This is the live list, not a copy.
        return mSNIconPaths;
    }
    
    /**
     * Adds a ContactSource to this TContactDisplayDetails
     * @param aContactSource
     */
    public void addContactSource(ContactSource aContactSource) {
        contactSources.add(aContactSource);
    }
    
    /**
     * Adds a ContactSource to this TContactDisplayDetails
     * @param aId
     * @param aAccountName
     * @param aAccountType
     */
    public void addContactSource(Long aId, String aAccountName, String aAccountType) {
        ContactSource source = new ContactSource(aId, aAccountName, aAccountType);
        
        addContactSource(source);
    }
    
    /**
     * Gets the ContactSources associated with this TContactDisplayDetails
     * @return ArrayList of ContactSources
     */
    public ArrayList<ContactSource> getContactSources() {
        // This is the live list, so callers can add sources to it directly.
        return contactSources;
    }

    /**
     * The order follows enum declaration order at each level, because EnumMap iterates that way.
     * The returned objects are the stored ones.
     */
    public ArrayList<TContactDisplayDetails.PropertyObject> getProperties() {
        ArrayList<TContactDisplayDetails.PropertyObject> properties = new ArrayList<TContactDisplayDetails.PropertyObject>();
        for (ContactDisplaySchema.Category c : iProperties.keySet()) {
            for (ContactDisplaySchema.SubCategory s : iProperties.get(c).keySet()) {
                for (ContactDisplaySchema.SubSubCategory ss : iProperties.get(c).get(s).keySet()) {
                    properties.add(iProperties.get(c).get(s).get(ss));
                }
            }
        }
        return properties;
    }
    
    public void addProperty(AndroidContact contact, Category category, SubCategory subCategory, SubSubCategory subSubCategory) {
        ContactDisplaySchema.ContactSchemaProperties schemaProperties = ContactDisplaySchema.getPropertyProperties(category, subCategory, subSubCategory);
        int dataField = schemaProperties.mPimId;
        if (dataField > -1) {
            // Zero values leave the contact untouched.
            int l = contact.countValues(dataField);
            // Every value index writes to the same category/sub-category/sub-sub-category key.
            // With several values, the last one written replaces the earlier ones.
            for (int valIndex = 0; valIndex < l; valIndex++) {
                String str;
                switch (schemaProperties.mType) {
                case DATE:
                    // dates are stored as packed long values, unpack them into Calendars
                    Long sourceId = contact.getSourceId(dataField, valIndex);
                    // The stored string must parse as a long, the packed form read by
                    // Util.unpackDate. Long.parseLong throws NumberFormatException otherwise,
                    // including for null.
                    setDateProperty(category, subCategory, subSubCategory, Util.unpackDate(Long.parseLong(contact.getString(dataField, valIndex))), sourceId);
                    break;
                case STRING:
                    sourceId = contact.getSourceId(dataField, valIndex);
                    str = contact.getString(dataField, valIndex);
                    // Empty or null strings are skipped rather than passed on. This leaves any
                    // value already stored under the key in place instead of removing it.
                    if (str != null && str.length() > 0) {
                        setStringProperty(category, subCategory, subSubCategory, str, sourceId);
                    }
                    break;
                case STRINGARRAY:
                    Long[] sourceIds = contact.getSourceIdArray(dataField, valIndex);
                    String[] strArray = contact.getStringArray(dataField, valIndex);
                    // A null or empty array is skipped for the same reason, since
                    // setStringArrayProperty would treat it as a removal.
                    if (strArray != null && strArray.length > 0) {
                        setStringArrayProperty(category, subCategory, subSubCategory, strArray, sourceIds);
                    }
                    break;
                }
            }
        }
    }
	 
	  /**
	    * This class is used to store data inside leaves of the tree data structure.
	    */
	   protected static class PropertyObject
	   {

		   /**
		     * Creates the property object
		     * 
		     * @param someIDs array of IDs of the sources associated with this property
		     * @param aObj the Object to be stored in the tree
		     */
		    public PropertyObject(Long[] someIDs, Object aObj) {
		        // Both references are kept as given, so later changes to the caller's array or
		        // object show through here.
		        property = aObj;
		        sourceIDs = someIDs;
		    }	   

		   /**
		     * The category of this property
		     */
		    public Category category;
		    /**
		     * The sub-category of this property
		     */
		    public SubCategory subCategory;
		    /**
		     * The sub-sub-category of this property
		     */
		    public SubSubCategory subSubCategory;
		    
		    /**
		     * The property object
		     */
		    public Object property; // Can be a String or other object

		    
		    /**
		     * A list of sources (source IDs) that have contributed to this property
		     */
		    Long[] sourceIDs;
	   
	   }

}
