package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.InputType;
import android.widget.EditText;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.EmailCategoryView;

/**
 * Edits an email address and its type.
 */
public class EmailEditView extends EditView<IEmail> {

	private final EditText mEditor;

	public EmailEditView(ContactEditActivity activity, final IEmail entry, boolean editable, EmailCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		mEditor = addEditor(entry.getAddress(), R.string.edit_hint_email,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new FieldSetter() {
					@Override
					public void set(String value) {
						entry.setAddress(value);
					}
				});
		// Every email type is offered, whatever the other addresses use.
		setupTypeSpinner(EmailCategoryView.types, entry.getType(), entry.getLocalisedSupportedTypes(), entry.getLabel());
	}

	@Override
	protected void onTypeSelected(int type) {
		// The category is not notified, since email types are not kept unique.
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
