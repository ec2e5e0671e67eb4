package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.InputType;
import android.util.SparseArray;
import android.widget.EditText;

import com.soldaria.android.R;

import java.util.Map;

import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.IMCategoryView;

/**
 * Edits an instant messaging address and its protocol (the custom protocol -1 shown by its name; 0 is a protocol
 * here, not the custom type).
 */
public class IMEditView extends EditView<IIM> {

	private final EditText mEditor;

	public IMEditView(ContactEditActivity activity, final IIM entry, boolean editable, IMCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		mEditor = addEditor(entry.getData(), R.string.edit_hint_im, InputType.TYPE_CLASS_TEXT, new FieldSetter() {
			@Override
			public void set(String value) {
				entry.setData(value);
			}
		});
		SparseArray<String> names = new SparseArray<String>();
		for (Map.Entry<String, String> protocol : entry.getLocalisedSupportedProtocols().entrySet()) {
			// Protocol keys must be decimal integers; parseInt throws on any other key.
			names.put(Integer.parseInt(protocol.getKey()), protocol.getValue());
		}
		int protocol = Integer.parseInt(entry.getProtocol());
		// Put after the supported protocols, so -1 always carries the custom protocol's name.
		names.put(-1, entry.getCustomProtocol());
		// The label argument is the name of protocol 0, or null when 0 is not supported.
		setupTypeSpinner(IMCategoryView.protocols, protocol, names, names.get(0));
	}

	@Override
	protected void onTypeSelected(int protocol) {
		// Stored back in the decimal string form that getProtocol is parsed from.
		_dataEntry.setProtocol(Integer.toString(protocol));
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
