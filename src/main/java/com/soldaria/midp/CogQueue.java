package com.soldaria.midp;

/**
 * A customized queue implementation for server interaction. 
 * Entries are retrieved from the head of the queue; high priority entries
 * are kept ahead of lower priority ones.
 */
public class CogQueue {

	/**
	 * {@link Entry} represents a single entry in the queue's linked list.
	 */
	static class Entry {
		Object element;

		Entry previous;

		Entry next;

		/**
		 * next and previous are given in that order, which is the reverse of their order in the
		 * fields.
		 */
		Entry(Object o, Entry n, Entry p) {
			this.element = o;
			this.next = n;
			this.previous = p;
		}
	}

	/**
	 * Sentinel entry marking both ends of the circular list.
	 */
	private Entry sentinel;

	/**
	 * Last high priority entry; new high priority entries are added after it.
	 */
	private Entry highPrioritySentinel;

	/** 
	 * The size of the queue.
	 */
	private int size;

	/**
	 * Constructor for an empty queue.
	 */
	public CogQueue() {
		super();
		// A circular list with one sentinel node. The queue is empty when the sentinel's next
		// points back to itself.
		this.sentinel = new Entry(null, null, null);
		// When this marker equals the sentinel, no high priority entry is marked, so the next high
		// priority entry goes to the head.
		this.highPrioritySentinel = this.sentinel; 

		sentinel.previous = sentinel;
		sentinel.next = sentinel;
	}

	/**
	 * Add an entry object with high priority.
	 */
	public synchronized void addObject(Object o) {
		// The public single-argument form always adds with high priority.
		addObject(o,false);
	}

	/**
	 * Add an entry object; lower priority entries go to the end of the queue.
	 */
	protected synchronized void addObject(Object o, boolean lowerPriority) {
		if (lowerPriority) {
			addLast(o);
		}
		else {
			// A new high priority entry goes right after the last high priority entry and becomes
			// the new marker. High priority entries therefore keep their arrival order and stay
			// ahead of the lower priority ones.
			this.highPrioritySentinel = (this.highPrioritySentinel == this.sentinel) ? 
					addAfter(o, this.sentinel) : addAfter(o, this.highPrioritySentinel); 
		}
		
		// notify wakes only one waiting thread.
		notify();
	}

	/**
	 * Add our marker for end of queue to queue.
	 */
	public synchronized void addQueueEnd() {
		// The end marker goes to the tail but does not move the high priority marker, so high
		// priority entries added later are still placed ahead of it.
		addLast(new QueueEnd());
		notify();
	}

	/**
	 * Add the element to the beginning of the queue.
	 * 
	 * @param o - the element to enqueue.
	 */
	protected void addFirst(Object o) {
		// This method is not synchronized, and notifyAll throws IllegalMonitorStateException
		// unless the caller holds this queue's monitor. The catch lets the insert stand either
		// way. The high priority marker is not moved.
		addBefore(o, sentinel.next);
		try { notifyAll(); } catch (Throwable ex) {}
	}

	/**
	 * Add the element to the end of the queue.
	 * 
	 * @param o - the element to enqueue.
	 */
	protected Entry addLast(Object o) {
		return addBefore(o, sentinel);
	}

	/**
	 * Remove the first entry from the queue.
	 */
	public synchronized Object removeFirst() throws Exception {
		// On an empty queue sentinel.next is the sentinel itself, so remove throws "NoSuchElement"
		// before anything changes.
		Object element = sentinel.next.element; 
		remove(sentinel.next);
		notify();
		return element;
	}

	/**
	 * Remove the first entry from the queue that has a matching eventID.
	 */
	public synchronized Object removeObjectByID(int eventID) throws Exception {
		Entry entry = this.entryByID(eventID);
		
		remove(entry);
		notify();
		return entry.element; 
	}	
	
	/**
	 * Removes the object from the queue. 
	 * 
	 * @param index
	 *            the index of the element in the queue, index 0 identifies the first entry.
	 * 
	 */
	public synchronized void removeObject(int index) throws Exception {

		// An index outside 0..size-1 throws IndexOutOfBoundsException from entry().
		remove(index);
		notify();
	}

	/**
	 * Removes the object from the queue. 
	 * 
	 * @param index
	 *            the index of the element in the queue
	 * 
	 */
	protected Object remove(int index) throws Exception {
		
		Entry e = entry(index);
		
		remove(e);
		return e.element;
	}

	/**
	 * Wipe the queue.
	 */
	public synchronized void clearQueue() {
		clear();
		notify();
	}

	/**
	 * Empty the queue.
	 */
	public synchronized void clear() {
		// Removes all entries and clears the high priority marker. It does not notify by itself;
		// clearQueue does.
		highPrioritySentinel = sentinel.next = sentinel.previous = sentinel;
		size = 0;
	}

	/**
	 * Method which waits on empty queue.
	 */
	public synchronized void waitOnEmptyQueue(int waitTimeout) throws InterruptedException {
		// The timeout limits each single wait, not the total time: the loop keeps waiting until
		// the queue is empty. A timeout of 0 waits until notified.
		while(!isEmpty()) {
			wait(waitTimeout);
		}
	}
	
