package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.CategoryView;

/**
 * Base row for one contact data entry: a type spinner, a container for editors, and a remove icon
 * that drops the entry from its category view.
 */
public abstract class EditView<T extends IDataEntry> extends RelativeLayout implements
View.OnClickListener{
	
	protected ContactEditActivity _activity;
	protected LinearLayout ll_container;
	protected ImageView iv_remove;
	protected IcsSpinner mSpinner;
	protected T _dataEntry;
	protected boolean _editable;
	protected CategoryView<T> _categoryView;
	
	protected EditView(ContactEditActivity activity, T entry, boolean editable,
			CategoryView<T> categoryView) {
		super(activity);
		
		_activity = activity;
		_editable = editable;
		_dataEntry = entry;
		_categoryView = categoryView;
		
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)); 
        
        // Must run before the findViewById calls below, which look up children of this inflated
        // row layout.
        inflate(_activity, R.layout.edit_view_row, this);
        
        mSpinner = (IcsSpinner) findViewById(R.id.spinner);
        
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		
		iv_remove = (ImageView) findViewById(R.id.iv_delete);
		iv_remove.setOnClickListener(this);
		
		//Show the label only for views that use it
		mSpinner.setVisibility(labelVisible() ? View.VISIBLE : View.GONE);
		
		if (editable){
			iv_remove.setVisibility(View.VISIBLE);
		} else {
			iv_remove.setVisibility(View.INVISIBLE);
		}
		
		mSpinner.setEnabled(editable);
		
		//Removes the spinner borders when it is disabled.
		Drawable spinnerBackground = mSpinner.getBackground();
		if(!editable){
			mSpinner.setBackgroundResource(R.drawable.editextbox_holo_dark_small);
		} else {
			// Puts back the background read above, so an editable spinner keeps its normal look.
			mSpinner.setBackgroundDrawable(spinnerBackground);			
		}
		ll_container.setFocusable(true);
		ll_container.setFocusableInTouchMode(true);
	}
	
	public void setRemoveIconVisibility(boolean boo) {
		if (boo) {
			iv_remove.setVisibility(View.VISIBLE);
		} else {
			iv_remove.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * This function adds a focus listener to the editText in order to show or hide the remove
	 * button and returns it
	 * @param editable - determines if the edit text is editable
	 * @param data - contact data
	 */	 
	public EditText makeEditText(final boolean editable, String data) {
		EditText out = EditView.makeEditText(_activity, editable, data);
		
		// Hidden until the editor gains focus. The listener only shows it for editable views, so a
		// read-only row keeps it hidden even though the constructor showed it.
		setRemoveIconVisibility(false);
		
		out.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (editable) {
					setRemoveIconVisibility(hasFocus);
				}
			}
		});
		
		return out;
	}
	
	public static EditText makeEditText(Context context, final boolean editable,
			String data) {
		EditText out = new EditText(context);

		out.setText(data);

		out.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)); 
		
		// Read-only fields get no keyboard (TYPE_NULL), and the filter below discards typed or
		// pasted input. The field still takes focus.
		if (!editable) {
			out.setInputType(android.text.InputType.TYPE_NULL);
			out.setSingleLine(false);
			
			//reject any edit by keeping the existing text
			out.setFilters(new InputFilter[] {
			    new InputFilter() {
			        @Override
			        public CharSequence filter(CharSequence source, int start, int end, 
			                Spanned dest, int dstart, int dend) {
			            // Returning the replaced part of dest leaves the text as it was. For
			            // example, inserting "x" at 3..3 returns an empty sequence, so nothing is
			            // added.
			            return dest.subSequence(dstart, dend);
			        }
			    }
			});
		}
		out.setFocusable(true);
		out.setFocusableInTouchMode(true);
	
		
		return out;
	}
	/**
	 * Creates an edit text with empty content
	 * @param editable
	 * @return an empty edit text object
	 */
	public EditText makeEditText(final boolean editable){
		return makeEditText(editable, "");
	}
	
	public abstract boolean labelVisible();
	
	public abstract void focusOnEditor();
	
	@Override
	public void onClick(View v) {
		// Only the remove icon is handled here. Clicks from other views do nothing.
		switch (v.getId()) {
	    case R.id.iv_delete: 
	    	_categoryView.removeEntry(_dataEntry);
	    	break; 
		}
	}
	
	public T getEntry() {
		return _dataEntry;
	}

	/** What an editor of the view writes to its entry. */
	protected interface FieldSetter {
		public void set(String value);
	}

	/**
	 * Adds to the container an editor holding data, with the hint and, when editable, the input type; each change marks
	 * the contact changed and goes to setter.
	 */
	protected EditText addEditor(String data, int hint, int inputType, final FieldSetter setter) {
		// The text is set before the watcher is added, so filling in data does not mark the
		// contact changed. The input type is applied only when editable, so it never replaces the
		// TYPE_NULL of a read-only editor.
		EditText editor = makeEditText(_editable, data);
		editor.setHint(hint);
		if (_editable) {
			editor.setInputType(inputType);
		}
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				_activity.setChanged(true);
				// Every keystroke writes the full current text through setter.
				setter.set(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ll_container.addView(editor);
		return editor;
	}

	/**
	 * Shows in the spinner the given types, the entry's type first when it is not among them, named by names (the
	 * custom type 0 by label); a type the user picks goes to {@link #onTypeSelected(int)}.
	 */
	protected void setupTypeSpinner(List<Integer> typeList, final int type, SparseArray<String> names, String label) {
		// Copies the list so adding the entry's own type never changes the caller's list. For
		// example, types [1, 2] with entry type 3 give [3, 1, 2] with index 0 selected.
		final List<Integer> types = new ArrayList<Integer>(typeList);
		if (!types.contains(type)) {
			types.add(0, type);
		}
		CharSequence[] labels = new CharSequence[types.size()];
		for (int i = 0; i < labels.length; i++) {
			// A missing name, or a null label for type 0, shows as an empty item rather than
			// failing.
			String name = types.get(i) == 0 ? label : names.get(types.get(i));
			labels[i] = name == null ? "" : name.toUpperCase(Utils.getClientLocale());
		}
		mSpinner.setAdapter(new ArrayAdapter<CharSequence>(_activity, R.layout.spinner_item, labels));
		mSpinner.setSelection(types.indexOf(type));
		mSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			// Starts at the entry's type, so the initial selection or re-picking the current item
			// is not counted as a change.
			int mType = type;

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
				if (types.get(position) != mType) {
					mType = types.get(position);
					_activity.setChanged(true);
					onTypeSelected(mType);
				}
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
			}
		});
	}

	/** Takes the type the user picked in the spinner. */
	protected void onTypeSelected(int type) {
	}
}
