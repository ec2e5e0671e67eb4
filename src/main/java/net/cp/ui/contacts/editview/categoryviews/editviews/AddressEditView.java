package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.InputType;
import android.widget.EditText;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.AddressCategoryView;
import net.cp.ui.contacts.editview.categoryviews.CategoryView;

/**
 * Edits a postal address, field by field, and its type; a contact holds one address of each type, so the spinner
 * offers the types no other address of the category uses.
 */
public class AddressEditView extends EditView<IStructuredPostal> implements
		CategoryView.OnEntryTypeChangedListener<IStructuredPostal> {

	/**
	 * Only the street editor is kept, as the one focusOnEditor gives focus to.
	 */
	private final EditText mEditor;

	public AddressEditView(ContactEditActivity activity, final IStructuredPostal entry, boolean editable,
			AddressCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		mEditor = addEditor(entry.getStreet(), R.string.edit_hint_street, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setStreet(value);
			}
		});
		addEditor(entry.getPOBox(), R.string.edit_hint_pobox, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setPOBox(value);
			}
		});
		addEditor(entry.getCity(), R.string.edit_hint_city, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setCity(value);
			}
		});
		addEditor(entry.getRegion(), R.string.edit_hint_region, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setRegion(value);
			}
		});
		addEditor(entry.getPostcode(), R.string.edit_hint_postcode, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setPostcode(value);
			}
		});
		addEditor(entry.getCountry(), R.string.edit_hint_country, inputType, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setCountry(value);
			}
		});
		// null is never this view, so this builds the first spinner from the types still unused.
		onEntryTypeChanged(null);
	}

	@Override
	protected void onTypeSelected(int type) {
		_dataEntry.setType(type);
		// Tells the category, so the other address views drop this type from their choices.
		_categoryView.notifyEntryTypeChanged(this);
	}

	@Override
	public void onEntryTypeChanged(EditView<IStructuredPostal> changer) {
		// The changer keeps its spinner as it is; only the other views rebuild their lists of
		// unused types.
		if (changer != this) {
			setupTypeSpinner(((AddressCategoryView) _categoryView).getUnusedTypes(), _dataEntry.getType(),
					_dataEntry.getLocalisedSupportedTypes(), _dataEntry.getLabel());
		}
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
