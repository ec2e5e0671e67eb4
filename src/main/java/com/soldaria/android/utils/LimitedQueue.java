package com.soldaria.android.utils;

import java.util.LinkedList;

/**
 * A queue that keeps only its last entries: adding beyond the limit drops the oldest.
 */
public class LimitedQueue<E> extends LinkedList<E> {

	private final int mLimit;

	public LimitedQueue(int limit) {
		mLimit = limit;
	}

	@Override
	public boolean add(E e) {
		super.add(e);
		// Removes entries from the front, so the newest ones stay. A limit of zero or less leaves
		// the queue empty after every add.
		while (size() > mLimit) {
			removeFirst();
		}
		return true;
	}
}
