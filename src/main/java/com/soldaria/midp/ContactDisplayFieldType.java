package com.soldaria.midp;

/**
 * The kind of a field shown in the contact details.
 */
public enum ContactDisplayFieldType {
}
