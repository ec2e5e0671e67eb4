package com.soldaria.android.utils;

import android.content.res.Resources;
import android.os.Build;

import net.cp.connect.nii.Application;

public class AssetUtils {

	/**
	 * Gets the string value of the specified key. The value is looked up in the following order:
	 * {Manufacturer.Model.SDK Version}, {Manufacturer.Model}, {Manufacturer}, default
	 * <p>
	 * This allows strings can be customized for different Device types only if required.
	 * 
	 * @param key The name of the Asset
	 * 
	 * @return A <code>String</code> containing the value of the specified key
	 */
	public static String getDeviceDependantString(String key) {
		Object value = getDeviceDependantAsset( key, "string" );
		// Returns null when the value stored for key is not a String.
		return value instanceof String ? (String) value : null;
	}
	
	/**
	 * Gets the boolean value of the specified key.
	 * 
	 * @param key The name of the Asset
	 * 
	 * @return A <code>Boolean</code> containing the value of the specified key
	 * 
	 * @see #getDeviceDependantString for more details
	 */
	public static Boolean getDeviceDependantBoolean(String key) {
		Object value = getDeviceDependantAsset( key, "bool" );
		return value instanceof Boolean ? (Boolean) value : null;
	}
	
	/**
	 * Gets the int value of the specified key.
	 * 
	 * @param key The key of the value
	 * 
	 * @return A <code>Integer</code> containing the int value
	 * @see #getDeviceDependantString
	 */
	public static Integer getDeviceDependantInteger(String key) {
		Object value = getDeviceDependantAsset( key, "integer" );
		return value instanceof Integer ? (Integer) value : null;
	}

	/** 
	 * Gets the value of the specified key. The value is looked up in the following order:
	 * {Manufacturer.Model.SDK Version}, {Manufacturer.Model}, {Manufacturer}, default
	 * <p>
	 * This allows strings can be customized for different Device types only if required.
	 * 
	 * @param key The name of the Asset
	 * @param type The type as per the R subclasses
	 * 
	 * @return The value of the resource

	 */
	private static Object getDeviceDependantAsset( String key, String type ) {
		String RPackage = Application.getInstance().getApplicationContext().getPackageName();
		// Values are cached under key alone for the life of the process, so the device lookup runs
		// only on the first request for a key.
		Object value = MemoryUtils.GENERAL_CACHE.get( key );
		if ( null == value ) {
			Resources res = Utils.getContext().getResources();
			String phoneMan = Utils.getPhoneManufacturer();
			String phoneModel = Utils.getPhoneModel();
			// Resource names cannot contain '-', so a model "X-1" is looked up as "X_1".
			if ( phoneModel.contains( "-" )) {
				phoneModel = phoneModel.replace( '-', '_' );
			}
			// For example "sdk19" on API level 19.
			String sdkVers = "sdk" + android.os.Build.VERSION.SDK_INT;
			
			int rd;
			
			// For manufacturer "MAKER", model "X-1", API 19 and key "k" the names tried are
			// MAKER.X_1.sdk19.k, MAKER.X_1.k and MAKER.k, then the same three with "maker" and
			// "Maker", and finally the plain k. The first match wins.
			rd = res.getIdentifier( RPackage + ":" + type + "/" + phoneMan + "." + phoneModel + "." + sdkVers + "." + key, null, null );
			
			if ( rd == 0 ) {
				rd = res.getIdentifier( RPackage + ":" + type + "/" + phoneMan + "." + phoneModel + "." + key, null, null );
			}
			
			if ( rd == 0 ) {
				rd = res.getIdentifier( RPackage + ":" + type + "/" + phoneMan + "." + key, null, null );
			}
			
			// getIdentifier returns 0 when no resource has the name, so 0 means keep searching.
			if ( rd == 0 ) {
				// retry with the manufacturer name in lower case
				String manLowerCase = phoneMan.toLowerCase( Utils.getClientLocale() );
				rd = res.getIdentifier( RPackage + ":" + type + "/" + manLowerCase + "." + phoneModel + "." + sdkVers + "." + key, null, null );
				if ( rd == 0 ) {
					rd = res.getIdentifier( RPackage + ":" + type + "/" + manLowerCase + "." + phoneModel + "." + key, null, null );
				}
				if ( rd == 0 ) {
					rd = res.getIdentifier( RPackage + ":" + type + "/" + manLowerCase + "." + key, null, null );
				}
			}
			
			if ( rd == 0 ) {
				// Names of one character are used as they are.
				if ( null != phoneMan && phoneMan.length() > 1 ) {
					// Initial capital followed by other lower case characters
					phoneMan = phoneMan.substring( 0, 1 ).toUpperCase( Utils.getClientLocale() )
							+ phoneMan.substring( 1 ).toLowerCase( Utils.getClientLocale() );
				}
				
				rd = res.getIdentifier( RPackage + ":" + type + "/" + phoneMan + "." + phoneModel + "." + sdkVers + "." + key, null, null );
				
				if ( rd == 0 ) {
					rd = res.getIdentifier( RPackage + ":" + type + "/" + phoneMan + "." + phoneModel + "." + key, null, null );
				}
				
				if ( rd == 0 ) {
					rd = res.getIdentifier( RPackage + ":" + type + "/" + phoneMan + "." + key, null, null );
				}
			}
			
			if ( rd == 0 ) {
				rd = res.getIdentifier( RPackage + ":" + type + "/" + key, null, null );
			}
						
			// type picks the accessor; anything other than "bool" or "integer" is read as a
			// string.
			if ( type.equals("bool")) {
				value = res.getBoolean(rd);
			} else if (type.equals("integer")) {
				value = res.getInteger(rd);
			} else {
				value = res.getString( rd );
			}
			
			if ( value != null ) {
				// cache it
				MemoryUtils.GENERAL_CACHE.put( key, value );
			}
		}
		
		return value;
	}

	/**
	 * Describes the device, e.g. "Manufacturer=MAKER/Model=X-1/SDK=19". Unlike the resource
	 * lookup, the model keeps its hyphens here.
	 */
	public static String getDeviceDependantPrefixes() {
		String phoneMan = Utils.getPhoneManufacturer();
		String phoneModel = Utils.getPhoneModel();
		String sdkVers = "SDK=" + android.os.Build.VERSION.SDK_INT;
		
		return "Manufacturer=" + phoneMan + "/Model=" + phoneModel + "/" + sdkVers;
	}
}
