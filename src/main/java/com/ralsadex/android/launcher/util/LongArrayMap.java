package com.ralsadex.android.launcher.util;

import android.util.LongSparseArray;

import java.util.Iterator;

/**
 * A map from long keys (item and screen ids) to values that can be walked over its values.
 */
public class LongArrayMap<E> extends LongSparseArray<E> implements Iterable<E> {

    public boolean containsKey(long key) {
        return indexOfKey(key) >= 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int mIndex = 0;

            @Override
            public boolean hasNext() {
                return mIndex < size();
            }

            @Override
            public E next() {
                return valueAt(mIndex++);
            }
        };
    }
}
