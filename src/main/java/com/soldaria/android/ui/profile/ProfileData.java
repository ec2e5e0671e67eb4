package com.soldaria.android.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Base for one profile entry whose attribute names are added to or removed from privacy templates
 * as one group.
 */
public abstract class ProfileData {
	/**
	 * The listener that handles the templates change.
	 */
	OnPrivacyTemplatesChangeListener templatesListener;

	/**
	 * The ProfileData constructor.
	 */
	public ProfileData() {
	}

	/**
	 * The ProfileData copy-constructor.
	 * 
	 * @param profileData The ProfileData to copy.
	 */
	public ProfileData(ProfileData profileData) {
		// The copy shares the same listener reference as the source.
		this.templatesListener = profileData.templatesListener;
	}

	/**
	 * Returns the ProfileData data type.
	 * 
	 * @return The data type.
	 */
	public DataType getDataType() {
		// Subclasses override this; the null returned here is labelled as "other" by
		// getDataTypeString.
		return null;
	}

	/**
	 * Returns the ProfileData data type as string.
	 * 
	 * @param context Context used to get resources.
	 * @param dataType The data type.
	 * 
	 * @return The data type.
	 */
	public static String getDataTypeString(Context context, DataType dataType) {
		// Any value other than Home or Work, null included, gets the "other" label.
		if (dataType == DataType.Home)
			return context.getString(R.string.home).toUpperCase(Utils.getClientLocale());

		if (dataType == DataType.Work)
			return context.getString(R.string.work).toUpperCase(Utils.getClientLocale());

		return context.getString(R.string.other).toUpperCase(Utils.getClientLocale());
	}

	/**
	 * Returns the ProfileData attribute names that are related to this ProfileData.
	 * 
	 * @return The ProfileData attributes.
	 */
	public abstract ArrayList<String> getAttributeNames();

	/**
	 * Returns the parameters necessary for the ProfileData deletion.
	 * 
	 * @return A set of parameters.
	 */
	public abstract ArrayList<NameValuePair> getDeleteParams();

	/**
	 * Returns the parameters necessary for the ProfileData addition.
	 * 
	 * @return A set of parameters.
	 */
	public abstract ArrayList<NameValuePair> getAddParams();

	/**
	 * Returns the ProfileData Edit View (UI).
	 * 
	 * @param context The application context.
	 * @param listener The OnDeleteProfileDataListener that notifies the data removal.
	 * 
	 * @return The Edit View.
	 */
	public abstract View getEditView(Context context, OnDeleteProfileDataListener listener);

	/**
	 * Returns the ProfileData View (UI).
	 * 
	 * @param context The application context.
	 * @param convertView A ProfileData View to be reused.
	 * 
	 * @return The View.
	 */
	public abstract View getView(Context context, View convertView);

	/**
	 * Returns the templates listener.
	 * 
	 * @return The templates listener.
	 */
	public OnPrivacyTemplatesChangeListener getTemplatesListener() {
		return templatesListener;
	}

	/**
	 * Set the listener that notifies templates changes.
	 * 
	 * @param listener The OnPrivacyTemplatesChangeListener.
	 */
	public void setOnPrivacyTemplatesChangeListener(OnPrivacyTemplatesChangeListener listener) {
		this.templatesListener = listener;
	}

	/**
	 * The on-click listener of the privacy-template button.
	 *
	 * @param context View context.
	 * @param templatesResource Resource to update with the templates names.
	 * @return The on-click listener.
	 */
	protected View.OnClickListener getOnTemplatesButtonClickListener(Context context, View templatesResource) {
		return new TemplatesButtonClickListener(this, templatesResource);
	}

	/**
	 * Show the privacy templates dialog.
	 * 
	 * @param context The application context.
	 * @param templatesResource A view for generating templates names.
	 */
	final void buildAndShowPrivacyTemplatesDialog(Context context, final View templatesResource) {
		SABDialogBuilder builder = new SABDialogBuilder(context);

		builder.setTitle(context.getResources().getString(R.string.privacy_templates));

		// Every name from getTemplateNames needs an entry in getTemporalTemplates, or get()
		// returns null and the loop throws.
		List<String> templatesNames = PrivacyTemplateStore.getTemplateNames();
		Map<String, PrivacyTemplate> tempTemplates = PrivacyTemplateStore.getTemporalTemplates();
		String[] tempTemplatesNames = new String[templatesNames.size()];
		boolean[] checkTemplates = new boolean[tempTemplatesNames.length];

		for (int i = 0; i < tempTemplatesNames.length; i++) {
			tempTemplatesNames[i] = templatesNames.get(i);
			// A template is pre-checked only if it holds all of this entry's attributes, so
			// holding some leaves it unchecked. An empty attribute list checks every template.
			if (tempTemplates.get(templatesNames.get(i)).getAttributes().containsAll(getAttributeNames()))
				checkTemplates[i] = true;
		}

		builder.setMultiChoiceItems(tempTemplatesNames, checkTemplates, new MultiChoiceClickListener(this));

		builder.setPositiveButton(R.string.ok, new PositiveClickListener(this, context, templatesResource));
		builder.setNegativeButton(R.string.cancel, new NegativeClickListener(this));

		builder.create().show();
	}

