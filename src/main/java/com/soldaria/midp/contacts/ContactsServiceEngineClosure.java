package com.soldaria.midp.contacts;

class ContactsServiceEngineClosure {}
