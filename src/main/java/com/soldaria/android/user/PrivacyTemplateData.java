package com.soldaria.android.user;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's privacy templates (sab/ListPersonalTemplates): each names the profile attributes a
 * connection under that template can see.
 */
public class PrivacyTemplateData {
	public boolean success;
	/**
	 * Templates are equal by name, so the set holds at most one template per name. Adding a second
	 * template with the same name keeps the first one.
	 */
	public Set<PrivacyTemplate> templates = new HashSet<PrivacyTemplate>();

	public boolean isSuccess() {
		return success;
	}

	public Set<PrivacyTemplate> getTemplates() {
		return templates;
	}

	public static class PrivacyTemplate {
		public String name;
		/**
		 * Editable and system are strings, not booleans, and are kept exactly as set.
		 */
		public String editable;
		public String system;
		public List<String> attributes = new ArrayList<String>();

		public PrivacyTemplate() {
		}

		/**
		 * Copies the attribute list, so changing the copy's attributes leaves the source's
		 * attributes untouched. The strings themselves are shared.
		 */
		public PrivacyTemplate(PrivacyTemplate template) {
			name = template.name;
			editable = template.editable;
			system = template.system;
			attributes = new ArrayList<String>(template.attributes);
		}

		public static PrivacyTemplate fromName(String name) {
			PrivacyTemplate template = new PrivacyTemplate();
			template.name = name;
			return template;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEditable() {
			return editable;
		}

		public void setEditable(String editable) {
			this.editable = editable;
		}

		public String getSystem() {
			return system;
		}

		public void setSystem(String system) {
			this.system = system;
		}

		public List<String> getAttributes() {
			return attributes;
		}

		// Templates are identified by their name
		@Override
		public boolean equals(Object o) {
			// A template with a null name equals no template, not even itself.
			return o instanceof PrivacyTemplate && name != null && name.equals(((PrivacyTemplate) o).name);
		}

		@Override
		public int hashCode() {
			// A null name hashes to 0, consistent with equals.
			return name == null ? 0 : name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The choice to disconnect, offered beside the templates of a connection.
	 */
	public static class DisconnectPrivacyTemplate extends PrivacyTemplate {
		public DisconnectPrivacyTemplate() {
			// Sets only the name. The attributes list is empty, editable and system stay null, and
			// the object equals any template named "Disconnect".
			name = "Disconnect";
		}
	}
}
