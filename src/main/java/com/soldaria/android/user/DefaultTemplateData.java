/*
 * Holds a success flag and a list of named privacy templates, with value equality, hashing and a
 * readable string over both fields. Nested PrivacyTemplate instances compare and hash by their
 * name alone.
 */
package com.soldaria.android.user;

import java.util.ArrayList;
import java.util.List;

public class DefaultTemplateData {

	boolean success = false;
	List<PrivacyTemplate> templates = new ArrayList<PrivacyTemplate>();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses; with success true and an empty list
		// (hash 1) the result is 31 * (31 + 1231) + 1 = 39123.
		result = (prime * result) + (success ? 1231 : 1237);
		result = (prime * result) + ((templates == null) ? 0 : templates.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so an instance of any subclass never equals a plain instance.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DefaultTemplateData other = (DefaultTemplateData) obj;
		if (success != other.success) {
			return false;
		}
		if (templates == null) {
			if (other.templates != null) {
				return false;
			}
		} else if (!templates.equals(other.templates)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "PrivacyTemplateData [success=" + success + ", templates=" + templates + "]";
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

	public List<PrivacyTemplate> getTemplates() {
		return templates;
	}

	public void setTemplates(final List<PrivacyTemplate> templates) {
		this.templates = templates;
	}

	/**
	 * Sets the same field as setTemplates; the list is stored by reference, so later changes by
	 * the caller show here.
	 */
	public void setPrivacyTemplate(final List<PrivacyTemplate> templates) {
		this.templates = templates;
	}

	public static class PrivacyTemplate {

		public String templateName;

		public String getName() {
			return templateName;
		}

		public void setTemplateName(final String name) {
			templateName = name;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// A null name hashes to 31, the same as any name whose hash is 0.
			result = (prime * result) + ((templateName == null) ? 0 : templateName.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Exact class match, as in the outer class's equals.
			if (!getClass().equals(obj.getClass())) {
				return false;
			}
			final PrivacyTemplate other = (PrivacyTemplate) obj;
			if (templateName == null) {
				if (other.templateName != null) {
					return false;
				}
			} else if (!templateName.equals(other.templateName)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "PrivacyTemplate [name=" + templateName + "]";
		}
	}
}
