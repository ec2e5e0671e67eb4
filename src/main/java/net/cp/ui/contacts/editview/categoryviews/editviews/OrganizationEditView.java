package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.InputType;
import android.widget.EditText;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.OrganizationCategoryView;

/**
 * Edits an organization: the company, the job title, and its type.
 */
public class OrganizationEditView extends EditView<IOrganization> {

	/**
	 * Company editor, the one focusOnEditor gives focus to.
	 */
	private final EditText mEditor;

	public OrganizationEditView(ContactEditActivity activity, final IOrganization entry, boolean editable,
			OrganizationCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		// Shared by company and title; each word starts with a capital.
		int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		mEditor = addEditor(entry.getCompanyName(), R.string.edit_hint_company, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setCompanyName(value);
			}
		});
		addEditor(entry.getTitle(), R.string.edit_hint_job_title, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setTitle(value);
			}
		});
		// Every organization type is offered; types are not kept unique among entries.
		setupTypeSpinner(OrganizationCategoryView.types, entry.getType(), entry.getLocalisedSupportedTypes(), entry.getLabel());
	}

	@Override
	protected void onTypeSelected(int type) {
		// The category is not notified, since no other spinner depends on this type.
		_dataEntry.setType(type);
	}

	@Override
	public boolean labelVisible() {
		return true;
	}

	@Override
	public void focusOnEditor() {
		mEditor.requestFocus();
	}
}
