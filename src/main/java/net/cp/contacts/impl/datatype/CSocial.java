/*
 * Maps a social network entry for a contact onto the generic data1–data14 columns under a custom
 * mimetype. Getters hand read failures to handleTypeException and fall back to null, -1 or false.
 * Boolean flags are stored as 1 or 0, and any positive value reads back as true. Sorting puts the
 * newest status first and breaks ties with a "site: user" key, which also serves as the hash
 * string. Because isDataEqual is compareTo equal to 0, the same site and user with different
 * timestamps count as different entries.
 */
package net.cp.contacts.impl.datatype;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.Data;

import net.cp.connect.nii.Application;
import net.cp.contacts.abstraction.datatype.DataTypeException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.impl.CDataEntryBase;

public class CSocial extends CDataEntryBase implements ISocial {

	public static final String TAG = "CSocial";
	public static final String MIMETYPE = "vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social";
	
	public static final String USER_ID = Data.DATA1;
	public static final String SITE_NAME = Data.DATA2;
	public static final String STATUS = Data.DATA3;
	public static final String STATUS_TIMESTAMP = Data.DATA4;
	public static final String URI_ADDRESS = Data.DATA5;
	public static final String ICON_PATH = Data.DATA6;
	public static final String REPLY_SUPPORTED = Data.DATA7;
	public static final String COMMENT_SUPPORTED = Data.DATA8;
	public static final String LIKE_SUPPORTED = Data.DATA9;
	public static final String SOURCE_ID = Data.DATA10;
	public static final String MAX_CHARACTERS = Data.DATA11;
	public static final String PROVIDER_CONFIG_ID = Data.DATA12;
	public static final String USER_NAME = Data.DATA13;
	public static final String THUMBNAIL_URL = Data.DATA14;
	

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public int compareTo(IDataEntry another) {
		int ret = 0;
		// Entries that are not CSocial compare as 0.
		if (another instanceof CSocial) {
			CSocial ds = (CSocial) another;
			
			// A timestamp that fails to read becomes -1, so such entries sort after any entry with
			// a non-negative stamp.
			long first = getStatusTimeStamp();
			long second = ds.getStatusTimeStamp();
			
			if (first == second) {
				ret = getStringForComparison().compareTo(ds.getStringForComparison());
			} else  {
				// Descending by time. For example, first = 200 and second = 100 gives -1, so the
				// newer entry comes first.
				ret =  first > second ? -1 : 1; //the latest the better
			}
		}
		return ret;
	}

	protected String getStringForComparison() {
		// Java concatenation turns a null site or user into the text "null". For example, site
		// "net" and user "42" give "net: 42".
		return getSiteName() +  ": " + getUserId();
	}

	@Override
	public boolean isDataEqual(IDataEntry another) {
		//the potential source of problems, but if social network may have more users with same id
		// and same status at different timestamp we want both of them to be present!
		return compareTo(another) == 0;
	}

	@Override
	public String getHashString() {
		return getStringForComparison();
	}

	@Override
	public int getHashValue() {
		return getHashString().hashCode();
	}

	@Override
	public String getUserId() {
		String ret = null;
		try {
			ret = getStringAt(USER_ID);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setUserId(String userId) {
		setStringAt(USER_ID, userId);
	}

	@Override
	public String getSiteName() {
		String ret = null;
		try {
			ret = getStringAt(SITE_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setSiteName(String siteName) {
		setStringAt(SITE_NAME, siteName);
		
	}

	@Override
	public void setStatus(String status) {
		setStringAt(STATUS,  status);
	}

	@Override
	public String getStatus() {
		String ret = null;
		try {	
			ret = getStringAt(STATUS);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public void setStatusTimeStamp(long value) {
		setLongAt(STATUS_TIMESTAMP, value);
	}

	@Override
	public long getStatusTimeStamp() {
		// Returned as -1 when the timestamp is missing or unreadable.
		long ret = -1; 
		try {	
			ret = getLongAt(STATUS_TIMESTAMP);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}

	@Override
	public Bitmap getIconBitmap() {
		Bitmap ret = null;
		try {
			ret = getBitmapAt(ICON_PATH);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;
	}
	
	@Override
	public void setIconDrawableResource(int id) {
		
		Resources resources = Application.getInstance().getResources();
		// decodeResource returns null for a resource it cannot decode, and that null is what gets
		// stored.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		
		setBitmapAt(ICON_PATH, bitmap);
	}


	@Override
	public void setReplySupported(boolean replySupported) {
		setIntegerAt(REPLY_SUPPORTED, replySupported ? 1 : 0);		
	}
	
	@Override
	public boolean isReplySupported() {
		// A null or missing value counts as false; any positive value counts as true.
		int replySupported = 0;
		try {
			Integer iReplySupported = getIntegerAt(REPLY_SUPPORTED);
			if (iReplySupported != null) {
				replySupported = iReplySupported;
			}
		} catch (DataTypeException e) {
			handleTypeException(e);
		}

		return replySupported > 0;
	}

	@Override
	public void setLikeSupported(boolean likeSupported) {
		setIntegerAt(LIKE_SUPPORTED, likeSupported ? 1 : 0);				
	}

	@Override
	public boolean isLikeSupported() {
		int likeSupported = 0;
		try {
			Integer iLikeSupported = getIntegerAt(LIKE_SUPPORTED);
			if (iLikeSupported != null) {
				likeSupported = iLikeSupported;
			}
		} catch (DataTypeException e) {
			handleTypeException(e);
		}

		return likeSupported > 0;
	}

	@Override
	public void setCommentSupported(boolean commentSupported) {
		setIntegerAt(COMMENT_SUPPORTED, commentSupported ? 1 : 0);				
	}

	@Override
	public boolean isCommentSupported() {
		int commentSupported = 0;
		try {
			Integer iCommentSupported = getIntegerAt(COMMENT_SUPPORTED);
			if (iCommentSupported != null) {
				commentSupported = iCommentSupported;
			}
		} catch (DataTypeException e) {
			handleTypeException(e);
		}

		return commentSupported > 0;
	}

	@Override
	public void setSourceId(String sourceId) {
		setStringAt(SOURCE_ID, sourceId);
	}
	
	@Override
	public String getSourceId() {
		String ret = null;
		try {	
			ret = getStringAt(SOURCE_ID);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;	
	}

	@Override
	public void setMaxCharacters(int maxCharacters) {
		setIntegerAt(MAX_CHARACTERS, maxCharacters);		
	}
	
	@Override
	public int getMaxCharacters() {
		// Unboxing a missing value throws, and the catch leaves -1 to mean "no limit stored".
		int ret = -1;
		try {	
			ret = getIntegerAt(MAX_CHARACTERS);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;			
	}

	@Override
	public void setProviderConfigId(long id) {
		setLongAt(PROVIDER_CONFIG_ID, id);
	}
	
	@Override
	public long getProviderConfigId() {
		// -1 when the id is missing or unreadable.
		long ret = -1;
		try {	
			ret = getLongAt(PROVIDER_CONFIG_ID);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;			
	}
	
	@Override
	public void setUserName(String userName) {
		setStringAt(USER_NAME, userName);		
	}

	@Override
	public String getUserName() {
		String ret = null;
		try {	
			ret = getStringAt(USER_NAME);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;					
	}
	
	@Override
	public String getThumbnailUrl() {
		String ret = null;
		try {	
			ret = getStringAt(THUMBNAIL_URL);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return ret;			
	}

	@Override
	public void setThumbnailUrl(String url) {
		setStringAt(THUMBNAIL_URL, url);		
	}
	
}
