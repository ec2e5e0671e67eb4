package com.soldaria.android.ui.schema;

/**
 * Default helper for devices that need no schema tweaks.
 */
@SuppressWarnings("UnusedDeclaration")
public class ContactDisplaySchemaHelperBase implements IContactDisplaySchemaHelper {

	@Override
	public void applySchemaDeviceSpecifics() {
		/* Base class - no tweaks are required */
	}
}
