package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.InputType;
import android.widget.EditText;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.WebsiteCategoryView;

/**
 * Edits a website address and its type.
 */
public class WebsiteEditView extends EditView<IWebsite> {

	private final EditText mEditor;

	public WebsiteEditView(ContactEditActivity activity, final IWebsite entry, boolean editable, WebsiteCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		mEditor = addEditor(entry.getUrl(), R.string.edit_hint_website,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, new FieldSetter() {
					@Override
					public void set(String value) {
						entry.setUrl(value);
					}
				});
		// Every website type is offered, so a change needs no category notification.
		setupTypeSpinner(WebsiteCategoryView.types, entry.getType(), entry.getLocalisedSupportedTypes(), entry.getLabel());
	}

	@Override
	protected void onTypeSelected(int type) {
		// The category is not notified, since website types are not kept unique.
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