	/**
	 * Method which waits on new Object in the queue;
	 */
	public synchronized void waitOnNewObject() throws InterruptedException {
		// The loop checks again after each wake-up, so a wake-up while the queue is still empty
		// goes back to waiting.
		while(isEmpty()){
			wait();
		}
	}
	
	/**
	 * Return the first element of the queue without dequeuing it. 
	 * Will throw an exception if there are no elements in the queue.
	 * 
	 * @return the first element.
	 */
	public synchronized Object getFirst() throws Exception {
		if (size == 0) {
			throw new Exception("NoSuchElement");
		}
		return sentinel.next.element;
	}

	/**
	 * Return the second element of the queue without dequeuing it,
	 * or <code>null</code> if there is none.
	 */
	protected Object getNext() {
		// Not synchronized; call it only while holding this queue's monitor.
		if (size < 2) return null;
		return sentinel.next.next.element;
	}

	/**
	 * Return the last element of the queue without dequeuing it. 
	 * Will throw an exception if there are no elements in the queue.
	 * 
	 * @return the last element.
	 */
	public synchronized Object getLast() throws Exception {
		if (size == 0) {
			throw new Exception("NoSuchElement");
		}
		return sentinel.previous.element;
	}

	/**
	 * Return an object from the queue by index.
	 * 
	 * @param index
	 *            index of the element to return
	 * @return the element at the index.
	 */
	public synchronized Object getObject(int index) {
		return get(index);
	}

	/**
	 * Return an object from the queue by index.
	 * 
	 * @param index
	 *            index of the element to return
	 * @return the element at the index.
	 */
	protected Object get(int index) {
		return entry(index).element;
	}

	/**
	 * Convert a queue to an array.
	 * 
	 * @return the array of elements.
	 */
	public synchronized Object[] toArray() {
		Object[] result = new Object[size];
		int i = 0;
		for (Entry e = sentinel.next; e != sentinel; e = e.next)
			result[i++] = e.element;
		return result;
	}

	/**
	 * Returns the current size of the queue. 
	 */
	public synchronized int size() {
		return this.size;
	}

	/**
	 * Return <code>true</code> if the our queue is empty
	 */
	protected boolean isEmpty() {
		return this.size == 0;
	}

	/**
	 * Adds the element into the queue before the entry sent in.
	 * 
	 */
	private Entry addBefore(Object o, Entry e) {
		Entry newEntry = new Entry(o, e, e.previous);
		newEntry.previous.next = newEntry;
		newEntry.next.previous = newEntry;
		this.size++;
		return newEntry;
	}

	/**
	 * Adds the element into our queue after the entry sent in.
	 * 
	 */
	private Entry addAfter(Object o, Entry e) {
		Entry newEntry = new Entry(o, e.next, e);
		newEntry.previous.next = newEntry;
		newEntry.next.previous = newEntry;
		this.size++;
		return newEntry;
	}

	/**
	 * Removes the entry from the queue.
	 * 
	 * @param e
	 *            - the entry to remove from the queue.
	 * 
	 * @throws Exception if the entry to remove is the sentinel.
	 * 
	 */
	private void remove(Entry e) throws Exception {
		if (e == sentinel) {
			throw new Exception("NoSuchElement");
		}

		// Removing the marked entry resets the marker to the sentinel. For example, with H1 H2 L1
		// where H2 is marked, removing H2 and then adding H3 gives H3 H1 L1.
		if (e == this.highPrioritySentinel) {
			this.highPrioritySentinel = this.sentinel;
		}
		
		e.previous.next = e.next;
		e.next.previous = e.previous;
		this.size--;
	}

	/**
	 * Represents the entry object referenced to by the index.
	 * 
	 */
	private Entry entry(int index) {
		if (index < 0 || index >= this.size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ this.size);
		}
		Entry e;
		// Walks from the closer end. With size 5, index 1 takes two forward steps from the
		// sentinel, and index 4 takes one backward step.
		if (index < (this.size >> 1)) { // Walk from whichever end is closer
			e = this.sentinel;
			for (int i = 0; i <= index; i++)
				e = e.next;
		} else {
			e = this.sentinel;
			// Takes size - index backward steps from the sentinel.
			for (int i = this.size; i > index; i--)
				e = e.previous;
		}
		return e;
	}
	
	/**
	 * Represents the entry object referenced to by eventID.
	 * 
	 * @param eventID is the identifier of the {@link CREEvent} object to locate in
	 * the queue.
	 * @return the {@link Entry} containing the {@link CREEvent} or <code>null</code> if
	 * the event could not be found.
	 */
	private Entry entryByID(int eventID) {
		Entry e = sentinel.next;
		for (int i=0;i<this.size;i++) {
			// Every non-null element checked before the match is cast to CREEvent, so any other
			// type there throws ClassCastException.
			if (e.element!=null && ((CREEvent)(e.element)).getEventID() == eventID) {
				return e;
			}
			e = e.next;
		}
		return null;
	}

}
