package com.soldaria.midp;

import java.util.Vector;

/**
 * Walks a list of file hashes with a cursor index that stays within 0 to size - 1 while callers
 * check first.
 */
class CogMetaData
{
	private int iMetaIndex;
	private final Vector<Integer> iMetaItems;
	
	public CogMetaData()
	{
		iMetaItems = new Vector<Integer>();
		
		Reset();
	}
	
	void Reset()
	{
		iMetaIndex = 0;
		iMetaItems.removeAllElements();
	}
	
	void Add(int iFileHash)
	{
		iMetaItems.addElement(iFileHash);
	}
	
	boolean HasNextItem()
	{
		boolean fHasNext;
		
		// On an empty list size() - 1 is -1, so this is false.
		fHasNext = iMetaIndex < iMetaItems.size() - 1;
		
		return fHasNext;
	}

	//
	// HasPreviousItem
	//
	//    Returns true if sequence is not at start.
	//
	boolean HasPreviousItem()
	{
		boolean fHasPrev;
		
		fHasPrev = iMetaIndex > 0;

		return fHasPrev;
	}

	//
	// Current
	//
	//    Returns current index item object.
	//    Throws ArrayIndexOutOfBoundsException if items vector is empty.
	//
	int Current()
			throws ArrayIndexOutOfBoundsException
	{
		int result = iMetaItems.elementAt(iMetaIndex);
		return result;
	}

	//
	// NextItem
	//
	//    Advances to next item.  Assumes call to HasNext was checked first.
	//
	void NextItem()
	{
		iMetaIndex += 1;
		// The lookup throws ArrayIndexOutOfBoundsException if the index left the list; the index
		// stays moved.
		iMetaItems.elementAt(iMetaIndex);
	}

	//
	// PreviousItem
	//
	//    Moves to previous item.  Assumes call to HasPrevious was checked first.
	//
	void PreviousItem()
	{
		iMetaIndex -= 1;
		iMetaItems.elementAt(iMetaIndex);
	}

	/**
	 * Wraps one of the constants 0 to 5 below.
	 */
	static class EMetaData
	{
		int value;
		static final int eDate = 0;
		static final int eComment = 1;
		static final int eTags = 2;
		static final int eSize = 3;
		static final int eItems = 4;
		static final int eLastUploaded = 5;
		
		EMetaData(int v)
		{
			value = v;
		}
		
		int toInt()
		{
			return value;
		}
	}
}
