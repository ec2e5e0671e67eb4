/*
 * Holds one profile address (street, city, state, zip, country and a Home, Work or Other type) and
 * builds its read-only and editable views. A static pool shared by every instance holds the types
 * no address has claimed yet. It is seeded from the current address list, and the edit view's type
 * spinner moves types between the pool and the instance. Text edits reach the fields only through
 * focus changes on the text boxes. The add and delete builders turn the non-empty fields into
 * request pairs whose keys come from the type.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.soldaria.android.R;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddressData extends ProfileData {

	String street;
	String city;
	String state;
	String zip; // CP = Codigo Postal (Spanish)
	String country;
	/**
	 * Must be non-null before getEditView, getAttributeNames or the parameter builders run,
	 * because each of them dereferences it.
	 */
	DataType dataType;
	/**
	 * Shared by all instances, so a type claimed by one address is unavailable to every other
	 * address until it is released.
	 */
	private static ArrayList<DataType> availableAddressList = new ArrayList<DataType>(
			3);

	/**
	 * Restores all three types, then removes the type of each given address; for example, a list
	 * holding one Home address leaves Work and Other. Every element is cast to AddressData, so the
	 * list must contain only addresses.
	 */
	public static void initAvailableAddressList(
			ArrayList<ProfileData> addressList) {
		availableAddressList.clear();
		availableAddressList.add(DataType.Home);
		availableAddressList.add(DataType.Work);
		availableAddressList.add(DataType.Other);
		for (ProfileData p : addressList) {
			availableAddressList.remove(((AddressData) p).getDataType());
		}
	}

	/**
	 * Returns the live shared list rather than a copy, so a caller that changes it changes the
	 * pool itself.
	 */
	public static ArrayList<DataType> getAvailableAddressList() {
		if (availableAddressList == null) {
			initAvailableAddressList(new ArrayList<ProfileData>());
		}
		return availableAddressList;
	}

	public static ArrayList<DataType> getAvailableAddressList(
			ArrayList<ProfileData> addressList) {
		if (availableAddressList == null) {
			initAvailableAddressList(addressList);
		}
		return availableAddressList;
	}

	/**
	 * The spinner listener pairs this with addAvailableAddress: it releases the old type before it
	 * claims the new one.
	 */
	public static void removeAvailableAddress(DataType dataType) {
		availableAddressList.remove(dataType);
	}

	public static void addAvailableAddress(DataType dataType) {
		availableAddressList.add(dataType);
	}

	/**
	 * Same result as initAvailableAddressList with an empty list: all three types are free again.
	 */
	public static void resetAvailableAddress() {
		availableAddressList.clear();
		availableAddressList.add(DataType.Home);
		availableAddressList.add(DataType.Work);
		availableAddressList.add(DataType.Other);
	}

	public AddressData(String street, String city, String state, String zip,
			String country, DataType dataType) {
		this.street = street;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.country = country;
		this.dataType = dataType;
	}

	public AddressData(AddressData data) { // Constructor copia
		super(data);
		this.street = data.street;
		this.city = data.city;
		this.state = data.state;
		this.zip = data.zip;
		this.country = data.country;
		this.dataType = data.dataType;
	}

	// GETTERS AND SETTERS
	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Exposes the zip field under the Cp name.
	 */
	public String getCp() {
		return zip;
	}

	public void setCp(String cp) {
		this.zip = cp;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public View getView(Context context, View convertView) {
		View v;
		// A view is reused only when its tag equals the string form of the layout id; otherwise a
		// fresh layout is inflated and tagged.
		if (convertView != null
				&& Integer.toString(R.layout.profile_address_data).equals(
						convertView.getTag())) { // RECYCLE
			v = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.profile_address_data, null);
			v.setTag(Integer.valueOf(R.layout.profile_address_data));
		}
		TextView mStreet = (TextView) v.findViewById(R.id.profile_address_data_view_street); // Street
		// A null field shows as the label followed by a space and nothing else.
		mStreet.setText(context.getString(R.string.cipp_st) + " "
				+ (street != null ? street : ""));
		TextView mCity = (TextView) v.findViewById(R.id.profile_address_data_view_city); // City
		mCity.setText(context.getString(R.string.cipp_city) + " "
				+ (city != null ? city : ""));
		TextView mState = (TextView) v.findViewById(R.id.profile_address_data_view_state); // State
		mState.setText(context.getString(R.string.cipp_st_state) + " "
				+ (state != null ? state : ""));
		TextView mCp = (TextView) v.findViewById(R.id.profile_address_data_view_zip); // CP
		mCp.setText(context.getString(R.string.cipp_st_zip) + " "
				+ (zip != null ? zip : ""));
		TextView mCountry = (TextView) v.findViewById(R.id.profile_address_data_view_country); // Country
		mCountry.setText(context.getString(R.string.cipp_st_country) + " "
				+ (country != null ? country : ""));
		TextView mType = (TextView) v
				.findViewById(R.id.profile_address_data_view_type);
		// Any type other than Home or Work, including null, gets the Other label, upper-cased with
		// the client locale.
		if (dataType == DataType.Home) {
			mType.setText(context.getString(R.string.profile_home)
					.toUpperCase(Utils.getClientLocale()));
		} else if (dataType == DataType.Work) {
			mType.setText(context.getString(R.string.profile_work)
					.toUpperCase(Utils.getClientLocale()));
		} else {
			mType.setText(context.getString(R.string.profile_other)
					.toUpperCase(Utils.getClientLocale()));
		}
		showEnabledTemplates(v, getEnabledTemplatesNames());
		return v;
	}

	@Override
	public View getEditView(Context context,
			final OnDeleteProfileDataListener listener) {

		View v;
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.profile_address_data_edit, null);
		final ImageButton deleteButton = (ImageButton) v
				.findViewById(R.id.profile_address_delete);
		// Stays hidden until one of the text fields gains focus.
		deleteButton.setVisibility(View.INVISIBLE);
		// Street:
		EditText mStreet = (EditText) v
				.findViewById(R.id.profile_address_data_edit_street);
		// The indices 0 to 4 select the field written back in initEditText's switch, so the two
		// must stay in step.
		initEditText(mStreet, street, 0, deleteButton); // When edit field lost
														// focus
		// City:
		EditText mCity = (EditText) v
				.findViewById(R.id.profile_address_data_edit_city);
		initEditText(mCity, city, 1, deleteButton);
		// State:
		EditText mState = (EditText) v
				.findViewById(R.id.profile_address_data_edit_state);
		initEditText(mState, state, 2, deleteButton);
		// Zip:
		EditText mCp = (EditText) v
				.findViewById(R.id.profile_address_data_edit_zip);
		initEditText(mCp, zip, 3, deleteButton);
		// Country:
		EditText mCountry = (EditText) v
				.findViewById(R.id.profile_address_data_edit_country);
		initEditText(mCountry, country, 4, deleteButton);
		// template associated with this value:
		final TextView mTemplates = (TextView) v
				.findViewById(R.id.profile_address_data_edit_templates);
		showEnabledTemplates( mTemplates, getEnabledTemplatesNames());
		View templateButton = v.findViewById(R.id.profile_edit_template_button);
		templateButton.setOnClickListener(getOnTemplatesButtonClickListener(
				context, mTemplates));
		// Spinner style adapter
		IcsSpinner mType = (IcsSpinner) v
				.findViewById(R.id.profile_address_data_edit_type);

		SpinnerAdapter adapter = ArrayAdapter.createFromResource(
				context, R.array.profile_address_data_edit_types_array,
				R.layout.sherlock_spinner_dropdown_item);
		mType.setAdapter(adapter);
		// getPos must index the same entry of profile_address_data_edit_types_array that
		// getFromPos maps back in the listener.
		mType.setSelection(dataType.getPos());
		mType.setOnItemSelectedListener(new DefaultOnItemSelectedListener(this, mTemplates));
		deleteButton.setOnClickListener(new View.OnClickListener() { // Delete
																		// button
			@Override
			public void onClick(View v) {
				// Hands this instance to the listener, which decides what deletion means.
				listener.onDeleteProfileData(AddressData.this); // Set the data
																// to delete...
			}
		});
		// Lets code that holds the edit view get back the AddressData behind it.
		v.setTag(this);
		return v;
	}

	private void initEditText(final EditText editText, String value,
			final int field, final View deleteButton) {
		Utils.setKeyboradSuggestions(editText);
		// Null is shown as empty text, but the field itself stays null until a focus change writes
		// back to it.
		if (value == null) {
			value = "";
		}
		editText.setText(value);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() { // When
																		// edittext
																		// loses
																		// focus->Save
																		// changes
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gain and loss of focus and copies the current text into the field
				// chosen by index, so typed text reaches the field only once focus leaves the box.
				deleteButton.setVisibility(hasFocus ? View.VISIBLE
						: View.INVISIBLE);
				EditText editText = (EditText) v;
				switch (field) {
				case 0:
					street = editText.getText().toString();
					break;
				case 1:
					city = editText.getText().toString();
					break;
				case 2:
					state = editText.getText().toString();
					break;
				case 3:
					zip = editText.getText().toString();
					break;
				case 4:
					country = editText.getText().toString();
					break;
				}
			}
		});
	}

	@Override
	public ArrayList<NameValuePair> getDeleteParams() {
		// Capacity five, one entry per field; null or empty fields are skipped, so an empty
		// address yields an empty list. Each key is "del_" plus the attribute name.
		ArrayList<NameValuePair> newLoc = new ArrayList<NameValuePair>(5);
		if (street != null && !street.equals("")) {
			newLoc.add(new BasicNameValuePair("del_" + getAttributeName("Street"),street));
		}
		if (city != null && !city.equals("")) {
			newLoc.add(new BasicNameValuePair("del_" + getAttributeName("City"),city));

		}
		if (state != null && !state.equals("")) {
			newLoc.add(new BasicNameValuePair("del_" + getAttributeName("State"),state));

		}
		if (zip != null && !zip.equals("")) {
			newLoc.add(new BasicNameValuePair("del_" + getAttributeName("Zip"),zip));

		}
		if (country != null && !country.equals("")) {
			newLoc.add(new BasicNameValuePair("del_" + getAttributeName("Country"),country));
		}
		return newLoc;
	}

	@Override
	public ArrayList<NameValuePair> getAddParams() {
		// Mirrors getDeleteParams but prefixes each key with "0_add_"; null or empty fields are
		// skipped the same way.
		ArrayList<NameValuePair> newLoc = new ArrayList<NameValuePair>(5);
		if (street != null && !street.equals("")) {
			newLoc.add(new BasicNameValuePair("0_add_"
					+ getAttributeName("Street"), street));
		}
		if (city != null && !city.equals("")) {
			newLoc.add(new BasicNameValuePair("0_add_"
					+ getAttributeName("City"), city));
		}
		if (state != null && !state.equals("")) {
			newLoc.add(new BasicNameValuePair("0_add_"
					+ getAttributeName("State"), state));
		}
		if (zip != null && !zip.equals("")) {
			newLoc.add(new BasicNameValuePair("0_add_" + getAttributeName("Zip"),
					zip));
		}
		if (country != null && !country.equals("")) {
			newLoc.add(new BasicNameValuePair("0_add_"
					+ getAttributeName("Country"), country));
		}
		return newLoc;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AddressData other = (AddressData) obj;
		// The type is compared by identity, then each of the five strings is compared null-safely:
		// two nulls match, and null never matches a value.
		if (dataType != other.dataType)
			return false;
		if (street == null) {
			if (other.street != null)
				return false;
		} else if (!street.equals(other.street))
			return false;
		if (city == null) {
			if (other.city != null)
				return false;
		} else if (!city.equals(other.city))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		if (zip == null) {
			if (other.zip != null)
				return false;
		} else if (!zip.equals(other.zip))
			return false;
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		return true;
	}

	private String getAttributeName(String detailName) {
		// The key depends on the type's toString(); for example, if a Home type prints "Home", the
		// street key is "cpabHomeStreet".
		return "cpab" + dataType.toString() + detailName;
	}

	@Override
	public ArrayList<String> getAttributeNames() {
		// Always five names in a fixed order, including names for empty fields, unlike the
		// parameter builders.
		ArrayList<String> attributeNames = new ArrayList<String>(5);
		attributeNames.add(getAttributeName("Street"));
		attributeNames.add(getAttributeName("City"));
		attributeNames.add(getAttributeName("State"));
		attributeNames.add(getAttributeName("Zip"));
		attributeNames.add(getAttributeName("Country"));
		return attributeNames;
	}

	public boolean isEmpty() {
		// True only when Strings.isEmpty holds for all five fields; the type is ignored.
		return Strings.isEmpty(street) && Strings.isEmpty(state)
				&& Strings.isEmpty(city) && Strings.isEmpty(zip)
				&& Strings.isEmpty(country);
	}

	/**
	 * Keeps the spinner choice consistent with the shared pool, so no two addresses claim the same
	 * free type.
	 */
	public static class DefaultOnItemSelectedListener implements IcsAdapterView.OnItemSelectedListener {

		final AddressData addressData;
		final private TextView mTemplatesResource;

		public DefaultOnItemSelectedListener(AddressData a, TextView textView) {
			addressData = a;
			mTemplatesResource = textView;
		}

		@Override
		public void onNothingSelected(IcsAdapterView<?> parent) {

		}

		@Override
		public void onItemSelected(IcsAdapterView<?> parent, View view,
				int position, long id) {
			// The spinner position is mapped back to a type with the same positions that
			// getEditView used.
			DataType newType = DataType.getFromPos(position);
			// Picking the current type does nothing. For example, a Home address with Work and
			// Other free that picks Work returns Home to the pool, takes Work, and leaves Other
			// and Home free.
			if ((newType != addressData.dataType)
					&& (AddressData.getAvailableAddressList()
							.contains(newType))) { // Si el nuevo tipo es distinto y está disponible...
				AddressData.addAvailableAddress(addressData.dataType); // Libera el tipo anterior.
				addressData.dataType = newType;
				AddressData.removeAvailableAddress(addressData.dataType); // Elimina el tipo al no
													// estar disponible
				ProfileData.showEnabledTemplates(mTemplatesResource, addressData.getEnabledTemplatesNames());
			} else if (newType != addressData.dataType) { // En caso contrario...
				// The chosen type is held by another address, so the spinner is moved back to the
				// current type and a toast explains why.
				parent.setSelection(addressData.dataType.getPos());
				Toast.makeText(parent.getContext(), R.string.profile_enabled_type, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
