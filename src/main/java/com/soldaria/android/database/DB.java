/*
 * Contract for an integer-keyed byte-array record store that can be closed and deleted.
 */
package com.soldaria.android.database;

public interface DB {
	int addNewRecord(byte[] data);
	byte[] getRecord(int RecordId);
	void deleteRecord(int RecordId);
	void setRecord(int RecordId,byte[] data);
	void close();
	void deleteDB(String filename);
}
