package com.soldaria.midp.contacts;

/**
 * Declares no members.
 */
class ContactsServiceEngine$SyntheticAccessTag {}
