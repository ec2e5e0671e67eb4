package com.soldaria.android.ui.schema;

/**
 * Required interface for abstracting subtle device specific schema
 * tweaks for displaying contact information.
 */
public interface IContactDisplaySchemaHelper {

	/**
	 * Applies device specific tweaks to schemas.
	 */
	abstract void applySchemaDeviceSpecifics();
}
