package com.soldaria.android.addressbook.sourceid;

import com.soldaria.android.utils.Utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class that represents an association between list of contact data items and a
 * list of the source ids where they come from. The list of data items is "parallel:
 * its index will match the corresponding source id (by index) in the
 * source ids list.
 */
public class DataIdAssociation {
    /**
     * Sentinel returned by the seek helpers; loops in replaceSourceIds and applyDeduplication stop
     * on it.
     */
    public static final int NOT_FOUND = -1;
    /**
     * Contact data items (null if empty)
     */
    private String[] iDataItems = null;

    /**
     * List of contact source ids, by index matching iDataItems; entries are null
     * for data items that do not have a source
     */
    private Long[] iSourceIds;

    /**
     * Default, empty constructor
     */
    public DataIdAssociation() {
        iDataItems = null;
        iSourceIds = null;
    }

    /**
     * Constructor of helper object based on set of items
     * @param aDataItems Data
     * @param aSources Source
     */
    public DataIdAssociation(String[] aDataItems, Long[] aSources) {
        iDataItems = aDataItems;
        iSourceIds = aSources;

        // Non-null data items always leave here with a source id array of the same length. When
        // the given one is missing or sized differently, it is replaced by an all-null array, so
        // every given source id is dropped rather than padded.
        if (iDataItems != null &&
            ((iSourceIds == null) || (aDataItems.length != aSources.length))) {
            // Better safe than sorry: force same size of vector
            // just in case it was different to avoid errors down the road
            iSourceIds = new Long[iDataItems.length];
        }
    }

    /**
     * Constructor from vector of pairs
     * @param aValue Array with all Data Items and SourceId
     */
    public DataIdAssociation(Pair [] aValue) {
        // Null or empty input leaves both arrays null, so size() reports 0. A null entry leaves
        // both slots at its index null, which keeps the later pairs aligned.
        if (aValue != null) {
            int size = aValue.length;
            if (size > 0) {
                iDataItems = new String[size];
                iSourceIds = new Long[size];

                for (int i = 0; i < size; i++) {
                    Pair pair = aValue[i];
                    if (pair != null) {
                        iDataItems[i] = pair.data;
                        iSourceIds[i] = pair.sourceId;
                    }
                }
            }
        }
    }

    /**
     * Constructor from vector of pairs
     * @param aValue Collection with all Data Items and SourceId
     */
    public DataIdAssociation(Collection<Pair> aValue) {
        if (aValue != null) {
            int size = aValue.size();
            if (size > 0) {
                iDataItems = new String[size];
                iSourceIds = new Long[size];

                int i = 0;
                // i advances for every element, null pairs included, so indexes follow the
                // collection's iteration order.
                for (Iterator it = aValue.iterator(); it.hasNext(); i++) {
                    Pair pair = (Pair)it.next();
                    if (pair != null) {
                        iDataItems[i] = pair.data;
                        iSourceIds[i] = pair.sourceId;
                    }
                }
            }
        }
    }

    /**
     * Constructor of helper object based on set of items
     * @param aDataItems List of data
     * @param aSources List of source id
     */
    public DataIdAssociation(Collection<String> aDataItems, Collection<Long> aSources) {
        if (aDataItems != null) {
            int size = aDataItems.size();
            if (size > 0) {
                iDataItems = new String[size];
                aDataItems.toArray(iDataItems);

                iSourceIds = new Long[size];
                // Source ids are copied only when the counts match exactly; otherwise every source
                // id stays null. aSources must be non-null whenever aDataItems is non-empty.
                if (aSources.size() == size) {
                    aSources.toArray(iSourceIds);
                }
            }
        }
    }

    /**
     * Constructor for case of building a list of data items associated all to the
     * same single source id.
     * @param aDataItems
     * @param aSources
     */
    public DataIdAssociation(String [] aDataItems, Long aSources) {
        iDataItems = aDataItems;

        // Build a source ids array of the same size with all values set to the
        // aSources only if there are data items to have something meaningful,
        // but only if aSources is not null (otherwise there is nothing to do)
        if(iDataItems != null) {
            iSourceIds = new Long[iDataItems.length];
            if(aSources != null)
            {
                for(int i = 0; i < iSourceIds.length; i++) {
                    iSourceIds[i] = aSources;
                }
            }
       }
    }

    public String[] getDataItems() {
        return iDataItems;
    }

    public Vector<String> getDataItemsAsVector() {
        return Utils.createStringVectorFrom(iDataItems);
    }

    public void setDataItems(String[] dataItems) {
        iDataItems = dataItems;
    }

    public Long[] getSourceIds() {
        return iSourceIds;
    }

    public Vector<Long> getSourceIdsAsVector() {
        return Utils.createLongVectorFrom(iSourceIds);
    }

    public void setSourceIds(Long[] sourceIds) {
        iSourceIds = sourceIds;
    }

