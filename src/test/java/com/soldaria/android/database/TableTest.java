package com.soldaria.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tables of the app's database over the Table base: the one-row settings table the
 * activation check reads, and the chunked read of the stored Cog object properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TableTest {

	/**
	 * init() run twice must still leave exactly one row. A fresh row reads as not configured and
	 * not syncing contacts until a setter changes it.
	 */
	@Test
	public void settingsRowKeepsEachValueByColumn() {
		// A null path gives an in-memory database, so each test starts empty.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		TableScratch scratch = TableScratch.createTable(db);
		try {
			scratch.init();
			scratch.init();
			assertEquals(1, scratch.queryRowCount());
			assertFalse(scratch.isConfigured());

			scratch.setConfigured(true);
			scratch.setLocale("de_DE");
			scratch.setMaxUpload("2048");
			assertTrue(scratch.isConfigured());
			assertEquals("de_DE", scratch.getLocale());
			assertEquals("2048", scratch.getMaxUpload());
			assertFalse(scratch.isContactsSync());
		} finally {
			// Clears the table even when an assertion fails.
			scratch.clear();
		}
	}

	@Test
	public void propertiesAreReadInChunksEachRowOnce() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		TableProperties properties = TableProperties.createTable(db);
		try {
			// Chosen to split unevenly. With N = MAX_DB_RESULT_CHUNK_SIZE the rows come back as
			// chunks of N, N and 7, hence the 3 below.
			int rows = 2 * Table.MAX_DB_RESULT_CHUNK_SIZE + 7;
			for (long id = 1; id <= rows; id++) {
				// The byte casts wrap past 127. Only the object id is checked.
				properties.addProperties(5000, id, new byte[] { (byte) id });
			}
			assertEquals(rows, properties.queryRowCount());

			Set<Long> seen = new HashSet<Long>();
			int chunks = 0;
			Table.CursorEnumeration items = properties.getProperties();
			while (items.hasMoreElements()) {
				Cursor cursor = items.nextElement();
				chunks++;
				assertTrue(cursor.getCount() <= Table.MAX_DB_RESULT_CHUNK_SIZE);
				while (cursor.moveToNext()) {
					// add() returns false for an id already seen, so a row repeated across chunks
					// fails here.
					assertTrue(seen.add(cursor.getLong(cursor.getColumnIndex(TableProperties.CL_OBJECT_ID))));
				}
				// Each chunk is its own cursor and is closed before the next one is asked for.
				cursor.close();
			}
			assertEquals(3, chunks);
			assertEquals(rows, seen.size());
		} finally {
			properties.clear();
		}
	}
}
