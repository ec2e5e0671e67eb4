package com.soldaria.android.addressbook;

import android.util.SparseArray;

import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.contacts.AndroidContact;
import com.soldaria.midp.contacts.AndroidContactList;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Converts in both directions between AndroidContact and MozuContactData.
 */
public interface MozuToContactMapping {
	
	public void populateMozuContact(
			AndroidContact address, MozuContactData targetContact);
	public void populatePIMContact(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);

	/**
	 * addToField only appends to ids first set up with defineField, since insertValues is always
	 * false. Values for other ids are dropped, and extracting an undefined id returns null.
	 */
	public static class ArrayFieldHelper<T> {
		SparseArray<Vector<T>> fields = new SparseArray<Vector<T>>();
		
		/**
		 * Calling it again replaces the vector and discards values already added.
		 */
		public void defineField(int fieldId) {
			defineEmptyFieldInFields(fields, fieldId);
		}
		public void addToField(int fieldId, T data) {
			appendToFieldInFields(fields, fieldId, data);
		}
		
		public Vector<T> extractFieldAsVector(int fieldId)
		{
			return getFieldInFields(fields, fieldId);
		}
		

		private void defineEmptyFieldInFields(SparseArray<Vector<T>> fields, int fieldId)
		{
			fields.put(fieldId, new Vector<T>(0));
		}
		private Vector<T> getFieldInFields(SparseArray<Vector<T>> fields,
				int fieldId) {
			Vector<T> values = fields.get(fieldId);
			return values;
		}
		private void appendToFieldInFields(SparseArray<Vector<T>> fields,
				int fieldId, T data) {
			appendToFieldInFields(fields, fieldId, data, false);
		}
		private void appendToFieldInFields(SparseArray<Vector<T>> fields,
				int fieldId, T data, boolean insertValues) {

			Vector<T> values = fields.get(fieldId);
			if(values == null && insertValues) {
				values = new Vector<T>();
				fields.put(fieldId, values);
			}

			if(values != null)
				values.add(data);
		}
	}

	/**
	 * Same define-then-add rule as ArrayFieldHelper: ids not defined keep no values.
	 */
	public static class FieldHelper<T> {
		SparseArray<Vector<T>> fields = new SparseArray<Vector<T>>();
		
		public void defineField(int fieldId) {
			defineEmptyFieldInFields(fields, fieldId);
		}
		public void addToField(int fieldId, T data) {
			appendToFieldInFields(fields, fieldId, data);
		}
		public T[] extractFieldAsArray(int fieldId) {
			return extractFieldInFieldsAsArray(fields, fieldId);
		}
		public Vector<T> extractField(int fieldId) {
			return extractFieldInFields(fields, fieldId);
		}
		private void defineEmptyFieldInFields(SparseArray<Vector<T>> fields, int fieldId)
		{
			fields.put(fieldId, new Vector<T>(0));
		}
		private T[] extractFieldInFieldsAsArray(SparseArray<Vector<T>> fields,
				int fieldId) {
			Vector<T> values = fields.get(fieldId);

			return convertToArray(values);
		}
		private Vector<T> extractFieldInFields(SparseArray<Vector<T>> fields,
				int fieldId) {
			Vector<T> values = fields.get(fieldId);
			return values;
		}
		private void appendToFieldInFields(SparseArray<Vector<T>> fields,
				int fieldId, T data) {
			appendToFieldInFields(fields, fieldId, data, false);
		}
		private void appendToFieldInFields(SparseArray<Vector<T>> fields,
				int fieldId, T data, boolean insertValues) {

			Vector<T> values = fields.get(fieldId);
			if(values == null && insertValues) {
				values = new Vector<T>();
				fields.put(fieldId, values);
			}

			if(values != null)
				values.add(data);
		}
		/**
		 * Returns null for an undefined field, an empty one, or a null first element. The array
		 * type comes from the first element, so ["a", "b"] gives String[2], and a later element of
		 * an unrelated class makes toArray throw ArrayStoreException.
		 */
		@SuppressWarnings("unchecked")
		private T[] convertToArray(Vector<T> values) {
			T elementSample;
			Class<? extends Object> elemClass;

			T[] result = null;
			int size=0;

			if(values != null) {
				size = values.size();
				if(size > 0) {
					elementSample = values.elementAt(0);
					if(elementSample != null) {
						// The array type is taken from the first element
						elemClass = elementSample.getClass();
						result = (T[])Array.newInstance(elemClass, size);
						// The array has exactly the vector's size, so toArray fills it in place.
						values.toArray(result);
					}
				}
			}
			return result;
		}
	}
}
