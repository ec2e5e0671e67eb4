/*
 * Describes a pending change of privacy template for one connection, identified by user and
 * domain, along with its raw contact.
 */
package com.soldaria.android.ui.profile;

import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;

import net.cp.contacts.abstraction.IRawContact;

public class ConnectionTemplateModification {
	public IRawContact rawContact;
	public String user;
	public String domain;
	public PrivacyTemplate newTemplate;

	/**
	 * Equality uses only user and domain, with null matching null, so two changes for the same
	 * connection are equal even when their templates or contacts differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (!this.getClass().equals(o.getClass())) {
			return false;
		} else {
			ConnectionTemplateModification oRow = (ConnectionTemplateModification) o;
			if (this.user == null) {
				if (oRow.user != null) return false;
			} else if (!this.user.equals(oRow.user)) return false;
			if (this.domain == null) {
				if (oRow.domain != null) return false;
			} else if (!this.domain.equals(oRow.domain)) return false;
			return true;
		}
	}
}