    /**
     * @return The size of the items vector.
     */
    public int size() {
        // Counts data items only. Through the setters or add, the source id array may be null or
        // of another length.
        return iDataItems != null? iDataItems.length: 0;
    }

    /**
     * Special function to get a pair (data, source id) at requested position.
     * This function considers the special case where data items can be
     * correctly retrieved while the source id retrieved is null, because there
     * is a missing source id at that index because the data item does not have
     * a source - this function assumes a correct association between data items
     * and source ids, which means the source ID, if present, will always be at
     * the same index as the data item: other than that this is just a plain
     * getter.
     * @param aIndex The index of the pair to request.
     * @return The (data, source id) pair at that index
     */
    public Pair getAt(int aIndex) {
        Pair retValue = null;
        // Returns null when either array is null, even for an index below size(). An index outside
        // either array throws.
        if(iDataItems != null && iSourceIds != null) {
            // Note that there is no inconsistency checking here: simply
            // assume (from the constructor guarantees) the list of the
            // source ids could be smaller than the one for the items.
            retValue = new Pair(iDataItems[aIndex], iSourceIds[aIndex]);
        }
        return retValue;
    }

    /**
     * Search for the data parameter inside the data items structure.
     * @param aItem
     * @return The index of the specified data item or -1 if not found
     */
    public int seek(String aItem, int aStartIndex) {
        // Searching from aStartIndex lets callers step through repeated matches.
        return Utils.seekInArray(aItem, iDataItems, aStartIndex);
    }

    /**
     * Collects the pairs whose data item is not yet in the collected list
     * and stores them as the members of this object.
     */
    public void applyDeduplication() {
        // Does nothing unless both arrays are non-empty and of equal length.
        if (iDataItems != null && iSourceIds != null &&
            iDataItems.length > 0 && iDataItems.length == iSourceIds.length) {
            Vector<String> newDataItems  = new Vector<String>();
            Vector<Long> newSources = new Vector<Long>();
            for(int i=0; i < iDataItems.length; i++) {
                // The first occurrence of each data item is kept with its own source id. Later
                // duplicates are dropped even when their source id differs: items [a, b, a] with
                // ids [1, 2, 3] become [a, b] with [1, 2]. The linear search per item makes this
                // quadratic.
                if(Utils.seekInVector(newDataItems, iDataItems[i]) == NOT_FOUND) {
                    newDataItems.add(iDataItems[i]);
                    newSources.add(iSourceIds[i]);
                }
            }
            int size = newDataItems.size();
            String[] dedupedItems = new String[size];
            Long[] dedupedSources = new Long[size];
            newDataItems.toArray(dedupedItems);
            newSources.toArray(dedupedSources);
            iDataItems = dedupedItems;
            iSourceIds = dedupedSources;
        }
    }
    
    /**
     * For the specific case when you have, for some reason, two sources (A and B)
     * that you really want to treat as one (ie. you want only one of them,
     * and you pick B while ignoring A), you replace all source ids that are
     * now A with B.
     * @param aSourceIdA Will check if the source id is this, and if it is,
     *                 replace it with aSourceIdB.
     * @param aSourceIdB See above.
     */
    public void replaceSourceIds(Long aSourceIdA, Long aSourceIdB) {
        if (iDataItems != null && iSourceIds != null &&
            iDataItems.length > 0 && iDataItems.length == iSourceIds.length) {
            int idx = 0;
            // Resuming one past each replaced slot guarantees progress, even when aSourceIdB
            // equals aSourceIdA.
            while (idx != NOT_FOUND) {
                idx = Utils.seekInArray(aSourceIdA, iSourceIds, idx);
                if (idx != NOT_FOUND) {
                    iSourceIds[idx] = aSourceIdB;
                    ++idx;
                }
            }
        }
    }
    
