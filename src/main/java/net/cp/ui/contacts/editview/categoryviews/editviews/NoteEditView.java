/*
 * Shows a contact's note as a single editor row with no type spinner. The constructor clears the
 * container, fills an editor with the note text, and on each text change marks the activity
 * changed and writes the whole text back to the note. When not editable, the editor gets the dark
 * box background.
 */
package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.soldaria.android.R;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.NoteCategoryView;

public class NoteEditView extends EditView<INote> {

	private EditText mEditor;
	
	public NoteEditView(ContactEditActivity activity, final INote entry,
			boolean editable, NoteCategoryView categoryView) {
		super(activity, entry, editable, categoryView);

		ll_container.removeAllViews();
		
		mEditor = makeEditText(editable, _dataEntry.getNote());
		
        if (editable) {
        	// The second call replaces this one, so the editor ends up as multi-line text.
        	mEditor.setInputType(InputType.TYPE_CLASS_TEXT |
        			InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        	mEditor.setInputType(InputType.TYPE_CLASS_TEXT |
        			InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
		
        mEditor.setHint(R.string.note_label);
		
		mEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				_activity.setChanged(true);
				// Concatenation turns the text into a String; each keystroke overwrites the whole
				// note.
				entry.setNote(""+s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		
		ll_container.addView(mEditor);
		
		if(!editable){
			mEditor.setBackgroundResource(R.drawable.editextbox_holo_dark_small);	
		}
	}

	@Override
	public boolean labelVisible() {
		// False makes the base constructor hide the type spinner.
		return false;
	}

	@Override
	public void focusOnEditor() {
		mEditor.requestFocus();
	}
}