	/**
	 * Update the ProfileData with selected templates, updating their contents.
	 * 
	 * @param dialog The dialog where the templates names are displayed.
	 * @param templatesResource Resource to update with the templates names.
	 */
	final void setTemplate(AlertDialog dialog, View templatesResource) {
		// Positions follow the order of names given to setMultiChoiceItems, so position i is the
		// template shown at row i.
		SparseBooleanArray checkedItems = dialog.getListView().getCheckedItemPositions();
		int count = dialog.getListView().getAdapter().getCount();
		Map<String, PrivacyTemplate> tempTemplates = PrivacyTemplateStore.getTemporalTemplates();
		List<String> privacyTemplateList = new ArrayList<String>();

		for (int i = 0; i < count; i++) {
			String item = (String) dialog.getListView().getAdapter().getItem(i);
			// Checked templates gain all of this entry's attributes and unchecked ones lose all of
			// them, so every row is rewritten, not only rows the user toggled.
			if (checkedItems.get(i)) {
				tempTemplates.get(item).getAttributes().addAll(getAttributeNames());
				privacyTemplateList.add(item);
			} else
				tempTemplates.get(item).getAttributes().removeAll(getAttributeNames());
		}

		// The label and the listener receive the same list of checked names.
		showEnabledTemplates(templatesResource, privacyTemplateList);

		if (templatesListener != null)
			templatesListener.onPrivacyTemplatesSelected(this, privacyTemplateList);

		// Dismisses the templates dialog here because the warning path reaches this method from
		// another dialog's button.
		dialog.dismiss();
	}

	/**
	 * Show a warning message indicating the privacy template edit changes.
	 * 
	 * @param context The application context.
	 * @param dialog An AlertDialog where the templates names are displayed.
	 * @param templatesResource A view for generating templates names.
	 */
	final void showPrivacyTemplateEditWarning(final Context context, final AlertDialog dialog, final View templatesResource) {
		SABDialogBuilder builder = new SABDialogBuilder(context);
		builder.setMessage(R.string.privacy_template_edit_warning);

		String positive = context.getString(android.R.string.yes);
		String negative = context.getString(android.R.string.no);

		// Yes and "do not ask anymore" both apply the pending choice to the templates dialog; No
		// applies nothing.
		builder.setPositiveButton(positive, new EditWarningPositiveClickListener(this, dialog, templatesResource))
				.setNegativeButton(negative, new EditWarningNegativeClickListener(this))
				.setNeutralButton(R.string.part_do_not_ask_anymore, new EditWarningNeutralClickListener(this, dialog, templatesResource));

		builder.show();
	}

	/**
	 * Get enabled templates names.
	 */
	protected List<String> getEnabledTemplatesNames() {
		List<String> templatesNames = PrivacyTemplateStore.getTemplateNames();
		Map<String, PrivacyTemplate> tempTemplates = PrivacyTemplateStore.getTemporalTemplates();
		List<String> privacyTemplateList = new ArrayList<String>();

		// Uses the same all-attributes rule as the dialog's initial checks, so the label matches
		// what the dialog first shows.
		for (String tempName : templatesNames)
			if (tempTemplates.get(tempName).getAttributes().containsAll(getAttributeNames()))
				privacyTemplateList.add(tempName);

		return privacyTemplateList;
	}

	/**
	 * Set enabled templates names.
	 * 
	 * @param templatesResource The view where the templates names are displayed.
	 * @param privacyTemplateList The names of all enabled templates.
	 */
	public static void showEnabledTemplates(final View templatesResource, List<String> privacyTemplateList) {
		// Accepts either the TextView itself or a parent holding R.id.edit_view_templates.
		TextView textTemplate = (TextView) (templatesResource instanceof TextView ? templatesResource : templatesResource.findViewById(R.id.edit_view_templates));
		StringBuilder privacyTemplate = new StringBuilder("");

		// For example, ["a", "b"] becomes "A, B" after upper-casing in the client locale; an empty
		// list shows general_none.
		for (String name : privacyTemplateList) {
			if (privacyTemplate.length() > 0)
				privacyTemplate.append(", ");
			privacyTemplate.append(name);
		}

		if (privacyTemplate.length() > 0)
			textTemplate.setText(privacyTemplate.toString().toUpperCase(Utils.getClientLocale()));
		else
			textTemplate.setText(R.string.general_none);
	}

	public enum DataType {
		Home, Work, Other;

		public String toString() {
			return this == DataType.Home ? "Home" : (this == DataType.Work ? "Work" : "Other");
		}

		/**
		 * Positions 0, 1 and 2 follow declaration order; getFromPos maps any other number to Home.
		 */
		public int getPos() {
			return this == DataType.Home ? 0 : (this == DataType.Work ? 1 : 2);
		}

		public static DataType getFromPos(int pos) {
			return pos == 1 ? DataType.Work : (pos == 2 ? DataType.Other : DataType.Home);
		}
	}

	public interface OnDeleteProfileDataListener {
		/**
		 * Callback method that is called when the data must be deleted.
		 *
		 * @param data The related ProfileData.
		 */
		void onDeleteProfileData(ProfileData data);
	}

	public interface OnPrivacyTemplatesChangeListener {
		/**
		 * Callback method to notify of templates changes.
		 *
		 * @param data The profile data which templates have changed.
		 * @param templates A list of chosen templates.
		 */
		void onPrivacyTemplatesSelected(ProfileData data, List<String> templates);

		/**
		 * Checks whether the Profile Data entry is the same as the one that
		 * the dialog refers to.
		 *
		 * @param data The profile data which templates have changed.
		 * @return true if it has the same data, else false.
		 */
		boolean hasSameEntry(ProfileData data);
	}
}
