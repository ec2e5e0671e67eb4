/*
 * Keeps an in-memory copy of every class's metadata and objects, backed by database tables for
 * classes, property metadata, objects, property blobs and file pointers. init must run
 * loadObjectMetaDataTable before loadObjectTable, because objects can only be put into a per-class
 * table that the metadata pass created. Writes go through persistObject, updateObject and
 * deleteObject, which change the memory table and the database rows together. getObjects keeps one
 * cached result array for the last class and filter it was asked about, and each write to that
 * class drops the cache. Most public methods are synchronized on the store, so the tables and the
 * cache fields change under one lock.
 */
package com.soldaria.midp;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.soldaria.android.database.DefaultDB;
import com.soldaria.android.database.Table;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class CogObjectStore {
    /**
     * Read once per loadObjectTable call as the step count for CogObjectStore$ProgressHelper, so a
     * value set before init is the one used; it is public, static and not final.
     */
    public static int NUM_PROGRESS_INCREMENTS = 50;

    /**
     * Class id to metadata, filled by loadObjectMetaDataTable and persistTemplate; the write and
     * load paths look up property types here to find which positions hold file pointers.
     */
    private final Hashtable<Long, CogObjectMetaData> iObjectMetadataTable;

    // COG object table is arranged as follows:
    // Map class id to Hashtable of objects. The hash table of objects maps
    // Object id to CogObjectData
    private final Hashtable<Long, Hashtable<Long, CogObjectData>> iClassObjectTable;
    /**
     * Compared by reference in getObjects, so a distinct filter object that matches the same
     * objects still rebuilds the cache.
     */
    private CogFilter iLastFilterUsed;
    /**
     * Null means no valid cached result; otherwise it holds the matches of iLastFilterUsed for
     * iLastFilteredClassId.
     */
    private CogObjectData[] iFilterResultCache;
    /**
     * The class the cached result belongs to; writes to any other class leave the cache in place.
     */
    private long iLastFilteredClassId;
    private final XML iXMLParser;
    private final DefaultDB iDatabase;

    /**
     * Only stores the collaborators; both tables stay empty until init or persistTemplate fills
     * them.
     */
    public CogObjectStore(DefaultDB aDatabase, XML aXmlParser) {
        iDatabase = aDatabase;
        iXMLParser = aXmlParser;
        iObjectMetadataTable = new Hashtable<Long, CogObjectMetaData>();
        iClassObjectTable = new Hashtable<Long, Hashtable<Long, CogObjectData>>();
    }

    /**
     * The order matters: loadObjectTable throws IOException "Undefined class" for any stored row
     * whose class has no object table, and those tables are created only by
     * loadObjectMetaDataTable.
     */
    public void init() throws IOException {
        loadObjectMetaDataTable(); //WHY > what classes are there?
        loadObjectTable(); //WHY > what objects and files are there?
    }

    /**
     * Clears memory only; database rows stay. After this, persistObject rejects every class until
     * it is defined again, while getObject can still read from the database.
     */
    public void reset() {
        iObjectMetadataTable.clear();
        iClassObjectTable.clear();
        iFilterResultCache = null;
    }

    /**
     * Looks in memory first and falls back to the database. An object read from the database is
     * not added to the memory table, so each later call for it goes to the database again. Any
     * exception there is swallowed and the result is null.
     */
    public synchronized CogObjectData getObject(long aClassId, long aObjectId) {
        CogObjectData obj = getObjectFromMemory(aClassId, aObjectId);
        if (obj == null) {
            try {
                obj = getObjectFromDatabase(aClassId, aObjectId);
            } catch (Exception e) {
                Ln.e(e, "getObject()");
            }
        }
        return obj;
    }

    /**
     * Rows are deleted only when the object is in the memory table; an object that exists only in
     * the database is left alone. The cache for the class is dropped before that check, even if
     * nothing is removed.
     */
    public synchronized void deleteObject(CogObjectData aObject) {
        if (null != aObject) {
            Long classId = aObject.getClassID();
            Long objectId = aObject.getObjectID();
            // classId is a boxed Long and is unboxed for the comparison with the primitive
            // iLastFilteredClassId.
            if (iFilterResultCache != null && iLastFilteredClassId == classId) {
                iFilterResultCache = null;
            }

            Hashtable<Long, CogObjectData> table = iClassObjectTable
                    .get(classId);
            if (table != null && table.get(objectId) != null) {
                // Table contains the object data for the class. So, we can
                // safely remove it
                table.remove(objectId);
                // The same class and object id pair is removed from the objects, properties and
                // files tables, in that order.
                iDatabase.getTableObjects().deleteObject(classId, objectId);
                iDatabase.getTableProperties().deleteObject(classId, objectId);
                iDatabase.getTableFiles().deleteObject(classId, objectId);
            }
        }
    }

    /**
     * Writes a new object in memory and in the objects, properties and files tables. The object is
     * put in the memory table before any database write, so lookups see it even if a later write
     * throws.
     */
    public synchronized void persistObject(CogObjectData aObject) {
        if (null != aObject) {
            long classId = aObject.getClassID();
            long objectId = aObject.getObjectID();
            Ln.d("persistObject( %d, %d )", classId, objectId );
            if (iFilterResultCache != null && iLastFilteredClassId == classId) {
                iFilterResultCache = null;
            }

            // Get the table of persisted objects
            Hashtable<Long, CogObjectData> table = iClassObjectTable
                    .get(classId);
            // The class must already have an object table from init or persistTemplate; otherwise
            // nothing is stored in memory or in the database.
            if (null == table) {
                Ln.e("Define class " + classId
                        + " before persisting object");
            } else {

                // Add this object to the class table so we can return it fast!
                table.put(aObject.getObjectID(), aObject);

                // Store all the properties as a byte array BLOB in the
                // "properties" table.
                byte[] data = aObject.toByteArray();

                //store all persisted objects. Contains a timestamp.
                long result = iDatabase.getTableObjects().addObject(
                        classId,
                        objectId,
                        System.currentTimeMillis(),
                        aObject.getObjectState());
                // A negative row result counts as failure. The unchecked SQLiteConstraintException
                // leaves the method, so the properties and files rows are not written for this
                // object.
                if (result < 0) {
                    Ln.d("ERROR_CRE OCCURED PERSISTING OBJECT: " + objectId);
                    throw new SQLiteConstraintException(
                                "ERROR_CRE OCCURED PERSISTING OBJECT: "
                                        + objectId );
                }

                // The blob from toByteArray is the same form that loadObject later reads back with
                // ObjectInputStream.
                result = iDatabase.getTableProperties().addProperties(
                        classId,
                        objectId,
                        data);
                if( result < 0 ) {
                    Ln.d("CogObjectStore: ERROR_CRE OCCURED PERSISTING OBJECT: " + objectId);
                    Ln.d("CogObjectStore: is there a duplicate object ID? (this is the primary key)" );
                    throw new SQLiteConstraintException(
                            "CogObjectStore: ERROR_CRE OCCURED PERSISTING OBJECT: " + objectId );
                }

                // Store all persisted files
                CogObjectMetaData metaData = iObjectMetadataTable
                        .get(classId);

                // Write all file handles to files table
                if( metaData != null ) {
                    // Property types are looked up by class, not taken from the object, so the
                    // class metadata decides which positions are file pointers.
                    SerializableSparseArray<CogPropMetaData> propertyArray = metaData.getPropertyTypes();

                    if( propertyArray != null) {

                        // Walks the sparse array by index. keyAt(i) gives the position key used
                        // for getProperty and for the files table; the index i itself is not a
                        // position.
                        for( int propCount = 0, propArraySize = propertyArray.size();
                             propCount < propArraySize;
                             propCount++) {

                            // get the position of the CogPropMetaData as this is significant to the CRE!
                            int position = propertyArray.keyAt(propCount);

                            CogPropMetaData propertyMetaData = propertyArray.get(position);

                            // cog type 9 holds a file pointer
                            if( 9L == propertyMetaData.getCogType() ) {
                                // Files rows are keyed by object id and position only. The
                                // property at that position must be a CogFilePointerData, or the
                                // cast throws and the method stops with no files rows written
                                // after it.
                                iDatabase.getTableFiles()
                                        .addProperty(objectId,
                                                position,
                                                (CogFilePointerData) aObject.getProperty(position) );
                            }
                        }
                    } else {
                        Ln.e("CRE::persistObject::could not get propertyTypes for ClassID: " + classId + " Object ID: " + objectId );

                    }
                } else {
                    Ln.e("CRE::persistObject::could not get metadata for ClassID: " + classId + " Object ID: " + objectId );

                }
            }
        }
    }

    /**
     * Returns the instance held in memory before the update, or null when aObject is null or not
     * held in memory, in which case nothing is written. If the caller edited that same instance,
     * the returned object is the updated one. Any exception during the writes is caught: the
     * memory replacement and cache drop that follow are skipped, and the original is still
     * returned.
     */
    public synchronized CogObjectData updateObject(CogObjectData aObject, boolean deleteCogFile) {
        CogObjectData originalObject = null;

        //sanity check object
        if (null != aObject) {
            Long classId = aObject.getClassID();
            Long objectId = aObject.getObjectID();

            // Find the object currently held in memory
            originalObject = getObjectFromMemory(classId, objectId);
            if (null != originalObject) {
                        // Runs before the object row is updated and before toByteArray, so both
                        // writes below read the object after this change.
                        aObject.setTimestamp(System.currentTimeMillis());
                        try {
                            //update the cog object data table
                            iDatabase.getTableObjects().updateObject(
                                    classId,
                                    aObject.getObjectID(),
                                    aObject.getCogTimestamp(),
                                    aObject.getObjectState());

                            //update the class table
                            byte[] data = aObject.toByteArray();
                            // The stored blob is replaced for the existing class and object id
                            // pair; no row is inserted here.
                            iDatabase.getTableProperties().updateProperties(aObject.getClassID(), aObject.getObjectID(), data);

                            // Store all persisted files
                            CogObjectMetaData metaData = iObjectMetadataTable.get(classId);

                            // Write all file handles to files table
                            if( metaData != null ) {
                                // Uses the same type lookup and position walk as persistObject,
                                // but updates files rows instead of adding them.
                                SerializableSparseArray<CogPropMetaData> propertyArray = metaData.getPropertyTypes();

                                if( propertyArray != null) {

                                    for( int propCount = 0, propArraySize = propertyArray.size();
                                         propCount < propArraySize;
                                         propCount++) {

                                        // get the position of the CogPropMetaData as this is significant to the CRE!
                                        int position = propertyArray.keyAt(propCount);

                                        CogPropMetaData propertyMetaData = propertyArray.get(position);

                                        // Update the file info in the CRE
                                        if( 9L == propertyMetaData.getCogType() ) {
                                            // As in persistObject, the property at a type-9
                                            // position must be a CogFilePointerData for the cast
                                            // to succeed.
                                            iDatabase.getTableFiles()
                                                    .updateProperty(    objectId,
                                                                        position,
                                                                        (CogFilePointerData) aObject.getProperty(position) );
                                        }
                                    }
                                } else {
                                    Ln.e("CRE::persistObject::could not get propertyTypes for ClassID: " + classId + " Object ID: " + objectId);
                                }
                            } else {
                                Ln.e("CRE::persistObject::could not get metadata for ClassID: " + classId + " Object ID: " + objectId);
                            }

                            // The memory entry is replaced only after every database write
                            // succeeded, so a failed update leaves the old instance in memory.
                            Hashtable<Long, CogObjectData> table = iClassObjectTable.get(classId);
                            if (table != null) {
                                table.put(aObject.getObjectID(), aObject);
                            }
                            // Dropped last, so a cache built before the update does not outlive
                            // it.
                            if (iFilterResultCache != null && iLastFilteredClassId == classId) {
                                iFilterResultCache = null;
                            }
                        } catch (Exception e) {
                            Ln.e(e, "updateObject");
                        }
            } else {
                Ln.e("Can't retrieve " + classId + " " + objectId);
            }


        } else {
            Ln.e("Can't update null object");
        }
        return originalObject;
    }

    /**
     * aFilter must not be null: match is called without the null check that getFirstObject and
     * getObjects make. An undefined class gives 0.
     */
    public synchronized int getNumberOfPersistedObjects(long aClass,
                                                        CogFilter aFilter) {
        int count = 0;
        Hashtable<Long, CogObjectData> table = iClassObjectTable
                .get(aClass);
        if (table == null) {
            count = 0;
        } else {
            // Count the persisted objects that match the filter
            Enumeration<Long> objectIds = table.keys();
            while (objectIds.hasMoreElements()) {
                // The Hashtable key enumeration may walk the entries in any order, which does not
                // matter for a count.
                if (aFilter.match(table
                        .get(objectIds.nextElement()))) {
                    count++;
                }
            }
        }
        return count;

    }

    /**
     * Counts every object held in memory for the class, with no filter; an undefined class gives
     * 0.
     */
    public synchronized int getNumberOfPersistedObjects(long aClass) {
        int count = 0;
        Hashtable<Long, CogObjectData> table = iClassObjectTable
                .get(aClass);
        if (table == null) {
            count = 0;
        } else {
            count = table.size();
        }
        return count;
    }

    /**
     * Returns the first match in the table's enumeration order, which is not insertion order; a
     * null filter takes the first entry found. An undefined class gives null without touching the
     * cache.
     */
    public synchronized CogObjectData getFirstObject(long aClass,
                                                     CogFilter aFilter) {
        CogObjectData object = null;
        Hashtable<Long, CogObjectData> table = iClassObjectTable
                .get(aClass);
        if (table != null) {
            // Find the persisted objects and return the first which matches
            // the filter
            Enumeration<Long> objectIds = table.keys();
            while (objectIds.hasMoreElements()) {
                CogObjectData obj = (CogObjectData) table.get(objectIds
                        .nextElement());
                // A null filter matches the first object, so any non-empty table returns an object
                // here.
                if ((aFilter == null) || aFilter.match(obj)) {
                    object = obj;
                    break;
                }
            }
            // The fallback runs getObjects on the same table with the same filter, and as a side
            // effect makes (aClass, aFilter) the cached query.
            if (object == null) {
                // getObjects() populates a CogObjectData[] with everything which matches the filter.
                // If there are no objects matching the filter this could be a hit on a big table.
                // Also, this will recreate the filter result cache.
                CogObjectData[] objects = getObjects(aClass, aFilter);
                if (objects.length > 0) {
                    object = objects[0];
                }
            }
        }
        return object;
    }

    /**
     * Not synchronized; Hashtable methods synchronize on the table itself.
     */
    public CogObjectMetaData getClassMetaData(long aClass) {
        return iObjectMetadataTable.get(aClass);
    }

    /**
     * Tests the metadata table only; init and persistTemplate each fill the metadata and object
     * tables together.
     */
    public boolean isClassDefined(long aClass) {
        return iObjectMetadataTable.containsKey(aClass);
    }

    /**
     * Reads every properties-table row and unmarshals it into its class's object table, sending
     * progress as it goes. With 200 rows the helper runs from 0 to 199 in 50 steps, and the
     * finally block always reports the maximum, even after an exception; with no rows, a 0 to 100
     * helper in 10 steps reports 100.
     */
    private void loadObjectTable() throws IOException {
        long size = iDatabase.getTableProperties().queryRowCount();
        long index = 0;
        CogObjectStore$ProgressHelper ph = null;
        try {
            // queryRowCount is only used to size the progress range; rows are then read through
            // the enumeration of cursors.
            if (size > 0) {
                // Iterate through all CogObjectData's that are
                // persisted in the property table

                Table.CursorEnumeration properties = iDatabase.getTableProperties().getProperties();
                if (properties != null) {
                    long nbrSteps = NUM_PROGRESS_INCREMENTS;
                    ph = new CogObjectStore$ProgressHelper(0, size - 1, nbrSteps);

                    while (properties.hasMoreElements()) {
                        Cursor properties_cursor = properties.nextElement();
                        // On an empty cursor getCount is 0, so the loop below does not run.
                        properties_cursor.moveToFirst();
                        int iter = properties_cursor.getCount();
                        // index runs across all cursors, not per cursor. The update part calls
                        // moveToNext, then reports the row just done, then increments: the first
                        // row reports progress 0 and leaves index at 1.
                        for (int i = 0; i < iter; properties_cursor.moveToNext(), ph.setProgressAndNotify(index), i++, index++) {
                            long classId = properties_cursor.getLong(properties_cursor.getColumnIndex("classid"));
                            long objectId = properties_cursor.getLong(properties_cursor.getColumnIndex("objectid"));
                            byte[] data = properties_cursor.getBlob(properties_cursor.getColumnIndex("properties"));
                            // Find the class table to store the object in

                            // Find the hash table mapping object id to
                            // CogObjectData
                            Hashtable<Long, CogObjectData> classTable = iClassObjectTable.get(classId);
                            // A row whose class has no object table aborts the whole load with
                            // IOException; a row whose blob fails to unmarshal is only skipped.
                            if (classTable != null) {

                                try {
                                    // Unmarshall the object
                                    CogObjectData object = loadObject(classId,  // The ID of the class
                                            objectId, // The ID of the object
                                            data); // Byte array containing all properties for
                                    // this object (and stored as a BLOB in
                                    // properties db table)

                                    // Add to persistent table!!!
                                    classTable.put(objectId, object);
                                } catch (Exception e) {
                                    // The row is left out of memory but stays in the database.
                                    Ln.w(e,"Ignoring CogObjectData not unmarshalled ok - classID: %s / objID: %s", classId, objectId);
                                }
                            } else {
                                throw new IOException("Undefined class");
                            }
                        }
                        if (properties_cursor != null) {
                            properties_cursor.close();
                        }
                    }
                }
            }
        } finally {
            if (ph == null) {
                ph = new CogObjectStore$ProgressHelper(0, 100, 10);
            }
            ph.setProgressAndNotify(ph.getMax());
        }
    }

    /**
     * Turns a properties blob back into a CogObjectData with Java serialization, then overlays
     * file pointers from the files table through loadFileData. Any failure is rethrown; rethrowing
     * the caught Exception compiles because the try block can only throw IOException and
     * ClassNotFoundException, which the signature declares.
     */
    private synchronized CogObjectData loadObject(Long aClassId, Long aObjectId,
                                                  byte[] aData) throws IOException, ClassNotFoundException {
        CogObjectData obj = null;

        CogObjectMetaData meta = iObjectMetadataTable.get(aClassId);
        ByteArrayInputStream is = new ByteArrayInputStream(aData);
        ObjectInputStream s = null;

        try {
            s = new ObjectInputStream(is);
            Ln.d("ObjectInputStream created OK for record");
            // The blob must hold a serialized CogObjectData; any other type fails the cast and
            // reaches the catch below.
            obj = (CogObjectData) s.readObject();
            Ln.d("CogObjectData read OK for class ID %s", aClassId);
            loadFileData(obj, meta);
        } catch ( Exception e ) {
            Ln.w("Serial UID issue > Error reading (class id %s) object (id: %s) from storage: %s", aClassId, aObjectId, e);
            throw e;
        } finally {
            // Streams are closed in the finally block whether reading succeeded or not.
            if (s != null) {
                com.soldaria.android.utils.Utils.closeQuietly(s);
            }

            if (is != null) {
                com.soldaria.android.utils.Utils.closeQuietly(is);
            }
        }
        return obj;
    }

    /**
     * Builds the object from a database row rather than a blob: a new CogObjectData under
     * Protocol.SERVICEID is filled from the cursor's current row, with the XML parser and the
     * metadata, then the file pointers are loaded.
     */
    private synchronized CogObjectData loadObject(Long aClassId,
                                                  Long aObjectId, long aCogTimestamp, long aObjectState,
                                                  Cursor aCursor, CogObjectMetaData aMetadata) throws Exception {
        CogObjectData obj = new CogObjectData(Protocol.SERVICEID,
                aClassId, aObjectId, aMetadata);
        obj.fillObject(aCogTimestamp, aObjectState,
                aCursor, getXMLParser(), aMetadata);
        loadFileData(obj, aMetadata);
        return obj;
    }

    /**
     * For each position present in the object whose metadata type is 9, reads the files row for
     * this object id and position into the pointer. A pointer equal to a fresh default goes
     * through setToDefault(position); any other is set as the property. aMetadata must not be
     * null, since its propertyTypes field is read directly.
     */
    private synchronized void loadFileData(CogObjectData aObject, CogObjectMetaData aMetadata) {
        SerializableSparseArray<CogPropertyData> propertyArray = aObject
                .getProperties();

        if( propertyArray != null ) {
            for (int propCount = 0, len = propertyArray.size(); propCount < len; propCount++) {
                int position = propertyArray.keyAt(propCount);

                // Positions come from the object, types from the class metadata; a position with
                // no metadata is skipped.
                CogPropMetaData metadata = aMetadata.propertyTypes.get(position);

                if( metadata != null ) {

                    // cog type 9 holds a file pointer
                    if( 9L == metadata.getCogType() ) {
                        // position came from keyAt, so this is null only if the array holds a null
                        // value there; a default pointer is then made for that position.
                        CogPropertyData fileProperty = propertyArray.get(position);

                        if (null == fileProperty) {
                            fileProperty = createDefaultPropertyFromCogType( metadata.getCogType(), position );
                        }

                        if (fileProperty != null) {
                            Cursor cursor = null;

                            try {
                                cursor = iDatabase.getTableFiles()
                                        .getProperties(aObject.getObjectID(), position);

                                // updatePointerData reads from the first row of the files query
                                // for this object and position.
                                cursor.moveToFirst();

                                ((CogFilePointerData) fileProperty)
                                        .updatePointerData(cursor);

                                // Made fresh for each property, so the comparison is against the
                                // pointer's unchanged default.
                                CogFilePointerData defaultData = (CogFilePointerData)createDefaultPropertyFromCogType(   metadata.getCogType(),
                                                                                                                                position);

                                if( true == defaultData.isEqualTo((CogFilePointerData)fileProperty) ) {
                                    aObject.setToDefault(position);
                                } else {
                                    aObject.setProperty((CogFilePointerData)fileProperty);
                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                        } else {
                            Ln.e("CRE::loadFileData:could not obtain property for ID " + position);
                        }
                    }

                } else {
                    Ln.e("CRE::loadFileData:could not find metadata property for ID " + position);
                }

            }
        } else {
            Ln.e("CRE::loadFileData:properties are unset.");
        }
    }

    /**
     * Returns the objects of aClass that match aFilter, with a null filter matching all. A repeat
     * call with the same class and the same filter object returns the very same array, so changes
     * a caller makes to it also change later results. An undefined class caches and returns an
     * empty array.
     */
    public synchronized CogObjectData[] getObjects(long aClass,
                                                   CogFilter aFilter) {
        // Check what was used to filter the previous request, if it
        // was the same then just return the result of that previous
        // search and save ourselves some work
        if ((iFilterResultCache == null) || (aClass != iLastFilteredClassId)
                || (aFilter != iLastFilterUsed)) {
            iLastFilteredClassId = aClass;
            iLastFilterUsed = aFilter;
            // Cleared before the rebuild, so a throw from match does not leave a result for the
            // old query under the new class and filter.
            iFilterResultCache = null;

            // Go through all persisted objects and store the one which fits the
            // filter

            // First check if the maps are defined. If they are not defined then
            // we cannot find any matching objects
            Hashtable<Long, CogObjectData> table = iClassObjectTable
                    .get(aClass);
            if (table == null) {
                Ln.e("No object table for class %d", aClass);
                iFilterResultCache = new CogObjectData[0];
            } else {
                // Maps are defined. Find the objects
                int size = table.size();
                // Sized for the worst case of every object matching; count tracks how much of it
                // is filled.
                CogObjectData[] objs = new CogObjectData[size];
                int count = 0;

                // Find the persisted objects and add them to the array
                Enumeration<Long> objectIds = table
                        .keys();

                while (objectIds.hasMoreElements()) {
                    CogObjectData obj = (CogObjectData) table.get(objectIds.nextElement());
                    // Apply filter
                    if ((aFilter == null) || aFilter.match(obj)) {
                        objs[count++] = obj;
                    }
                }
                // If all objects were viable, just return the array of objects.
                // Otherwise create a new one
                if (count == size) {
                    iFilterResultCache = objs;
                } else {
                    iFilterResultCache = new CogObjectData[count];
                    System.arraycopy(objs, 0, iFilterResultCache, 0, count);
                }

            }

        }
        return iFilterResultCache;
    }

    /**
     * Returns null for an undefined class, otherwise the table's values. The caller walks the
     * enumeration after this method returns and the store's lock is released.
     */
    public synchronized Enumeration<CogObjectData> getObjectsEnum(long aClass) {
        Enumeration<CogObjectData> result = null;
        Hashtable<Long, CogObjectData> classTable = iClassObjectTable.get(aClass);
        if (classTable != null) {
            result = classTable.elements();
        }
        return result;
    }

    /**
     * aFilter must not be null here, as match is called directly. Stops at the first match; if
     * none is found it also calls getObjects, which rebuilds the cache for this class and filter.
     * An undefined class gives false.
     */
    public synchronized boolean hasObjects(long aClass, CogFilter aFilter) {
        boolean result = false;
        Hashtable<Long, CogObjectData> table = iClassObjectTable
                .get(aClass);
        if (table != null) {
            // Look for a persisted object that matches the filter
            Enumeration<Long> objectIds = table.keys();
            while (!result && objectIds.hasMoreElements()) {
                CogObjectData obj = (CogObjectData) table.get(objectIds.nextElement());
                if (aFilter.match(obj)) {
                    result = true;
                }
            }
            if (!result) {
                result = getObjects(aClass, aFilter).length > 0;
            }
        }
        return result;
    }

    /**
     * True when the class has at least one object in memory; an undefined class gives false.
     */
    public synchronized boolean hasObjects(long aClass) {
        boolean result = false;
        Hashtable<Long, CogObjectData> table = iClassObjectTable.get(aClass);
        if (table != null) {
            result = !table.isEmpty();
        }

        return result;
    }

    /**
     * Memory lookup only, with no lock of its own; its callers are synchronized. Returns null for
     * an unknown class or object.
     */
    private CogObjectData getObjectFromMemory(Long aClassId, Long aObjectId) {
        CogObjectData obj = null;
        Hashtable<Long, CogObjectData> table = iClassObjectTable
                .get(aClassId);
        if (table != null) {
            obj = table.get(aObjectId);
        }
        return obj;
    }

    /**
     * Builds metadata from the database instead of iObjectMetadataTable, then reads the object row
     * and fills a new object from it. Returns null when the row is missing; the cursor is closed
     * in every case.
     */
    private CogObjectData getObjectFromDatabase(long aClassId, long aObjectId) throws Exception {
        CogObjectData obj = null;
        CogObjectMetaData objectMetadata = getMetaDataFromDatabase(aClassId);
        if (objectMetadata != null) {
            Cursor cursor = null;
            try {
                cursor = iDatabase.getObject(aClassId, aObjectId);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The cogtime and state columns feed fillObject; the rest of the row is read
                    // by CogObjectData itself.
                    long cogTime = cursor.getLong(cursor.getColumnIndex("cogtime"));
                    long state = cursor.getLong(cursor.getColumnIndex("state"));

                    obj = loadObject(
                            aClassId,
                            aObjectId,
                            cogTime,
                            state,
                            cursor,
                            objectMetadata);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return obj;
    }

    /**
     * Builds a new CogObjectMetaData on every call, from the property metadata rows and the
     * version stored for the class; the result is not cached in iObjectMetadataTable.
     */
    private CogObjectMetaData getMetaDataFromDatabase(long aClassId) {

        CogObjectMetaData result = null;

        Cursor cursor = null;
        try {
            cursor = iDatabase.getTablePropMetaData().getPropertiesMetaData(aClassId);
            result = new CogObjectMetaData(aClassId, iDatabase.getTableClasses().getClassVersion(aClassId));
            result.populateFromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Creates one metadata entry and one empty object table for each class row. Any exception is
     * caught and printed, so init goes on with the classes loaded so far and loadObjectTable then
     * fails on rows of classes that are missing. A repeated class id replaces the earlier entry
     * with a new one and an empty table.
     */
    private void loadObjectMetaDataTable() {
        // For all classes defined in Dictionary
        Cursor cursor = iDatabase.getTableClasses().getClasses();
        try {
            if (cursor != null) {
                int count = cursor.getCount();
                if( count > 0 ) {
                    cursor.moveToFirst();

                    for( int i = 0;
                         i < count;
                         i++, cursor.moveToNext()) {

                        // Extract the version ID and Class ID here as we need both to
                        // uniquely identify the Metadata for this object.
                        long classId = cursor.getLong(cursor.getColumnIndex("classid"));
                        // The version is read from the classes row here, while
                        // getMetaDataFromDatabase asks getClassVersion for it.
                        long versionId = cursor.getLong(cursor.getColumnIndex("versionid"));

                        Cursor innerCursor = null;
                        CogObjectMetaData metaData = null;

                        try {
                            innerCursor = iDatabase.getTablePropMetaData().getPropertiesMetaData(classId);
                            metaData = new CogObjectMetaData(classId, versionId);
                            metaData.populateFromCursor(innerCursor);

                        } finally {
                            if (innerCursor != null) {
                                innerCursor.close();
                            }
                        }

                        // Ok, now store this metadata to the meta table
                        iObjectMetadataTable.put(new Long(classId), metaData);

                        // Create hash table, one entry per class
                        // object id => cog object data
                        Hashtable<Long, CogObjectData> objectTable = new Hashtable<Long, CogObjectData>();
                        // Every defined class gets a table, even when empty, which is what lets
                        // persistObject and loadObjectTable accept its objects.
                        iClassObjectTable.put(new Long(classId), objectTable);
                    }
                }


            }

        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Defines or redefines a class from a template object: metadata built from its properties goes
     * to memory and to the classes and property metadata tables. The class's object table is
     * replaced with an empty one, so objects already in memory for that class are no longer
     * reachable there, though their database rows stay. The template must have a properties array,
     * since createMetadata returns null otherwise and getClassID on it throws.
     */
    public void persistTemplate(CogObjectData aTemplate) {
        long classId = aTemplate.getClassID();

        CogObjectMetaData cogMetadata = createMetadata(aTemplate);

        // Store class meta data in memory
        iObjectMetadataTable.put(classId, cogMetadata);

        // Now store all Meta Data in the database
        iDatabase.getTableClasses().addClass(cogMetadata.getClassID(), cogMetadata.getVersion());

            iDatabase.getTablePropMetaData().addPropertiesMetaData(classId, cogMetadata.getPropertyTypes());

        iClassObjectTable.put(classId,
                new Hashtable<Long, CogObjectData>());
    }

    private XML getXMLParser() {
        return this.iXMLParser;
    }

    /**
     * Returns the lookup's template for the type as is, whereas createDefaultPropertyFromCogType
     * returns createProperty() from it with a property id set.
     */
    public CogPropertyData getDefaultCogProperty(long aCogType) {
        CogPropertyLookup tplLookup = CogPropertyLookup.getInstance();
        return tplLookup.getDefaultCogProperty(aCogType);
    }

    /**
     * Resolves class, then property metadata, then cog type, then template, then a new property
     * from createProperty with aPropId set. Any missing step gives null.
     */
    public CogPropertyData createDefaultPropertyFromClassID(long aClassId, int aPropId) {

        CogPropertyData property = null;

        CogObjectMetaData metadata = getClassMetaData(aClassId);

        if (metadata != null) {
            CogPropMetaData propertyMetadata = metadata.getCogPropMetaData(aPropId);
            if (propertyMetadata != null) {
                long cogType = propertyMetadata.getCogType();

                CogPropertyData defaultProperty = CogPropertyLookup.getInstance().getDefaultCogProperty(cogType);
                if (defaultProperty != null) {
                    property = (CogPropertyData) defaultProperty.createProperty();
                    if (property != null) {
                        property.setPropertyID(aPropId);
                    } else {
                        Ln.e("CRE::createDefaultProperty(): Could not generate property from Template for class ID: " + aClassId + " property ID: " + aPropId + " cogType: " + cogType);
                    }
                } else {
                    Ln.e("CRE::createDefaultProperty(): Could not find property Template for class ID: " + aClassId + " property ID: " + aPropId + " cogType: " + cogType);

                }
            } else {
                Ln.e("CRE::createDefaultProperty(): Could not find property metadata for class ID: " + aClassId + " property ID: " + aPropId);
            }
        } else {
            Ln.e("CRE::createDefaultProperty(): Could not find metadata for class ID: " + aClassId);
        }

        return property;
    }

    /**
     * Same lookup chain as createDefaultPropertyFromClassID, but returns the template itself,
     * without createProperty and without setting the property id.
     */
    public final CogPropertyData getDefaultProperty(long aClassId, int aPropId) {

        CogPropertyData property = null;

        CogObjectMetaData metadata = getClassMetaData(aClassId);

        if (metadata != null) {
            CogPropMetaData propertyMetadata = metadata.getCogPropMetaData(aPropId);

            if (propertyMetadata != null) {

                long cogType = propertyMetadata.getCogType();
                property = CogPropertyLookup.getInstance().getDefaultCogProperty(cogType);

                if (property == null) {
                    Ln.e("CRE::createDefaultProperty(): Could not find property Template for class ID: " + aClassId + " property ID: " + aPropId + " cogType: " + cogType);
                }
            } else {
                Ln.e("CRE::createDefaultProperty(): Could not find property metadata for class ID: " + aClassId + " property ID: " + aPropId);
            }
        } else {
            Ln.e("CRE::createDefaultProperty(): Could not find metadata for class ID: " + aClassId);
        }

        return property;
    }

    /**
     * Skips the class lookup and starts from a cog type; loadFileData uses it to make default file
     * pointers for comparison.
     */
    public CogPropertyData createDefaultPropertyFromCogType(long aCogType, int aPropId) {

        CogPropertyData property = null;

        CogPropertyData defaultProperty = CogPropertyLookup.getInstance().getDefaultCogProperty(aCogType);

        if (defaultProperty != null) {
            property = (CogPropertyData) defaultProperty.createProperty();

            if (property != null) {
                property.setPropertyID(aPropId);
            } else {
                Ln.e("CogObjectData::createDefaultProperty: Property could not be created from template : CogType : " + aCogType);
            }

        } else {
            Ln.e("CogObjectData::createDefaultProperty: Template property not found : CogType : " + aCogType);
        }

        return property;
    }

    /**
     * Sizes the metadata by the template's property count and adds one entry per property in key
     * order through setPropertyMeta. Returns null when the template has no properties array.
     */
    private CogObjectMetaData createMetadata(CogObjectData aTemplate) {

        CogObjectMetaData result = null;

        SerializableSparseArray<CogPropertyData> properties = aTemplate.getProperties();

        if (properties != null) {
            int arraySize = properties.size();
            result = new CogObjectMetaData(properties.size(), aTemplate.getClassID(), aTemplate.getVersion());

            for (int i = 0; i < arraySize; i++) {
                int key = properties.keyAt(i);
                CogPropertyData property = properties.get(key);

                result.setPropertyMeta(property);
            }
        }

        return result;
    }
}
