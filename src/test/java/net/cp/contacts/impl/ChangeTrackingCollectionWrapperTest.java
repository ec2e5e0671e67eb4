package net.cp.contacts.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The raw contacts of a contact and the data rows of a raw contact are written back from what these wrappers
 * remember: what was added, and which of the original items were removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChangeTrackingCollectionWrapperTest {

	private final CRawContactId a = new CRawContactId(1), b = new CRawContactId(2), c = new CRawContactId(3);

	@Test
	public void addedAndRemovedItemsCancelOut() {
		ChangeTrackingCollectionWrapper<CRawContactId> ids =
				new ChangeTrackingCollectionWrapper<CRawContactId>(new HashSet<CRawContactId>(Arrays.asList(a, b)));

		// A new item shows as added while the original items stay as they were.
		ids.add(c);
		assertEquals(Collections.singleton(c), ids.getAddedItems());
		assertEquals(new HashSet<CRawContactId>(Arrays.asList(a, b)), new HashSet<CRawContactId>(ids.getOriginalItems()));
		ids.remove(c);
		assertFalse("an added item taken away again is no change", ids.isChanged());
		assertTrue(ids.getDeletedItems().isEmpty());

		ids.remove(a);
		assertEquals(Collections.singleton(a), ids.getDeletedItems());
		ids.add(a);
		assertFalse("an original item put back is neither deleted nor added", ids.isChanged());

		// A reset makes the current content the originals: after the second reset these are a, b
		// and c.
		ids.resetChangedStates();
		ids.add(c);
		ids.resetChangedStates();
		assertEquals("after a reset the added item counts as original", 3, ids.getOriginalItems().size());
	}

	@Test
	public void removingThroughTheIteratorIsADeletion() {
		DeletionTrackingCollectionWrapper<CRawContactId> ids =
				new DeletionTrackingCollectionWrapper<CRawContactId>(new HashSet<CRawContactId>(Arrays.asList(a, b)));
		// Removal through the iterator is recorded as a deletion, as is clear(). Deletions add up,
		// so b stays in the set after clear().
		for (Iterator<CRawContactId> it = ids.iterator(); it.hasNext();) {
			if (it.next().equals(b)) {
				it.remove();
			}
		}
		assertEquals(Collections.singleton(b), ids.getDeletedItems());
		// Only a is left in the underlying collection.
		assertEquals(Collections.singletonList(a), Arrays.asList(ids.toArray()));
		ids.clear();
		assertEquals(new HashSet<CRawContactId>(Arrays.asList(a, b)), ids.getDeletedItems());
	}
}
