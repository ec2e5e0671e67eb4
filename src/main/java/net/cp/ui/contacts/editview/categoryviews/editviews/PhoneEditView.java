package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.InputType;
import android.widget.EditText;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.PhoneCategoryView;

/**
 * Edits a phone number and its type.
 */
public class PhoneEditView extends EditView<IPhone> {

	private final EditText mEditor;

	public PhoneEditView(ContactEditActivity activity, final IPhone entry, boolean editable, PhoneCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		mEditor = addEditor(entry.getNumber(), R.string.edit_hint_phone, InputType.TYPE_CLASS_PHONE, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setNumber(value);
			}
		});
		// Every phone type is offered, so several numbers may share one.
		setupTypeSpinner(PhoneCategoryView.types, entry.getType(), entry.getLocalisedSupportedTypes(), entry.getLabel());
	}

	@Override
	protected void onTypeSelected(int type) {
		// The category is not notified, since phone types are not kept unique.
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
