/*
 * Pairs a template name with a success flag, with equals and hashCode computed from both fields.
 */
package com.soldaria.android.ui.profile;

public class LinkRelationship {
	String templateName;
	/**
	 * Stays false until setSuccess is called.
	 */
	boolean success = false;

	public LinkRelationship() {
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "LinkRelationship [success=" + success + ", templateName="
				+ templateName + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((templateName == null) ? 0 : templateName.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so objects that
		// are equal get equal hashes.
		result = prime * result + (success ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LinkRelationship other = (LinkRelationship) obj;
		if (templateName == null) {
			if (other.templateName != null)
				return false;
		} else if (!templateName.equals(other.templateName))
			return false;
		if (success != other.success)
			return false;
		return true;
	}

}
