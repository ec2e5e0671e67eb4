package net.cp.contacts.abstraction.datatype;

import android.graphics.Bitmap;

/**
 * This class represents social data.
 */
public interface ISocial extends IDataEntry {

	/**
	 * Get the site name that hosts the social network.
	 * 
	 * @return The site name.
	 */
	public String getSiteName();

	/**
	 * Get the status of the contact at the latest synchronization.
	 * 
	 * @return The status of the contact.
	 */
	public String getStatus();

	/**
	 * Get the timestamp of the latest synchronization where the status has been updated.
	 */
	public long getStatusTimeStamp();

	/**
	 * Get the name of the contact.
	 * 
	 * @return The name of the contact.
	 */
	public String getUserName();

	/**
	 * Get the URL of the thumbnail of the contact.
	 * 
	 * @return The URL of the thumbnail.
	 */
	public String getThumbnailUrl();

	/**
	 * Get the user ID of the contact. This user ID can be used to launch a user profile in a web
	 * browser.
	 * 
	 * @return the user ID.
	 */
	public String getUserId();

	/**
	 * Get the IID of the provider configuration that synchronizes this followed contact.
	 * 
	 * @return The IID of the associated provider configuration.
	 */
	public long getProviderConfigId();

	/**
	 * Is this data entry supports like?
	 */
	public boolean isLikeSupported();

	/**
	 * Is this data entry supports comment?
	 */
	public boolean isCommentSupported();

	/**
	 * Is this data entry supports reply?
	 */
	public boolean isReplySupported();

	/**
	 * Returns the value stored through setSourceId. The icon is written as an int drawable
	 * resource id but read back as a Bitmap, so a set followed by a get does not give back the
	 * same kind of value. getIconBitmap has to turn the resource into an image. The provider
	 * configuration id and the status timestamp are longs. The status timestamp's unit is not
	 * fixed by this interface.
	 */
	public String getSourceId();

	/**
	 * @return The social icon bitmap.
	 */
	public Bitmap getIconBitmap();

	/**
	 * @return The maximum characters that we can use for status.
	 */
	public int getMaxCharacters();

	// Setters

	/**
	 * Set the site name that hosts the social network.
	 * 
	 * @param siteName
	 *            The site name.
	 */
	public void setSiteName(String siteName);

	/**
	 * Set the status of the contact.
	 * 
	 * @param status
	 *            The status of the contact.
	 */
	public void setStatus(String status);

	/**
	 * Set the timestamp of the latest synchronization where the status has been updated.
	 */
	public void setStatusTimeStamp(long timeStamp);

	/**
	 * Set the name of the contact.
	 * 
	 * @param name
	 *            The name of the contact.
	 */
	public void setUserName(String name);

	/**
	 * Set the URL of the thumbnail of the contact.
	 * 
	 * @param thumbnailUrl
	 *            The URL of the thumbnail.
	 */
	public void setThumbnailUrl(String thumbnailUrl);

	/**
	 * Set the user ID of the contact. This user ID can be used to launch a user profile in a web
	 * browser.
	 * 
	 * @param userId
	 *            The user ID of the social entry.
	 */
	public void setUserId(String userId);

	/**
	 * Set the RID of the provider configuration associated with this followed contact.
	 * 
	 * @param providerConfig
	 *            The RID to associate with this social entry.
	 */
	public void setProviderConfigId(long providerConfig);

	/**
	 * Set this entry social support with "like". True if it does, false otherwise.
	 */
	public void setLikeSupported(boolean likeSupported);

	/**
	 * Set this entry social support with "comment". True if it does, false otherwise.
	 */
	public void setCommentSupported(boolean commentSupported);

	/**
	 * Set this entry social support with "reply". True if it does, false otherwise.
	 */
	public void setReplySupported(boolean replySupported);

	/**
	 * Set the social entry source id.
	 * 
	 * @param sourceId
	 *            The source id.
	 */
	public void setSourceId(String sourceId);

	/**
	 * Set the icon related to this social entry.
	 * 
	 * @param icon
	 *            The resource id of the drawable used as the icon in this object.
	 */
	public void setIconDrawableResource(int icon);

	/**
	 * Set the maximum characters allowed for the status.
	 * 
	 * @param maxCharacters
	 *            The maximum of character.
	 */
	public void setMaxCharacters(int maxCharacters);
}
