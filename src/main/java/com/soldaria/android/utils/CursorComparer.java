package com.soldaria.android.utils;

import android.database.Cursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks two cursors sorted ascending by a numeric key, the left one with unique keys, and tells at each step
 * whether the key of the current rows is in the left cursor only, in the right one only, or in both. Both cursors
 * stand on the rows the result is about; after BOTH the right cursor moves on, so that every right row of a key
 * meets its left row.
 */
public class CursorComparer implements Iterable<CursorComparer.Result>, Iterator<CursorComparer.Result> {

	public enum Result {
		LEFT, RIGHT, BOTH
	}

	private final Cursor mLeft;
	private final Cursor mRight;
	private final int mLeftKey;
	private final int mRightKey;
	private Result mLast;
	/** Whether the current left row was already reported with a right row. */
	private boolean mLeftMatched;

	public CursorComparer(Cursor left, String leftKey, Cursor right, String rightKey) {
		mLeft = left;
		mRight = right;
		// getColumnIndexOrThrow throws IllegalArgumentException if the key column is missing.
		mLeftKey = left.getColumnIndexOrThrow(leftKey);
		mRightKey = right.getColumnIndexOrThrow(rightKey);
		// Both cursors start on their first row. An empty cursor is after its last row at once, so
		// all the other cursor's rows come out on their own.
		left.moveToFirst();
		right.moveToFirst();
	}

	@Override
	public Iterator<Result> iterator() {
		// Returns itself, so the comparer can be walked only once. A second loop sees only what is
		// left.
		return this;
	}

	/**
	 * Moves past the rows of the last result, and past the left rows already matched that no right row follows.
	 */
	private void advance() {
		// A LEFT result consumes its left row. RIGHT and BOTH consume the right row, which keeps
		// the left row available for further right rows with the same key.
		if (mLast == Result.LEFT) {
			mLeft.moveToNext();
		} else if (mLast != null) {
			mRight.moveToNext();
		}
		mLast = null;
		// Once a left row has matched, it is dropped as soon as the right side passes its key, so
		// it is never also reported as LEFT. For example, left keys 1, 2 and right keys 2, 2 give
		// LEFT, BOTH, BOTH.
		while (mLeftMatched && !mLeft.isAfterLast()
				&& (mRight.isAfterLast() || mLeft.getLong(mLeftKey) < mRight.getLong(mRightKey))) {
			mLeft.moveToNext();
			mLeftMatched = false;
		}
	}

	@Override
	public boolean hasNext() {
		// advance clears mLast, so calling it again does nothing more. This is why next() can call
		// hasNext() again without skipping rows.
		advance();
		return !mLeft.isAfterLast() || !mRight.isAfterLast();
	}

	@Override
	public Result next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		// Once one side is exhausted, every remaining row of the other side is reported on its
		// own.
		if (mLeft.isAfterLast()) {
			mLast = Result.RIGHT;
		} else if (mRight.isAfterLast()) {
			mLast = Result.LEFT;
		} else {
			long left = mLeft.getLong(mLeftKey);
			long right = mRight.getLong(mRightKey);
			mLast = left < right ? Result.LEFT : left > right ? Result.RIGHT : Result.BOTH;
			// |= keeps the flag set across several BOTH results for the same left row.
			mLeftMatched |= mLast == Result.BOTH;
		}
		return mLast;
	}
}
