package net.cp.ui.contacts.editview.categoryviews.editviews;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.EventCategoryView;
import net.cp.ui.contacts.editview.categoryviews.EventCategoryView.OnEventTypeChangedListener;

/**
 * Row for a dated event. The spinner lists the types other rows have not used, with this entry's
 * own type first.
 */
public class EventEditView extends EditView<IEvent> implements OnEventTypeChangedListener{

	EditText editText;
	List<Integer> mTypeCodes = EventCategoryView.types;
	boolean editable;
	Date event;
	
	
	public EventEditView(ContactEditActivity activity,
			IEvent entry,
			boolean editable, EventCategoryView categoryView) {
		
		super(activity, entry, editable, categoryView);

		this.editable = editable;
		
		mTypeNames = entry.getLocalisedSupportedTypes();
		
		mTypeCodes = categoryView.getUnusedTypes();
		// Putting the entry's own type first keeps it listed and selectable.
		mTypeCodes.add(0, entry.getType());
		
		refreshEditView();
	}

	
	public void refreshEditView() {
		
		// Clears earlier editors so repeated refreshes do not stack rows.
		ll_container.removeAllViews();
		
		// A null stored date becomes today and is written back at once. An unparsable one shows
		// today but is not written.
		event = getDateFromStoreString(_dataEntry.getDate());
		// The text is set before the watcher is added, so showing the date does not mark the
		// contact changed.
		editText = makeEditText(editable, getEventShowString(event));
		editText.setHint(R.string.dlg_event_date);
		if (editable) {
			editText.setInputType(8208);
		}
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					_activity.setChanged(true);
					// Stores the date held in event, which the picker sets, not the typed text. A
					// null event stores "".
					_dataEntry.setDate(""+getEventStoreString(event));
				} catch (Exception e) {
					Ln.e(e);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		//To change icon representation on focus
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (editable) {
					if (hasFocus) {
						// show dialog to choose date
						getPickerDialog(editText.getContext()).show();
					}
					setRemoveIconVisibility(hasFocus);
				}
			}
		});
		
		//Open the dialog when clicked
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// show dialog to choose date
				getPickerDialog(editText.getContext()).show();
			}
		});
		
		ll_container.addView(editText);

		mSpinner.setAdapter(createSpinnerAdapter());
		
		mSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow mTypeCodes, which createSpinnerAdapter walks in the same order.
				// Picking the current type does nothing.
				int type = mTypeCodes.get(position);
				if (type != _dataEntry.getType()) {
					setEntryType(type);
				}
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {
			}
		});
		
		int type = _dataEntry.getType();
		// A custom type (0) is never preselected, and a type missing from the list leaves the
		// spinner on its default item.
		if (type == 0) {
			Ln.w("Do not support custom type.");
		} else {
    		int selectedItem = mTypeCodes.indexOf(type);
    		if (selectedItem != -1) {
    		    mSpinner.setSelection(selectedItem);
    		}
		}
		
		if(!editable){
			editText.setBackgroundResource(R.drawable.editextbox_holo_dark_small);	
		}
	}


	private SpinnerAdapter createSpinnerAdapter() {
		CharSequence[] charSequences = 
				new CharSequence[mTypeCodes.size()];
		int i = 0;
		for (int type : mTypeCodes) {
			// Every type in mTypeCodes needs a name in mTypeNames; a missing name throws here.
			charSequences[i++] = mTypeNames.get(type).toUpperCase(Utils.getClientLocale());
		}
		
		return  new ArrayAdapter<CharSequence>(_activity, R.layout.spinner_item, charSequences);

	}
	
	final void setEntryType(int type) {
		_activity.setChanged(true);
		_dataEntry.setType(type);
		
		//This brings back the focus after switching from the Spinner selection
		editText.requestFocus();
	}


	private final SparseArray<String> mTypeNames;

	@Override
	public boolean labelVisible() {
		return true;
	}

	@Override
	public void focusOnEditor() {
		editText.requestFocus();
	}
	
	
	/**
	 * Stores and shows the date chosen in the picker dialog
	 * 
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					
					Calendar cal = Calendar.getInstance();
					
					// DatePicker and Calendar both count months from 0, so the month passes
					// straight through. The time of day stays at the current time.
					cal.set(year , monthOfYear, dayOfMonth);
					
					event = cal.getTime();
					
					// setText fires the watcher, which stores this date in the entry.
					editText.setText(getEventShowString(event));
				}
	};

	/**
	 * Create a Dialog for user to input a date
	 * @param context context the picker for
	 * @return dialog to show
	 */
	final Dialog getPickerDialog(Context context) {
		Calendar cal = Calendar.getInstance();

		// With no date yet, the picker opens on today.
		if (event != null) {
			cal.setTime(event);
		}
		return new DatePickerDialog(context, mDateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Makes the information into string to display
	 * @param startDate
	 * @return date formatted to the show pattern
	 */
	final String getEventShowString(Date startDate) {
		return startDate != null ? IEvent.EVENT_SHOW_FORMAT.format(startDate) : "";
	}
	
	/**
	 * Makes the information contained into string to send to the store
	 * @param startDate
	 * @return date formatted to the store pattern
	 */
	final String getEventStoreString(Date startDate) {
		return startDate != null ? IEvent.EVENT_STORE_FORMAT.format(startDate) : "";
	}
	
	/**
	 * Parsing the date contained in the given string; a missing date is set to the current one
	 * @param inputDate
	 * @return date in the given string
	 */
	private Date getDateFromStoreString(String inputDate) {
		// Today is returned when the string is null or fails to parse.
		Date eventValue = Calendar.getInstance().getTime();

		try {
			if (inputDate != null) {
				eventValue = IEvent.EVENT_STORE_FORMAT.parse(inputDate);
			} else {
				// Only a null date is written back and marks the contact changed. A parse failure
				// leaves the stored string untouched.
				_activity.setChanged(true);
				_dataEntry.setDate(""+getEventStoreString(eventValue));
			}
		} catch (ParseException e) {
			Ln.w(e, "Error parsing date: incorrect format on string %s", inputDate);
		}
		return eventValue;
	}

	@Override
	public void onEventTypeChanged(EventEditView changer) {
		// update drop down list if this view is not the trigger
		if (changer != this) {
			// Rebuilds this row's list with its own type first, after another row took a type. The
			// spinner selection is not set again here.
			mTypeCodes = ((EventCategoryView)_categoryView).getUnusedTypes();
			mTypeCodes.add(0, _dataEntry.getType());
			
			mSpinner.setAdapter(createSpinnerAdapter());
		}
	}


	@Override
	public IEvent getEntry() {
		return _dataEntry;
	}
}
