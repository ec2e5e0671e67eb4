package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.InputType;
import android.util.SparseArray;
import android.widget.EditText;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.CategoryView;
import net.cp.ui.contacts.editview.categoryviews.PTTCategoryView;

/**
 * Edits a push-to-talk number and its PTT type; a contact holds one number of each type, so the spinner offers the
 * types no other number of the category uses.
 */
public class PTTEditView extends EditView<IPTTNumber> implements CategoryView.OnEntryTypeChangedListener<IPTTNumber> {

	private final EditText mEditor;

	public PTTEditView(ContactEditActivity activity, final IPTTNumber entry, boolean editable, PTTCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		mEditor = addEditor(entry.getNumber(), R.string.edit_hint_ptt, InputType.TYPE_CLASS_PHONE, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setNumber(value);
			}
		});
		// null is never this view, so this builds the first spinner from the types still unused.
		onEntryTypeChanged(null);
	}

	@Override
	protected void onTypeSelected(int type) {
		// Maps the spinner's integer back to a PTT type; a value matching none leaves the type
		// unchanged, yet the category is still notified.
		for (IPTTType pttType : _dataEntry.getSupportedPTTTypes()) {
			if (pttType.toInteger() == type) {
				_dataEntry.setType(pttType);
			}
		}
		_categoryView.notifyEntryTypeChanged(this);
	}

	@Override
	public void onEntryTypeChanged(EditView<IPTTNumber> changer) {
		if (changer != this) {
			SparseArray<String> names = _dataEntry.getLocalisedSupportedTypes();
			// Only unused types are offered; the label argument is the name of type 0, or null
			// when it has none.
			setupTypeSpinner(((PTTCategoryView) _categoryView).getUnusedTypes(), _dataEntry.getType().toInteger(), names,
					names.get(0));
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
