/*
 * Lets an Android SparseArray pass through Java object streams. writeExternal writes the entry
 * count and then each key and value in index order, and readExternal reads them back in that same
 * order.
 */
package com.soldaria.midp;

import android.util.SparseArray;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A SparseArray that can be written to and read from object streams.
 */
public class SerializableSparseArray<E> extends SparseArray<E> implements Externalizable {

    /**
     * Externalizable needs a public no-argument constructor to rebuild the object when reading.
     */
    public SerializableSparseArray() {
    }

    public SerializableSparseArray(final int pCapacity) {
        super(pCapacity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternal(final ObjectInput objectInput) throws IOException, ClassNotFoundException {
		int aSize = objectInput.read();
		// The array is cleared first, so after reading it holds only the entries from the stream.
		clear();
		for (int i = 0; i < aSize; i++) {
			put(objectInput.read(), (E)objectInput.readObject());
		}
    }

    @Override
    public void writeExternal(final ObjectOutput objectOutput) throws IOException {
		int aSize = size();
		objectOutput.write(aSize);
		for (int i=0; i<aSize; i++) {
			objectOutput.write(keyAt(i));
			objectOutput.writeObject(valueAt(i));
		}
    }

}
