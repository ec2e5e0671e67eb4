package net.cp.contacts.abstraction.datatype;

/**
 * Interface for photographic data.
 */
public interface IPhoto extends IDataEntry
{
	/**
	 * The photo is raw bytes, and this interface fixes no image format.
	 */
	public byte[] getPhoto();
	public void setPhoto(byte[] photo);
}
