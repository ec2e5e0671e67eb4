/*
 * Holds a record's column values in an insertion-ordered map from column name to value, and
 * records whether any write has altered them. Subclasses store values through the typed setters,
 * which all go through setObjectAt. They read through typed getters that convert between String,
 * Long and Integer and throw DataTypeException for any other stored type. Subclasses supply the
 * identifier, how to set it from a URI, the column projection and which columns may hold an
 * explicit null.
 */
package net.cp.contacts.impl;

import android.graphics.Bitmap;
import android.net.Uri;

import com.soldaria.android.utils.Ln;

import java.util.LinkedHashMap;
import java.util.Set;

import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IDataIndex;
import net.cp.contacts.abstraction.datatype.DataTypeException;

public abstract class CDataIndex implements IDataIndex {
	
	/**
	 * Keys keep their first-insertion order, and a key maps to null only when canBeNull allowed
	 * it, which keeps the column present with no value.
	 */
	private final LinkedHashMap<String, Object> indexedData = new LinkedHashMap<String, Object>();
	
	/**
	 * Raised by every effective write and cleared only through setChanged.
	 */
	private boolean isChanged = false;
	
	@Override
	public boolean isChanged() {
		return isChanged;
	}
	
	public void setChanged(boolean changed) {
		this.isChanged = changed;
	}
	
	public abstract void setDataIdFromUri(Uri dataUri);
	
	@Override
	public boolean isNew() {
		IDataId dataId = getDataId();
		// A record counts as new when it has no identifier or its identifier has no URI yet.
		return dataId == null || dataId.getUri() == null;
	}
	
	@Override
	public Uri getUri() {
		IDataId dataId = getDataId();
		return dataId == null ? null : dataId.getUri();
	}
	
	protected void setStringAt(String key, String value) {
		setObjectAt(key, value);
	}
	
	protected void setBitmapAt(String key, Bitmap bitmap) {
		setObjectAt(key, bitmap);
	}
	
	protected void setLongAt(String key, Long value) {
		setObjectAt(key, value);
	}
	
	protected void setIntegerAt(String key, Integer value) {
		setObjectAt(key, value);
	}
	
	protected void setBlobAt(String key, byte[] blob) {
		setObjectAt(key, blob);
	}
	
	/**
	 * Null comes back for both an absent key and a stored null; Long and Integer values become
	 * their decimal text, e.g. 42L gives "42".
	 */
	protected String getStringAt(String key) throws DataTypeException {
		Object data = getObjectAt(key);
		String returnValue = null;
		if (data != null) {
			if (data instanceof String) {
				returnValue = (String) data;
			} else if (data instanceof Long) {
				try {
					returnValue = String.valueOf((Long)data);
				} catch (Exception e) {
					throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Long. Got " + data.getClass().getName(), null);
				}
			} else if (data instanceof Integer) {
				try {
					returnValue = String.valueOf((Integer)data);
				} catch (Exception e) {
					throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Integer. Got " + data.getClass().getName(), null);
				}
			} else {
				throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Integer/String/Long. Got " + data.getClass().getName(), null);
			}
		}
		return returnValue;
	}
	
	protected Long getLongAt(String key) throws DataTypeException {
		Object data = getObjectAt(key);
		Long returnValue = null;
		if (data != null) {
			if (data instanceof Long) {
				returnValue = (Long) data;
			} else if (data instanceof String) {
				try {
					// A stored String must parse as a decimal long: "12" gives 12L, while "abc"
					// ends in DataTypeException.
					returnValue = Long.parseLong((String) data);
				} catch (Exception e) {
					throw new DataTypeException("Unexpected Type at key: " + key + ". Expected String. Got " + data.getClass().getName(), null);
				}
			} else if (data instanceof Integer) {
				try {
					returnValue = Long.valueOf((Integer) data);
				} catch (Exception e) {
					throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Integer. Got " + data.getClass().getName(), null);
				}
			} else {
				throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Integer/String/Long. Got " + data.getClass().getName(), null);
			}
		}
		return returnValue;
	}
	
	protected Integer getIntegerAt(String key) throws DataTypeException {
		Object data = getObjectAt(key);
		Integer returnValue = null;
		if (data != null) {
			if (data instanceof Integer) {
				returnValue = (Integer) data;
			} else if (data instanceof String) {
				try {
					returnValue = Integer.parseInt((String) data);
				} catch (Exception e) {
					throw new DataTypeException("Unexpected Type at key: " + key + ". Expected String. Got " + data.getClass().getName(), null);
				}
			} else if (data instanceof Long) {
				try {
					// A Long is narrowed with intValue, which keeps only its low 32 bits.
					returnValue = Integer.valueOf(((Long) data).intValue());
				} catch (Exception e) {
					throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Long. Got " + data.getClass().getName(), null);
				}
			} else {
				throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Integer/String/Long. Got " + data.getClass().getName(), null);
			}
		}
		return returnValue;
	}
	
	protected Bitmap getBitmapAt(String key) throws DataTypeException {
		Object data = getObjectAt(key);
		Bitmap returnValue = null;
		if (data != null) {
			if (data instanceof Bitmap) {
				returnValue = (Bitmap) data;
			} else {
				throw new DataTypeException("Unexpected Type at key: " + key + ". Expected Integer/String/Long. Got " + data.getClass().getName(), null);
			}
		}
		return returnValue;
	}
	
	protected byte[] getBlobAt(String key) throws DataTypeException {
		Object data = getObjectAt(key);
		byte[] returnValue = null;
		if (data != null) {
			if (data instanceof byte[]) {
				returnValue = (byte[]) data;
			} else {
				throw new DataTypeException("Unexpected Type at key: " + key + ". Expected byte[]. Got " + data.getClass().getName(), null);
			}
		}
		return returnValue;
	}
	
	@Override
	public Set<String> getKeys() {
		// Returns the map's live key set, so it reflects later writes and lists keys in insertion
		// order.
		return indexedData.keySet();
	}
	
	public void setObjectAt(String key, Object toSet) {
		// Null writes depend on the column: nullable ones are stored as an explicit null, others
		// are removed, and a removal marks a change only when a non-null value was there.
		if (toSet == null) {
			if (canBeNull(key)) {
				setToNull(key);
			} else {
				if (indexedData.remove(key) != null) {
					setChanged(true);
				}
			}
		} else {
			// Any non-null write marks a change, even when it stores the same value again.
			indexedData.put(key, toSet);
			setChanged(true);
		}
	}
	
	/**
	 * Returning true for a key makes null writes keep that key in the map instead of removing it.
	 */
	protected boolean canBeNull(String key) {
		// To be overridden by data indexes
		return false;
	}
	
	public void setToNull(String key) {
		// Skips the write when the key already holds null, so repeated calls mark a change only
		// once.
		if (!indexedData.containsKey(key) || indexedData.get(key) != null) {
			indexedData.put(key, null);
			setChanged(true);
		}
	}
	
	@Override
	public Object getObjectAt(String key) {
		return indexedData.get(key);
	}
	
	public abstract String[] getProjection();

	/**
	 * Logs at verbose level through Ln, using fixed text when the exception has no message.
	 */
	protected void handleTypeException(Exception e) {
		String message = e.getMessage();
		if (message != null) {
			Ln.v(e, message);
		} else {
			Ln.v(e, "no message");
		}
	}
	
	
	
}
