package com.soldaria.midp.contacts;

/**
 * This is a place holder class for Contact specific definitions.
 * 
 * 
 */
public abstract class ContactConstants {

}
