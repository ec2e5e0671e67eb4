package com.soldaria.android.addressbook.map;

/**
 * An abstract implementation of {@link ObjectIdPimIdMapInterface this interface}.
 * Any specific implementation of this interface would abstract on a core class
 * that provides some real implementation.
 */
public abstract class ObjectIdPimIdMapBase implements
		ObjectIdPimIdMapInterface {

	/**
	 * This only redeclares the interface methods as abstract and adds no behaviour. count() is not
	 * redeclared, so subclasses still have to implement it from the interface.
	 */
	@Override
	public abstract boolean contains(Long objectId);

	@Override
	public abstract boolean contains(String pimId);

	@Override
	public abstract Long getObjectId(String pimId);

	@Override
	public abstract String getPIMId(Long objectId);

	@Override
	public abstract void put(Long objectId, String pimId) throws MapException;

	@Override
	public abstract void put(Long[] objectId, String[] pimIds);

	@Override
	public abstract void remove(Long objectId) throws MapException;

	@Override
	public abstract void remove(String pimId) throws MapException;

	@Override
	public abstract void removeAll() throws MapException;

}
