package com.soldaria.android.utils;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The join of contacts with their email rows that lists every email address of the address book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CursorComparerTest {

	@Test
	public void everyRightRowMeetsItsLeftRowAndUnmatchedKeysAreReported() {
		MatrixCursor contacts = new MatrixCursor(new String[] { "_id", "name" });
		contacts.addRow(new Object[] { 1L, "Ann" });
		contacts.addRow(new Object[] { 2L, "Bob" });
		contacts.addRow(new Object[] { 4L, "Dan" });
		MatrixCursor emails = new MatrixCursor(new String[] { "contact_id", "email" });
		emails.addRow(new Object[] { 2L, "bob@a" });
		emails.addRow(new Object[] { 2L, "bob@b" });
		emails.addRow(new Object[] { 3L, "orphan@c" });
		emails.addRow(new Object[] { 4L, "dan@d" });

		List<String> steps = new ArrayList<String>();
		// The comparer moves both cursors as it iterates, so each result is read from their
		// current rows. Both cursors here are in ascending key order.
		for (CursorComparer.Result r : new CursorComparer(contacts, "_id", emails, "contact_id")) {
			switch (r) {
				case BOTH:
					steps.add(contacts.getString(1) + "=" + emails.getString(1));
					break;
				case LEFT:
					steps.add(contacts.getString(1) + "<");
					break;
				case RIGHT:
					steps.add(">" + emails.getString(1));
					break;
			}
		}
		// Ann (1) has no email and is LEFT, Bob (2) meets both of his rows, key 3 exists only on
		// the right and Dan (4) meets one row.
		assertEquals(Arrays.asList("Ann<", "Bob=bob@a", "Bob=bob@b", ">orphan@c", "Dan=dan@d"), steps);

		// an empty right cursor leaves only left keys
		contacts.moveToPosition(-1);
		List<CursorComparer.Result> results = new ArrayList<CursorComparer.Result>();
		for (CursorComparer.Result r : new CursorComparer(contacts, "_id", new MatrixCursor(new String[] { "contact_id" }), "contact_id")) {
			results.add(r);
		}
		// One LEFT per contact, three in all.
		assertEquals(Arrays.asList(CursorComparer.Result.LEFT, CursorComparer.Result.LEFT, CursorComparer.Result.LEFT), results);
	}
}
