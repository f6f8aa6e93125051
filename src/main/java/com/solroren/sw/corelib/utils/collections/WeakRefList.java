package com.solroren.sw.corelib.utils.collections;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of weakly held items by position. add(index, item) puts the item at that position (the
 * list grows with empty places as needed); get returns null for an empty or collected place, and
 * iteration skips those places.
 */
public class WeakRefList<T> extends AbstractList<T> {
    private final ArrayList<WeakReference<T>> mItems = new ArrayList<>();

    @Override
    public T get(int index) {
        return mItems.get(index).get();
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public void add(int index, T item) {
        while (mItems.size() <= index)
            mItems.add(new WeakReference<>(null));
        mItems.set(index, new WeakReference<>(item));
    }

    @Override
    public T remove(int index) {
        return mItems.remove(index).get();
    }

    @Override
    public Iterator<T> iterator() {
        List<T> held = new ArrayList<>();
        for (WeakReference<T> ref : mItems) {
            T item = ref.get();
            if (item != null)
                held.add(item);
        }
        return held.iterator();
    }
}