    /** 
     * Check if there are items which don't have a source id to
     * which a default (list) needs to be applied. That is, for all the
     * items (phones, tel) which don't have a source id (denoted by 
     * a null value in the corresponding place in the SourceIds array),
     * assign/"apply" the specified source id values (possibly more than
     * one). This means for an item which has originally not a source id,
     * more pairs DataItem, sourceId are added... to assign all possible
     * source ids.
     * @param aDefaultSourceIdList - List of Source Id to apply as default -
     *                               ignored if this is null or has less than
     *                               one value (nothing to use then)
     * @return Itself, for chaining.
     */
    public DataIdAssociation applyDefaultSourceIds(Long[] aDefaultSourceIdList) {
        
        // First condition: if the default list is not set, no point in
        // applying the defaults.
        if(aDefaultSourceIdList != null && aDefaultSourceIdList.length > 0 && iSourceIds != null) {
            // Each null source id becomes DefaultSize entries, so the new length is the old length
            // plus missing × (DefaultSize − 1). For example, 3 items with one null and 2 defaults
            // give 3 + 1 × 1 = 4 entries.
            final int DefaultSize = aDefaultSourceIdList.length;

            // First let's find out if one of the elements must be expanded with
            // a default list.
            int missingSourceIds = 0;
            for(int idx = 0; idx < iSourceIds.length; idx++) {
                if(iSourceIds[idx] == null) {
                    // nr of items who/that don't have a source id.
                    missingSourceIds++;
                }
            }
        
            if(missingSourceIds > 0) {
                // Alloc new arrays (with the new needed size)
                Long[] newSources = iSourceIds;
                String[]  newData = iDataItems;

                // With a single default, the null slots are filled in place, so the existing
                // arrays are changed directly instead of copied.
                if(DefaultSize > 1) {
                    newSources = new Long[iSourceIds.length + (missingSourceIds * (DefaultSize-1))];
                    newData    = new String[iSourceIds.length + (missingSourceIds * (DefaultSize-1))];
                }
            
                int nIdx = 0;
                // The loop runs over the source ids, so iDataItems must be at least as long as
                // iSourceIds.
                for(int idx = 0; idx < iSourceIds.length; idx++) {
                    newData[nIdx] = iDataItems[idx];
                    newSources[nIdx] = iSourceIds[idx];
                    // Reads the value just copied from iSourceIds[idx]. When it is null, the inner
                    // loop writes over this same slot first.
                    if(newSources[nIdx] == null) {
                        // This item does not have a source id: assign (expand)
                        // to the specified (default) list - one entry for each
                        // default specified.
                        for(int dIdx = 0; dIdx < DefaultSize; dIdx++) {
                            // Using nIdx and nIdx++ to write into the new array
                            newData[nIdx] = iDataItems[idx];
                            newSources[nIdx] = aDefaultSourceIdList[dIdx];
                            nIdx++;
                        }
                    } else {
                        nIdx++;
                    }
                }
            
                // Finally: update the members.
                iSourceIds = newSources;
                iDataItems = newData;
            }
        }
        
        return this;
    }

    /*
     * Adds all the data from the source DataIdAssociation to this
     * one.
     * 
     * @param aAnotherAssoc another DataIdAssociation.
     */
    public void add(DataIdAssociation aAnotherAssoc) {
        // aAnotherAssoc must be non-null. When it has no items, this object is left unchanged,
        // including its source ids.
        String[] items = aAnotherAssoc.getDataItems();
        Long[] sourceIds = aAnotherAssoc.getSourceIds();

        if (items != null && items.length > 0) {

            String[] myItems = iDataItems;
            Long[]  myIds = iSourceIds;

            // The result is this object's items followed by the other's. Source ids go at the same
            // offsets, and a missing id array leaves null gaps: 2 own items without ids plus 1
            // other item with id 7 give ids [null, null, 7].
            if(myItems != null && myItems.length > 0) {

                // Note that this class does not guarantee size
                // equivalence between source ids and items, so
                // handle both cases in this function.
                // "items" is not empty already checked above.
                int newLength = myItems.length + items.length;
                String[] newData = new String[newLength];
                Long[] newIds = new Long[newLength];

                for(int i = 0; i < newLength; i++) {
                    // First, always initialize inconditionally both.
                    newData[i] = null;
                    newIds[i] = null;
                }

                // Copy the items...
                int k = 0;
                for(int i = 0; i < myItems.length; i++) {
                    newData[k] = myItems[i];
                    k++;
                }
                for(int i = 0; i < items.length; i++) {
                    newData[k] = items[i];
                    k++;
                }

                // Copy the source ids as well: account for
                // size difference between items and Ids.
                k = 0;
                if(myIds != null) {
                    for(int i = 0; i < myIds.length; i++) {
                        newIds[k] = myIds[i];
                        k++;
                    }
                }

                // The other's ids start at the offset of its first item, not after this object's
                // ids. A shorter own id array therefore leaves nulls between the two parts.
                k = myItems.length;

                if(sourceIds != null) {
                    for(int i = 0; i < items.length; i++) {
                        newIds[k] = sourceIds[i];
                        k++;
                    }
                }

                myItems = newData;
                myIds = newIds;
            }
            else {
                // myItems is null or empty -> assign / replace
                // with "items" directly.
                myItems = items;
                // With no own items, the other's arrays are taken by reference. Later in-place
                // changes here, such as replaceSourceIds or a single-default
                // applyDefaultSourceIds, also show through aAnotherAssoc.
                myIds = sourceIds;
            }

            // That's it -- just assign to set the new members.
            iDataItems = myItems;
            iSourceIds = myIds;
        }
    }


    /**
     * Class that represents an association between a data element, and
     * its source.
     */
    public static class Pair {
        /**
         * @param	data	The data item
         */
        public String data;
        /**
         * @param	sourceId	The source id.
         */
        public Long sourceId;
      
        /**
         * Constructor 
         * @param aData
         * @param aSourceId
         */
        public Pair(String aData, Long aSourceId) {
            // Either field may be null, and both stay publicly writable.
            data = aData;
            sourceId = aSourceId;
        }
    }
}
