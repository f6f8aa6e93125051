/*
 * Caches models by row position, holding at most mCapacity entries (50 by default) and evicting
 * the oldest key first. When full, getUnusedItem hands out the oldest object so
 * DbCollection.getItem can refill it before put drops its old key.
 */
package com.solroren.sw.core.db.collection;

import android.util.SparseArray;

import java.util.LinkedList;

/**
 * Cursor models cache. Reuses objects when cache is full.
 */
public class ModelsCache {

    private static final int CACHE_SIZE = 50;

    private final SparseArray<Object> mMap = new SparseArray<>(CACHE_SIZE);
    private final LinkedList<Integer> mCache = new LinkedList<>();
    private final int mCapacity;

    public ModelsCache(int capacity) {
        mCapacity = capacity;
    }

    public ModelsCache() {
        this(CACHE_SIZE);
    }

    public Object get(int key) {
        return mMap.get(key);
    }

    public Object getUnusedItem() {
        Object firstItem = null;
        if (mCache.size() > 0) {
            // Only a full cache offers an object, and it stays mapped at the oldest key until a
            // new key is put.
            if (mCache.size() == mCapacity) {
                firstItem = mMap.get(mCache.getFirst());
            }
        }
        return firstItem;
    }

    public void put(int key, Object value) {
        if (value != null) {
            if (mMap.get(key) == null) {
                // Only new keys count toward capacity: with capacity 2 holding keys 3 and 7,
                // putting 9 drops 3.
                if (mCapacity == mCache.size()) {
                    final Integer keyToRemove = mCache.poll();
                    mMap.remove(keyToRemove);
                }
                mCache.add(key);
            }
            mMap.put(key, value);
        }
    }

    public void clear() {
        mMap.clear();
        mCache.clear();
    }
}
