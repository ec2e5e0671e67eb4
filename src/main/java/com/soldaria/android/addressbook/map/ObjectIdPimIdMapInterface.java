package com.soldaria.android.addressbook.map;

/**
 * Maps Object ID to PIM Id. You can put valid ids using the
 * {@link ObjectIdPimIdMapInterface#put(Long, String)} method.
 * 
 * <p>
 * Subclasses of {@link ObjectIdPimIdMapBase} can use other classes to provide
 * any of the necessary implementation features like memory cache,
 * disk-persistence etc.
 * </p>
 */
public interface ObjectIdPimIdMapInterface {

	/**
	 * Check if the object Id is there in the map.
	 * 
	 * @param objectId
	 *            The object Id whose mapping needs to be checked
	 * @return True, if present, false otherwise.
	 */
	public abstract boolean contains(Long objectId);

	/**
	 * Check if the PIM Id is there in the map.
	 * 
	 * @param pimId
	 *            The PIM Id whose mapping needs to be checked
	 * @return True, if present, false otherwise.
	 */
	public abstract boolean contains(String pimId);

	/**
	 * Get the corresponding PIM Id.
	 * 
	 * @param objectId
	 *            The object Id whose corresponding PIM Id is required.
	 * @return The corresponding PIM Id.
	 */
	public abstract String getPIMId(Long objectId);

	/**
	 * Get the corresponding object Id.
	 * 
	 * @param pimId
	 *            the PIM is whose corresponding object Id is required.
	 * @return The corresponding object Id.
	 */
	public abstract Long getObjectId(String pimId);

	/**
	 * Adds an Object Id / PIM Id to the map.
	 * 
	 * @param objectId
	 *            The Object Id. Must be an actual id, not a IdBase.<br>-1
	 *            Can also be used if the item doesn't need an object id for
	 *            lookup.
	 * @param pimId
	 *            The PIM Id
	 * 
	 * @throws MapException
	 *             If there was some problem writing the id. Callers should use
	 *             the {@link ObjectIdPimIdMapInterface#contains(Long)} and
	 *             {@link ObjectIdPimIdMapInterface#contains(String)} methods to
	 *             prevent exceptions from occurring a-priori.
	 */
	public abstract void put(Long objectId, String pimId) throws MapException;

	/**
	 * Adds an Object Id / PIM Id to the map.
	 * 
	 * @param objectIdArray
	 *            The Object Id array, can be null if they just fill an array
	 *            slot.
	 * @param pimIdArray
	 *            The PIM Id array.<br>
	 *            Entries will be added as long as the arrays returns non-null
	 *            entries.
	 * 
	 */
	public abstract void put(Long[] objectIdArray, String[] pimIdArray);

	/**
	 * Removes an Object Id / PIM Id mapping.
	 * 
	 * @param objectId
	 *            The Object Id whose mapping needs to be removed.
	 * @throws MapException
	 *             If there was some problem writing the id. Callers should use
	 *             the {@link ObjectIdPimIdMapInterface#contains(Long)} and
	 *             {@link ObjectIdPimIdMapInterface#contains(String)} methods to
	 *             prevent exceptions from occurring a-priori.
	 */
	public abstract void remove(Long objectId) throws MapException;

	/**
	 * Removes a PIM Id / ObjectId mapping.
	 * 
	 * @param pimId
	 *            The pim Id whose mapping needs to be removed.
	 * @throws MapException
	 *             If there was some problem writing the id. Callers should use
	 *             the {@link ObjectIdPimIdMapInterface#contains(Long)} and
	 *             {@link ObjectIdPimIdMapInterface#contains(String)} methods to
	 *             prevent exceptions from occurring a-priori.
	 */
	public abstract void remove(String pimId) throws MapException;

	/*
	 * Removes all the mapped entries in the table.
	 * 
	 * @throws MapException
	 *             If there was some problem writing the id. Callers should use
	 *             the {@link ObjectIdPimIdMapInterface#contains(Long)} and
	 *             {@link ObjectIdPimIdMapInterface#contains(String)} methods to
	 *             prevent exceptions from occurring a-priori.
	 */
	public abstract void removeAll() throws MapException;

	/**
     * Returns the number of entries in the lookup table.
     * @return Long Number of entries in table
     */
	public abstract long count() ;

}
